package com.evrarel.musicplayer.fragment;

import java.util.List;

public class AmplitudeObserver implements o3.o_2 {
    public final PlayingFragment.Holder owner;

    public AmplitudeObserver(PlayingFragment.Holder owner) {
        this.owner = owner;
    }

    @Override
    public void a(Object o) {
        List amplitudes = (List) o;
        owner.fragment.amplitudeView.setAmplitudes(amplitudes);
    }
}

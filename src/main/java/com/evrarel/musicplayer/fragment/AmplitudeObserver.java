/*
 * Pushes each amplitude list delivered by LiveData straight to the playing fragment's visualizer;
 * the value is cast unchecked to List.
 */
package com.evrarel.musicplayer.fragment;

import java.util.List;

public class AmplitudeObserver implements androidx.lifecycle.Observer {
    public final PlayingFragment.Holder owner;

    public AmplitudeObserver(PlayingFragment.Holder owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged(Object o) {
        List amplitudes = (List) o;
        owner.fragment.visualizer.setAmplitudes(amplitudes);
    }
}

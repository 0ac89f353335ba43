package app.ui;

import com.evrarel.musicplayer.fragment.PlayingFragment;

public class PlayingBackHandler extends b.g_2 {
    public final PlayingFragment fragment;

    public PlayingBackHandler(PlayingFragment fragment, boolean enabled) {
        super(enabled);
        this.fragment = fragment;
    }

    @Override
    public void d() {
        fragment.swipePlayingCardAnimation(false);
        this.e();
    }
}

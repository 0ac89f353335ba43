/*
 * On a back press, runs the playing card's swipe animation with false, then removes this callback
 * so later presses no longer reach it.
 */
package app.ui;

import com.evrarel.musicplayer.fragment.PlayingFragment;

public class PlayingBackHandler extends androidx.activity.OnBackPressedCallback {
    public final PlayingFragment fragment;

    public PlayingBackHandler(PlayingFragment fragment, boolean enabled) {
        super(enabled);
        this.fragment = fragment;
    }

    @Override
    public void handleOnBackPressed() {
        fragment.swipePlayingCardAnimation(false);
        this.remove();
    }
}

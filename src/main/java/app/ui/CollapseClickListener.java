/*
 * Handles a click by calling the playing fragment's swipePlayingCardAnimation with false, the same
 * call PlayingCardVisibilityObserver makes when the queue empties while the card is expanded.
 */
package app.ui;

import android.view.View;

import com.evrarel.musicplayer.fragment.PlayingFragment;

public class CollapseClickListener extends listener.ClickListener {

    public final PlayingFragment fragment;

    public CollapseClickListener(PlayingFragment fragment){
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClicked(View collapseButton) {
        fragment.swipePlayingCardAnimation(false);
    }
}

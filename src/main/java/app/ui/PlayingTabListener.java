package app.ui;

import com.evrarel.musicplayer.fragment.PlayingFragment;
import com.evrarel.musicplayer.view.MyTabLayout;

/**
 * Listener for tab selection events
 * in the Playing screen's tab layout.
 */
public class PlayingTabListener implements MyTabLayout.InterceptTouchListener {
    /**
     * Reference to the parent fragment managing the tab layout and content.
     */
    public final PlayingFragment fragment;

    /**
     * Creates a new listener for the given fragment.
     *
     * @param fragment the parent {@link PlayingFragment}
     */
    public PlayingTabListener(PlayingFragment fragment) {
        // Only stores the fragment. There are no overrides, so all InterceptTouchListener behaviour
        // comes from the interface's default methods.
        this.fragment = fragment;
    }
}

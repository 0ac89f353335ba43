package app.ui;

import com.evrarel.musicplayer.fragment.PlayingFragment;

/**
 * Scrolls the album pager of the playing screen to the target index.
 */
public class PlayingScrollRunnable implements Runnable {

    /**
     * Reference to the fragment displaying the playing screen.
     */
    public final PlayingFragment fragment;

    /**
     * Index of the target item in the album pager.
     */
    public final int index;

    /**
     * Creates a new {@code PlayingScrollRunnable}.
     *
     * @param fragment the fragment displaying the playing screen
     * @param index the index to scroll to
     */
    public PlayingScrollRunnable(PlayingFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    /**
     * Performs the scroll to the target position in the album pager.
     */
    @Override
    public void run() {
        // The fragment and index are fixed at construction, so a posted run scrolls to the index
        // captured then, even if the position has changed since.
        fragment.albumPager.setCurrentItem(index, false);
    }
}

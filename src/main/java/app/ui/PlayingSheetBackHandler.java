package app.ui;

import com.evrarel.musicplayer.fragment.PlayingFragment;

public class PlayingSheetBackHandler extends androidx.activity.OnBackPressedCallback {
    public final PlayingFragment fragment;

    public PlayingSheetBackHandler(PlayingFragment fragment, boolean enabled) {
        super(enabled);
        this.fragment = fragment;
    }

    @Override
    public void handleOnBackPressed() {
        // The swipe is replayed between the pager wrapper's minY and maxY, with
        // false, before remove() runs.
        fragment.animateCardSwipe(fragment.pagerWrapper, fragment.pagerWrapper.minY, fragment.pagerWrapper.maxY, false);
        this.remove();
    }
}

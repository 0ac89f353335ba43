package app.ui;

import com.evrarel.musicplayer.fragment.PlayingFragment;

public class PlayingSheetBackHandler extends b.g_2 {
    public final PlayingFragment fragment;

    public PlayingSheetBackHandler(PlayingFragment fragment, boolean enabled) {
        super(enabled);
        this.fragment = fragment;
    }

    @Override
    public void d() {
        // The swipe is replayed between the pager wrapper's stored swipeFrom and swipeTo, with
        // false, before e() runs.
        fragment.animateCardSwipe(fragment.pagerWrapper, fragment.pagerWrapper.swipeFrom, fragment.pagerWrapper.swipeTo, false);
        this.e();
    }
}

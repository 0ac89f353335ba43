package app.ui;

import com.evrarel.musicplayer.fragment.PlayQueueFragment;

public class NowPlayingScrollObserver implements androidx.lifecycle.Observer {
    public final PlayQueueFragment fragment;

    public NowPlayingScrollObserver(PlayQueueFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object metadata) {
        // Scrolls to the playing item on each metadata change, but only while playingLayout is
        // enabled.
        if (fragment.playingLayout.isEnabled()) {
            fragment.scrollToPlayingItem();
        }
    }
}

package app.ui;

import android.support.v4.media.MediaMetadataCompat;

import com.evrarel.musicplayer.fragment.PlayQueueFragment;

public class PlayQueueObserver2 implements androidx.lifecycle.Observer {
    public final PlayQueueFragment fragment;

    public PlayQueueObserver2(PlayQueueFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object o) {
        MediaMetadataCompat item = (MediaMetadataCompat) o;
        // Scrolls to the playing item on each metadata change, but only while layoutGuard is
        // enabled.
        if (fragment.playingLayout.isEnabled()) {
            fragment.scrollToPlayingItem();
        }
    }
}

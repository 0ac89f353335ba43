/*
 * Rebuilds the playing screen's album cover pager whenever the observed play queue changes. It
 * creates a new CoverPagerAdapter from the fragment and the view model and installs it on the
 * pager. If now-playing metadata is available, it then passes that metadata to
 * PlayingFragment.updateAlbumPager.
 */
package app.ui;

import android.support.v4.media.MediaMetadataCompat;
import android.util.Log;

import com.evrarel.musicplayer.fragment.PlayingFragment;
import com.evrarel.musicplayer.util.MediaUtil;

import androidx.lifecycle.Observer;

public class PlayQueueObserver implements Observer {

    public final PlayingFragment fragment;

    public PlayQueueObserver(PlayingFragment f) {
        this.fragment = f;
    }

    @Override
    public void onChanged(Object playQueue) {
        // The new adapter is built from the view model rather than from the changed value passed
        // in.
        this.fragment.albumPagerAdapter = new CoverPagerAdapter(this.fragment, this.fragment, MediaUtil.getPurchaseViewModel(this.fragment.getActivity()));
        this.fragment.albumPager.setAdapter(this.fragment.albumPagerAdapter);
        MediaMetadataCompat metadataCompat = (MediaMetadataCompat) MediaUtil.getPurchaseViewModel(this.fragment.getActivity()).getNowPlayingMetadata().getValue();
        // With no metadata yet, the pager keeps the fresh adapter and no update runs.
        if (metadataCompat != null) {
            Log.d("updateAlbumPager", "from playqueue observer");
            PlayingFragment.updateAlbumPager(this.fragment, metadataCompat);
        }
    }
}

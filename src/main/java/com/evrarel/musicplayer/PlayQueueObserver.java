package com.evrarel.musicplayer;

import android.support.v4.media.MediaBrowserCompat;

import com.evrarel.musicplayer.model.PlayQueue;

import lifecycle.DataObserver;

public class PlayQueueObserver implements DataObserver {
    public final MainActivityItemCallback owner;
    public final MediaBrowserCompat.MediaItem mediaItem;

    public PlayQueueObserver(MainActivityItemCallback owner, MediaBrowserCompat.MediaItem mediaItem) {
        this.owner = owner;
        this.mediaItem = mediaItem;
    }

    @Override
    public void onChanged(Object value) {
        PlayQueue playQueue = (PlayQueue) value;
        if (playQueue != null) {
            owner.player.e(mediaItem);
            // the queue is ready, so stop observing it
            owner.player.p().i(this);
        }
    }
}

/*
 * Adds a media item to the view model's queue once a non-null play queue arrives, then removes
 * itself from the queue LiveData.
 */
package com.evrarel.musicplayer;

import android.support.v4.media.MediaBrowserCompat;

import com.evrarel.musicplayer.model.PlayQueue;

import androidx.lifecycle.Observer;

import app.media.browse.MusicViewModel;

public class PlayQueueObserver implements Observer {
    public final MusicViewModel owner;
    public final MediaBrowserCompat.MediaItem mediaItem;

    public PlayQueueObserver(MusicViewModel owner, MediaBrowserCompat.MediaItem mediaItem) {
        this.owner = owner;
        this.mediaItem = mediaItem;
    }

    @Override
    public void onChanged(Object value) {
        PlayQueue playQueue = (PlayQueue) value;
        // A null value leaves the observer attached, so it keeps waiting for the next change.
        if (playQueue != null) {
            owner.addItemToQueue(mediaItem);
            // the queue is ready, so stop observing it
            owner.getPlayQueue().removeObserver(this);
        }
    }
}

/*
 * Lifecycle observer that refreshes one play-queue row whenever playback state changes; the state
 * value itself isn't read. It calls the adapter's static updateViewState with the player's enabled
 * flag and whether this row's URI matches the now-playing media URI, plus the captured icon,
 * title, holder and view model.
 */
package com.evrarel.musicplayer.fragment;

import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.evrarel.musicplayer.util.MediaUtil;

import app.media.browse.MusicViewModel;

public class PlaybackStateObserver implements androidx.lifecycle.Observer {
    public final PlayQueueFragment.PlayQueueAdapter host;
    public final AppCompatImageView iconView;
    public final PlayQueueFragment.PlayQueueAdapter.QueueItemViewHolder holder;
    /**
     * URI of this row's queue item, compared as a string with the now-playing URI each time.
     */
    public final String currentUri;
    public final MusicViewModel viewModel;
    public final AppCompatTextView titleView;

    public PlaybackStateObserver(PlayQueueFragment.PlayQueueAdapter host, AppCompatImageView iconView, PlayQueueFragment.PlayQueueAdapter.QueueItemViewHolder holder, String currentUri, MusicViewModel viewModel, AppCompatTextView titleView) {
        this.host = host;
        this.iconView = iconView;
        this.holder = holder;
        this.currentUri = currentUri;
        this.viewModel = viewModel;
        this.titleView = titleView;
    }

    @Override
    public void onChanged(Object state) {
        // After detachment requireActivity would throw, so late deliveries are ignored.
        if (!host.queueFragment.isAdded()) {
            return;
        }
        // Missing now-playing metadata, description or URI shows up as a NullPointerException; it
        // is logged and the row keeps its current look.
        try {
            PlayQueueFragment.PlayQueueAdapter.updateViewState(host, MediaUtil.getPlayerViewModel(host.queueFragment.requireActivity()).getEnabled().getValue(), iconView, holder, currentUri.equals(viewModel.getNowPlayingMetadata().getValue().getDescription().getMediaUri().toString()), titleView, viewModel);
        } catch (NullPointerException e) {
            Log.e("PlayQueueFragment", "model.getPlaybackState().observe", e);
        }
    }
}

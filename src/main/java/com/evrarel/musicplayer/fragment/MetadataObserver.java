/*
 * Observer for now-playing metadata that is bound to one queue row. On each change, and only while
 * the fragment is still added, it redraws the row through PlayQueueAdapter.updateViewState. It
 * passes the current selection-mode flag and whether the row's mediaId equals the new item's media
 * URI string. A NullPointerException thrown in that chain is logged instead of propagating.
 */
package com.evrarel.musicplayer.fragment;

import android.support.v4.media.MediaMetadataCompat;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.media.browse.MusicViewModel;

import com.evrarel.musicplayer.util.MediaUtil;

public class MetadataObserver implements androidx.lifecycle.Observer
{
	public final PlayQueueFragment.PlayQueueAdapter holder;
	public final AppCompatImageView icon;
	public final PlayQueueFragment.PlayQueueAdapter.QueueItemViewHolder viewHolder;
	public final String mediaId;
	public final AppCompatTextView titleView;
	public final MusicViewModel controller;

	public MetadataObserver(PlayQueueFragment.PlayQueueAdapter holder, AppCompatImageView icon,
			PlayQueueFragment.PlayQueueAdapter.QueueItemViewHolder viewHolder, String mediaId,
			AppCompatTextView titleView, MusicViewModel model)
	{
		this.holder = holder;
		this.icon = icon;
		this.viewHolder = viewHolder;
		this.mediaId = mediaId;
		this.titleView = titleView;
		this.controller = model;
	}

	@Override
	public void onChanged(Object o)
	{
		MediaMetadataCompat updatedMetadata = (MediaMetadataCompat)o;
		// getActivity() returns null once the fragment is detached, and the view-model lookup
		// below needs it, so a detached fragment gets no update.
		if (holder.queueFragment.isAdded()) {
			try {
				PlayQueueFragment.PlayQueueAdapter.updateViewState(holder,
						MediaUtil.getPlayerViewModel(holder.queueFragment.getActivity()).getEnabled().getValue(),
						icon, viewHolder, mediaId.equals(updatedMetadata.getDescription().getMediaUri().toString()),
						titleView, controller);
			} catch (NullPointerException ex) {
				Log.e("PlayQueueFragment", "model.getPlayingMetadata().observe", ex);
			}
		}
	}
}

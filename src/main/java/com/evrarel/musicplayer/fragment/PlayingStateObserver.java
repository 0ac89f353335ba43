/*
 * Observer for a Boolean value that is bound to one queue row. On each change it redraws the row
 * through PlayQueueAdapter.updateViewState, passing the new value and whether mediaId equals the
 * URI string of the controller's now-playing metadata. Unlike MetadataObserver it does not check
 * isAdded() first.
 */
package com.evrarel.musicplayer.fragment;

import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.media.browse.MusicViewModel;

public class PlayingStateObserver implements androidx.lifecycle.Observer
{
	public final PlayQueueFragment.PlayQueueAdapter holder;
	public final AppCompatImageView icon;
	public final PlayQueueFragment.PlayQueueAdapter.QueueItemViewHolder viewHolder;
	public final String mediaId;
	public final AppCompatTextView titleView;
	public final MusicViewModel controller;

	public PlayingStateObserver(PlayQueueFragment.PlayQueueAdapter holder, AppCompatImageView icon,
			PlayQueueFragment.PlayQueueAdapter.QueueItemViewHolder viewHolder, String mediaId,
			MusicViewModel model, AppCompatTextView titleView)
	{
		this.holder = holder;
		this.icon = icon;
		this.viewHolder = viewHolder;
		this.mediaId = mediaId;
		this.controller = model;
		this.titleView = titleView;
	}

	@Override
	public void onChanged(Object o)
	{Boolean newState = (Boolean)o;
		try {
			PlayQueueFragment.PlayQueueAdapter.updateViewState(holder, newState, icon, viewHolder,
					mediaId.equals(controller.getNowPlayingMetadata().getValue().getDescription().getMediaUri().toString()),
					titleView, controller);
		} catch (NullPointerException ex) {
			Log.e("PlayQueueFragment", "MyAdapter", ex);
		}
	}
}

/*
 * Handles a tap on a queue row. While the player view model's enabled flag is true, the tap
 * toggles the row's selection by mediaId. Otherwise it asks MainActivity to play the row's media
 * URI, but only when the fragment's playingLayout is editing or enabled.
 */
package com.evrarel.musicplayer.fragment;

import android.support.v4.media.MediaBrowserCompat;
import android.util.Log;
import android.view.View;

import com.evrarel.musicplayer.MainActivity;
import com.evrarel.musicplayer.util.MediaUtil;

import listener.ClickListener;

public class MediaItemClickListener extends ClickListener
{
	public final PlayQueueFragment.PlayQueueAdapter holder;
	public final String mediaId;
	public final MediaBrowserCompat.MediaItem mediaItem;

	public MediaItemClickListener(
			PlayQueueFragment.PlayQueueAdapter holder,
			String mediaId,
			MediaBrowserCompat.MediaItem mediaItem)
	{
		this.holder = holder;
		this.mediaId = mediaId;
		this.mediaItem = mediaItem;
	}

	@Override
	public void onClicked(View view)
	{
		Log.d("holder", "onClick");
		// Selection mode comes first, so a tap never starts playback while the flag is on.
		if (MediaUtil.getPlayerViewModel(holder.queueFragment.getActivity()).getEnabled().getValue().booleanValue()) {
			PlayQueueFragment.PlayQueueAdapter.toggleSelection(holder, mediaId, false);
		} else if (holder.queueFragment.playingLayout.isEditing() || holder.queueFragment.playingLayout.isEnabled()) {
			((MainActivity)holder.queueFragment.getActivity()).playUri(mediaItem.getDescription().getMediaUri());
		}
	}
}

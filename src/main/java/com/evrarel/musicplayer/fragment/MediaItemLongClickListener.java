package com.evrarel.musicplayer.fragment;

import android.view.View;

import com.evrarel.musicplayer.util.MediaUtil;

/**
 * Long-press on a queue row.
 */
public class MediaItemLongClickListener implements View.OnLongClickListener
{
	public final PlayQueueFragment.PlayQueueAdapter holder;
	public final String mediaId;

	public MediaItemLongClickListener(PlayQueueFragment.PlayQueueAdapter holder, String mediaId)
	{
		this.holder = holder;
		this.mediaId = mediaId;
	}

	@Override
	public boolean onLongClick(View v)
	{
		boolean selectionEnabled = MediaUtil.getPlayerViewModel(holder.queueFragment.getActivity()).getEnabled().getValue();
		// Selection mode starts only if it is off and playingLayout.isEditing() is true. The pressed row is
		// selected before the mode is enabled.
		if (!selectionEnabled) {
			if (holder.queueFragment.playingLayout.isEditing()) {
				PlayQueueFragment.PlayQueueAdapter.toggleSelection(holder, mediaId, false);
				MediaUtil.getPlayerViewModel(holder.queueFragment.getActivity()).setEnabled(true);
				return true;
			}
		}
		// Returning false leaves the event unconsumed, so normal click handling still runs on
		// release.
		return false;
	}
}

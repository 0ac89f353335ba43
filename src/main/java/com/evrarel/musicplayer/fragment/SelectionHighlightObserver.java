package com.evrarel.musicplayer.fragment;

import android.annotation.SuppressLint;

import com.evrarel.musicplayer.R;

import java.util.HashSet;

/**
 * Highlights a queue row when its id is in the selected set.
 */
public class SelectionHighlightObserver implements o3.o_2
{
	public final String mediaId;
	public final PlayQueueFragment.PlayQueueAdapter.QueueItemViewHolder holder;

	public SelectionHighlightObserver(PlayQueueFragment.PlayQueueAdapter holder, String mediaId,
			PlayQueueFragment.PlayQueueAdapter.QueueItemViewHolder viewHolder)
	{
		this.mediaId = mediaId;
		this.holder = viewHolder;
	}

	@Override
	@SuppressLint("RestrictedApi")
	public void a(Object o) {
		HashSet<String> selectedSet = (HashSet<String>)o;
		// Rows are reused by the RecyclerView, so both branches must set a background. Otherwise a
		// recycled row keeps a stale highlight.
		if (selectedSet.contains(mediaId)) {
			holder.m.setBackgroundResource(R.color.selected);
		} else {
			holder.m.setBackgroundColor(bb.a_2.y(holder.m, android.R.attr.colorBackground));
		}
	}
}

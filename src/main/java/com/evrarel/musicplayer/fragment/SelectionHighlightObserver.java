/*
 * Observer for a set of selected media ids that colours one row. The row gets the R.color.selected
 * background when the set contains its mediaId, and otherwise gets the theme's colorBackground
 * looked up through MaterialColors.
 */
package com.evrarel.musicplayer.fragment;

import android.annotation.SuppressLint;

import com.evrarel.musicplayer.R;

import java.util.HashSet;

public class SelectionHighlightObserver implements androidx.lifecycle.Observer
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
	public void onChanged(Object o) {
		HashSet<String> selectedSet = (HashSet<String>)o;
		if (selectedSet.contains(mediaId)) {
			holder.itemView.setBackgroundResource(R.color.selected);
		} else {
			// The reset matters for recycled rows, which can still carry the highlight of an item
			// they showed earlier.
			holder.itemView.setBackgroundColor(com.google.android.material.color.MaterialColors.getColor(holder.itemView, android.R.attr.colorBackground));
		}
	}
}

/*
 * Observer for a color value: when the color is non-null, it finds the queue row at the purchase
 * view model's current position and sets that row's first text line to MediaUtil.darkenColor of
 * the color.
 */
package com.evrarel.musicplayer.fragment;

import android.widget.TextView;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.util.MediaUtil;

public class PlayQueueColorObserver implements androidx.lifecycle.Observer
{
	public final PlayQueueFragment queueFragment;

	public PlayQueueColorObserver(PlayQueueFragment queueFragment)
	{
		this.queueFragment = queueFragment;
	}

	@Override
	public void onChanged(Object o)
	{
		Integer color = (Integer)o;
		if (color != null) {
			PlayQueueFragment.PlayQueueAdapter.QueueItemViewHolder holder = (PlayQueueFragment.PlayQueueAdapter.QueueItemViewHolder)queueFragment.playQueueRecyclerView
					.findViewHolderForLayoutPosition(MediaUtil.getPurchaseViewModel(queueFragment.getActivity()).getCurrentPosition());
			if (holder != null) {
				TextView view = holder.itemView.findViewById(R.id.text_line_1);
				if (view != null) {
					view.setTextColor(MediaUtil.darkenColor(color));
				}
			}
		}
	}
}

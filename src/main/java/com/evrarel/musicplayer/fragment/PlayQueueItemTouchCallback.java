package com.evrarel.musicplayer.fragment;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag handling that reorders the play queue.
 */
public class PlayQueueItemTouchCallback extends androidx.recyclerview.widget.p_2.d_2
{
	public final PlayQueueFragment queueFragment;

	public PlayQueueItemTouchCallback(PlayQueueFragment queueFragment)
	{
		this.queueFragment = queueFragment;
	}

	// Movement flags for drag and swipe
	@Override
	public int e(RecyclerView recyclerView, RecyclerView.b0_2 viewHolder)
	{
		return 208947;
	}

	@Override
	public boolean h()
	{
		return false;
	}

	@Override
	public boolean g()
	{
		return false;
	}

	@Override
	public boolean j(RecyclerView recyclerView, RecyclerView.b0_2 viewHolder, RecyclerView.b0_2 beingDragged)
	{
		PlayQueueFragment.PlayQueueAdapter adapter = queueFragment.queueAdapter;
		int from = viewHolder.g();
		int to = beingDragged.g();
		Log.d("onItemMove", from + " " + to);
		// A position equal to the queue size lies past the last item and is never moved. The
		// method still returns true then.
		if (from != adapter.queue.size() && to != adapter.queue.size()) {
			// The adapter is told first, then the queue is reordered to match.
			adapter.a_5.c(from, to);
			// Move the item one position at a time
			if (from < to) {
				for (int i = from; i < to; i++) {
					adapter.queue.swap(i, i + 1);
				}
			} else {
				for (int i = from; i > to; i--) {
					adapter.queue.swap(i, i - 1);
				}
			}
		}
		return true;
	}

	@Override
	public void k(RecyclerView.b0_2 viewHolder, int direction)
	{
	}
}

/*
 * ItemTouchHelper callback for reordering the play queue. Long-press drag and swipe are both
 * turned off, so a drag begins only through an explicit startDrag call on the helper. Each move
 * the user makes is mirrored into the adapter's queue by a chain of adjacent swaps.
 */
package com.evrarel.musicplayer.fragment;

import android.util.Log;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class PlayQueueItemTouchCallback extends ItemTouchHelper.Callback
{
	public final PlayQueueFragment queueFragment;

	public PlayQueueItemTouchCallback(PlayQueueFragment queueFragment)
	{
		this.queueFragment = queueFragment;
	}

	// Movement flags for drag and swipe
	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
	{
		return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
	}

	@Override
	public boolean isLongPressDragEnabled()
	{
		return false;
	}

	@Override
	public boolean isItemViewSwipeEnabled()
	{
		return false;
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
	{
		PlayQueueFragment.PlayQueueAdapter adapter = queueFragment.queueAdapter;
		int from = viewHolder.getAdapterPosition();
		int to = target.getAdapterPosition();
		Log.d("onItemMove", from + " " + to);
		// An index equal to queue.size() is one past the last queue element, so such a move is
		// neither shown nor applied.
		if (from != adapter.queue.size() && to != adapter.queue.size()) {
			adapter.notifyItemMoved(from, to);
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

	/**
	 * There is nothing to handle here while isItemViewSwipeEnabled returns false.
	 */
	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
	{
	}
}

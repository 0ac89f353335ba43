/*
 * ItemTouchHelper callback for the list edit screen that keeps the adapter's items list in step
 * with drags and swipes. Adapter position 0 holds no item, so each adapter position maps to list
 * index position − 1.
 */
package com.evrarel.musicplayer.fragment;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

public class ListEditItemTouchCallback extends ListEditFragment.ItemTouchCallback {
    public final ListEditFragment fragment;

    public ListEditItemTouchCallback(ListEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        ListEditFragment.EditAdapter adapter = fragment.adapter;
        // Moves that touch position 0 change nothing, but true is still returned below.
        int from = source.getBindingAdapterPosition();
        int to = target.getBindingAdapterPosition();
        // adapter position 0 is not a list item, so list indices are one less
        if (from != 0 && to != 0) {
            // Notified with adapter positions, before they are turned into list indices.
            adapter.notifyItemMoved(from, to);
            from--;
            to--;
            // Adjacent swaps carry the item step by step: adapter 3 to 1 gives indices 2 to 0,
            // swapping (2,1) then (1,0), so the item ends first and the two before it shift down
            // by one.
            if (from < to) {
                for (int i = from; i < to; i++) {
                    Collections.swap(adapter.items, i, i + 1);
                }
            } else {
                for (int i = from; i > to; i--) {
                    Collections.swap(adapter.items, i, i - 1);
                }
            }
        }
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int position) {
        ListEditFragment.EditAdapter adapter = fragment.adapter;
        int adapterPosition = viewHolder.getBindingAdapterPosition();
        if (adapterPosition != 0) {
            // A swipe at adapter position 1 removes items[0]; position 0 can't be removed.
            adapter.items.remove(adapterPosition - 1);
            adapter.notifyItemRangeRemoved(adapterPosition, 1);

        }
    }
}

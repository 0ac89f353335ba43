package com.evrarel.musicplayer.fragment;

import android.view.View;

import listener.ClickListener;

/**
 * Removes one row from the given EditAdapter. Adapter position 0 has no entry in
 * items, so items index equals position - 1; row 3 removes items[2].
 */
public class ItemRemoveClickListener extends ClickListener {
    public final ListEditFragment.EditAdapter adapter;
    public final ListEditFragment.EditAdapter.EditViewHolder itemRow;

    public ItemRemoveClickListener(ListEditFragment.EditAdapter adapter, ListEditFragment.EditAdapter.EditViewHolder itemRow) {
        this.adapter = adapter;
        this.itemRow = itemRow;
    }

    @Override
    public void onClicked(View v) {
        int position = itemRow.getBindingAdapterPosition();

        // The items list is offset by one from the adapter position.
        adapter.items.remove(position - 1);
        // Gets the adapter position, not the items index, with a count of 1.
        adapter.notifyItemRangeRemoved(position, 1);

    }
}

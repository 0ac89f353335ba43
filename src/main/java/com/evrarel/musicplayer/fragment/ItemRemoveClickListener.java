package com.evrarel.musicplayer.fragment;

import android.view.View;

import listener.ClickListener;

/**
 * Removes one row from the EditAdapter held in listFragment. Adapter position 0 has no entry in
 * items, so items index equals position - 1; row 3 removes items[2].
 */
public class ItemRemoveClickListener extends ClickListener {
    public final ListEditFragment.EditAdapter listFragment;
    public final ListEditFragment.EditAdapter.EditViewHolder itemRow;

    public ItemRemoveClickListener(ListEditFragment.EditAdapter listFragment, ListEditFragment.EditAdapter.EditViewHolder itemRow) {
        this.listFragment = listFragment;
        this.itemRow = itemRow;
    }

    @Override
    public void onClicked(View v) {
        ListEditFragment.EditAdapter listFragment = this.listFragment;
        int position = itemRow.getBindingAdapterPosition();

        // The items list is offset by one from the adapter position.
        listFragment.items.remove(position - 1);
        // Gets the adapter position, not the items index, with a count of 1.
        listFragment.notifyItemRangeRemoved(position, 1);

    }
}

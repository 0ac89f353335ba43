/*
 * Opens the overflow dialog for one list item. It first records the item as the player view
 * model's current media item, then asks the adapter for a dialog and shows it under the tag
 * itemListOverflowDialog.
 */
package com.evrarel.musicplayer.fragment;

import android.support.v4.media.MediaBrowserCompat;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.evrarel.musicplayer.util.MediaUtil;

import listener.ClickListener;

public class ItemOverflowClickListener extends ClickListener {
    public final ItemListFragment.ItemAdapter holder;
    public final MediaBrowserCompat.MediaItem item;

    public ItemOverflowClickListener(ItemListFragment.ItemAdapter holder, MediaBrowserCompat.MediaItem item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClicked(View v) {
        // Stored before createDialog, so anything that reads currentMediaItem while the dialog is
        // built sees this item.
        MediaUtil.getPlayerViewModel(holder.activity).currentMediaItem = item;
        DialogFragment dialog = holder.createDialog();
        // When createDialog returns null nothing is shown, but currentMediaItem has already been
        // changed.
        if (dialog == null) {
            return;
        }
        dialog.show(holder.activity.getSupportFragmentManager(), "itemListOverflowDialog");

    }
}

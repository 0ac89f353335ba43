/*
 * On click, navigates from the list edit screen to the song-add screen with the playlist id, the
 * fragment's items as an array, the fragment's title and a null fourth argument.
 */
package com.evrarel.musicplayer.fragment;

import android.support.v4.media.MediaBrowserCompat;
import android.view.View;

import listener.ClickListener;
import app.ui.ListEditToSongAddArgs;

public class PlaylistSaveClickListener extends ClickListener {
    public final ListEditFragment.EditAdapter adapter;

    public PlaylistSaveClickListener(ListEditFragment.EditAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClicked(View v) {
        long playlistId = adapter.fragment.playlistId;
        // toArray with a zero-length array returns a new array of the right size holding the items
        // in list order.
        ListEditToSongAddArgs action = new ListEditToSongAddArgs(playlistId, adapter.fragment.items.toArray(new MediaBrowserCompat.MediaItem[0]), adapter.fragment.title, null);
        // getView must be non-null here, so this works only while the fragment's view exists.
        androidx.navigation.Navigation.findNavController(adapter.fragment.getView()).navigate(action);
    }
}

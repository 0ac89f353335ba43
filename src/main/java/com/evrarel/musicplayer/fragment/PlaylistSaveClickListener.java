package com.evrarel.musicplayer.fragment;

import android.support.v4.media.MediaBrowserCompat;
import android.view.View;

import listener.ClickListener;
import app.ui.ListEditToSongAddArgs;

public class PlaylistSaveClickListener extends ClickListener {
    public final ListEditFragment.EditAdapter holder;

    public PlaylistSaveClickListener(ListEditFragment.EditAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onClicked(View v) {
        long playlistId = holder.fragment.playlistId;
        ListEditToSongAddArgs action = new ListEditToSongAddArgs(playlistId, holder.fragment.items.toArray(new MediaBrowserCompat.MediaItem[0]), holder.fragment.title, null);
        androidx.navigation.Navigation.findNavController(holder.fragment.getView()).navigate(action);
    }
}

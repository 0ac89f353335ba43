package com.evrarel.musicplayer.fragment;

import android.support.v4.media.MediaBrowserCompat;
import android.view.View;

import listener.ClickListener;
import nav.SavePlaylistAction;

public class PlaylistSaveClickListener extends ClickListener {
    public final ListEditFragment.EditAdapter holder;

    public PlaylistSaveClickListener(ListEditFragment.EditAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onClicked(View v) {
        long playlistId = holder.fragment.playlistId;
        SavePlaylistAction action = new SavePlaylistAction(playlistId, holder.fragment.items.toArray(new MediaBrowserCompat.MediaItem[0]), holder.fragment.title, null);
        y3.a0_2.b(holder.fragment.getView()).n(action);
    }
}

/*
 * Shows the shared pop-up menu for the album held in the player view model's currentMediaItem,
 * once that album's songs have loaded. The base class inflates the layout and sets the title, and
 * this subclass enables the queue, playlist and share entries for the loaded songs.
 */
package com.evrarel.musicplayer.fragment.dialog;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrarel.musicplayer.util.MediaUtil;

import java.util.List;

import androidx.lifecycle.Observer;

import app.media.browse.MusicViewModel;

/**
 * Pop-up menu acting on the songs of the selected album.
 */
public class AlbumListDialogFragment extends PopUpBaseDialogFragment{


    public AlbumListDialogFragment() {
        super();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final MediaBrowserCompat.MediaItem item = MediaUtil.getPlayerViewModel(getActivity()).currentMediaItem;
        MusicViewModel mw = MediaUtil.getPurchaseViewModel(getActivity());
        // The entries are rebound on every change with the new list, so a click acts on the latest
        // songs. The observer is tied to the view's lifecycle and stops when the menu's view is
        // destroyed.
        mw.loadMediaItems(getContext(), item, "album_id").observe(getViewLifecycleOwner(), new Observer<List<MediaBrowserCompat.MediaItem>>() {
            @Override
            public void onChanged(List<MediaBrowserCompat.MediaItem> data) {

                setupAddToNext(view, data);
                setupAddToNewQueue(view, data);
                setupAddToQueueEnd(view, data);
                setupAddToPlaylist(view);
                setupShare(view, data);
            }
        });
    }
}

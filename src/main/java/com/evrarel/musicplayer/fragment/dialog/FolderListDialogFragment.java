/*
 * Shows the pop-up menu for the selected folder's songs. It loads them with the "FOLDER" key and
 * enables the next, new-queue, queue-end, playlist and share entries once the list arrives.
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
 * Pop-up menu acting on the songs of the selected folder.
 */
public class FolderListDialogFragment extends PopUpBaseDialogFragment {

    public FolderListDialogFragment() {
        super();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final MediaBrowserCompat.MediaItem item = MediaUtil.getPlayerViewModel(getActivity()).currentMediaItem;
        MusicViewModel mw = MediaUtil.getPurchaseViewModel(getActivity());
        // Unlike the other list menus, this key is upper case. Each new list rebinds every entry,
        // and observing stops when the menu's view is destroyed.
        mw.loadMediaItems(getContext(), item, "FOLDER").observe(getViewLifecycleOwner(), new Observer<List<MediaBrowserCompat.MediaItem>>() {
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

/*
 * Shows the pop-up menu for the selected genre's songs. It loads them under the "genre_id" key
 * and, after the base class has set up the title and headers, enables the queue, playlist and
 * share entries for that list.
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

public class GenreListDialogFragment extends PopUpBaseDialogFragment {


    public GenreListDialogFragment() {
        super();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final MediaBrowserCompat.MediaItem item = MediaUtil.getPlayerViewModel(getActivity()).currentMediaItem;
        MusicViewModel mw = MediaUtil.getPurchaseViewModel(getActivity());
        // The entries are enabled only inside the observer, so they stay as the layout defines
        // them until the first list arrives. Each later list rebinds them.
        mw.loadMediaItems(getContext(), item, "genre_id").observe(getViewLifecycleOwner(), new Observer<List<MediaBrowserCompat.MediaItem>>() {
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

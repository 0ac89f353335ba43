/*
 * Shows the pop-up menu for a single song in the play queue. Unlike the list menus it loads
 * nothing: it enables the add-to-playlist entry, the manage section with edit-queue, song info and
 * spectrum entries, and a share entry, all bound straight to the current item.
 */
package com.evrarel.musicplayer.fragment.dialog;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.util.MediaUtil;

import java.util.ArrayList;
import java.util.List;

import popup.EditQueueClickListener;
import listener.ShareClickListener;

import app.media.browse.MusicViewModel;

public class PlayQueueDialogFragment extends PopUpBaseDialogFragment {


    public PlayQueueDialogFragment() {
        super();
    }



    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final MediaBrowserCompat.MediaItem item = MediaUtil.getPlayerViewModel(getActivity()).currentMediaItem;
        MusicViewModel mw = MediaUtil.getPurchaseViewModel(getActivity());
        final List<MediaBrowserCompat.MediaItem> selectedItem = new ArrayList<>();
        selectedItem.add(item);
        setupAddToPlaylist(view);
        showManageSection(view);
        LinearLayoutCompat btn = view.findViewById(R.id.popup_edit_queue);
        btn.setVisibility(View.VISIBLE);
        // The edit-queue listener gets this menu and the current item.
        btn.setOnClickListener(new EditQueueClickListener(this, item));
        setupSongInfo(view, item);
        btn = view.findViewById(R.id.popup_share);
        btn.setVisibility(View.VISIBLE);
        // Shares the single item through ShareClickListener, not through setupShare's list-based
        // listener.
        btn.setOnClickListener(new ShareClickListener(this, item));
    }



}

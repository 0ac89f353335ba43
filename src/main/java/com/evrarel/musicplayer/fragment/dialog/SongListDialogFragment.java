/*
 * Builds the popup action menu for the player view model's current media item. The item is wrapped
 * in a one-element list for the play-next and add-to-queue-end actions. The add-to-playlist, song
 * info and share rows are also set up. When the item's extras carry a nonzero playlist member id,
 * the manage section is shown with a remove-from-playlist row.
 */
package com.evrarel.musicplayer.fragment.dialog;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.util.MediaUtil;

import java.util.ArrayList;

import listener.RemoveFromPlaylistClickListener;
import listener.ShareClickListener;

public class SongListDialogFragment extends PopUpBaseDialogFragment {

    /* Public Apis */
    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        MediaBrowserCompat.MediaItem mediaItem = MediaUtil.getPlayerViewModel(getActivity()).currentMediaItem;

        MediaUtil.getPurchaseViewModel(getActivity());

        // The queue setup methods take a list of selections, so a single-song list lets this menu
        // reuse them.
        ArrayList<MediaBrowserCompat.MediaItem> selectedMediaItems = new ArrayList<>();
        selectedMediaItems.add(mediaItem);

        setupAddToNext(rootView, selectedMediaItems);
        setupAddToQueueEnd(rootView, selectedMediaItems);
        setupAddToPlaylist(rootView);

        setupSongInfo(rootView, mediaItem);

        LinearLayoutCompat shareLinearLayout = rootView.findViewById(R.id.popup_share);
        shareLinearLayout.setVisibility(View.VISIBLE);
        shareLinearLayout.setOnClickListener(new ShareClickListener(this, mediaItem));

        // Bundle.getInt gives 0 for a missing key, so items not opened from a playlist skip the
        // remove row.
        int playlistMemberId = mediaItem.getDescription().getExtras().getInt("PLAYLIST_MEMBER_ID");
        long playlistId = mediaItem.getDescription().getExtras().getLong("PLAYLIST_ID");
        if (playlistMemberId != 0) {
            showManageSection(rootView);

            LinearLayoutCompat removeLinearLayout = rootView.findViewById(R.id.popup_remove_from_playlist);
            removeLinearLayout.setVisibility(View.VISIBLE);
            // The listener gets both the playlist id and the member id of this entry.
            removeLinearLayout.setOnClickListener(new RemoveFromPlaylistClickListener(this, playlistId, playlistMemberId));
        }
    }
}

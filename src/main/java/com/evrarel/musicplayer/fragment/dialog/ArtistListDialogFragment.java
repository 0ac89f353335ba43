/*
 * Shows the pop-up menu for the selected artist's songs, the same way the album menu does but
 * keyed by "artist_id". It also nests a small confirmation dialog built on AlertDialog, with a
 * delete button and a cancel button. The menu and the dialog share no state.
 */
package com.evrarel.musicplayer.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.util.MediaUtil;
import com.evrarel.musicplayer.util.ViewUtil;

import java.util.List;

import androidx.lifecycle.Observer;

import app.media.browse.MusicViewModel;

/**
 * Pop-up menu acting on the songs of the selected artist.
 */
public class ArtistListDialogFragment extends PopUpBaseDialogFragment{


    public ArtistListDialogFragment() {
        super();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final MediaBrowserCompat.MediaItem item = MediaUtil.getPlayerViewModel(getActivity()).currentMediaItem;
        MusicViewModel mw = MediaUtil.getPurchaseViewModel(getActivity());
        // The key passed with the item is the only thing that differs between the list menus. Here
        // it is "artist_id", and the songs it yields feed every entry except add-to-playlist.
        mw.loadMediaItems(getContext(), item, "artist_id").observe(getViewLifecycleOwner(), new Observer<List<MediaBrowserCompat.MediaItem>>() {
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


    /**
     * Builds a plain alert in onCreateDialog rather than inflating a layout. The message comes
     * from the dialog_delete_from_storage string, formatted with a title argument.
     */
    public static class DeleteArtistDialogFragment extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            String itemTitle = null;
            builder.setMessage(getResources().getString(R.string.dialog_delete_from_storage, itemTitle))
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Only the positive button makes this extra dismiss() call.
                            DeleteArtistDialogFragment.this.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        // Cancel needs no code: an AlertDialog button click dismisses the dialog
                        // on its own.
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
            AlertDialog dialog = builder.create();
            // The button style is applied to the created dialog before it is returned, so it is in
            // place when the DialogFragment shows the dialog.
            ViewUtil.applyDialogButtonStyle(dialog);
            return dialog;
        }
    }
}

/*
 * Shows the pop-up menu for a playlist. It observes the playlist's songs for the queue and share
 * entries and adds a manage section with edit, rename and delete. Rename uses a static factory
 * that writes the new name into the playlist content provider and then reloads the view model's
 * data. Edit navigates to a list editor with the playlist's id, songs and title, and delete opens
 * DetailFragment's confirmation dialog. Every manage click dismisses this menu before acting.
 */
package com.evrarel.musicplayer.fragment.dialog;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.DetailFragment;
import com.evrarel.musicplayer.fragment.MediaBrowserFragmentDirections;
import com.evrarel.musicplayer.util.MediaUtil;
import com.evrarel.musicplayer.util.ViewUtil;

import java.util.List;

import androidx.fragment.app.FragmentActivity;

import listener.ClickListener;

import androidx.lifecycle.Observer;

import app.media.browse.MusicViewModel;

import androidx.navigation.Navigation;

public class PlaylistListDialogFragment extends PopUpBaseDialogFragment {


    public PlaylistListDialogFragment() {
        super();
    }

    /**
     * Returns an input dialog prefilled with the playlist's title, or an empty string when the
     * title is null. The title is read once, when the dialog is built. On input, the "name" column
     * of the row whose _id equals the item's media id is set to the entered text.
     */
    public static AppCompatDialogFragment createRenameDialog(final FragmentActivity activity, MediaBrowserCompat.MediaItem item) {
        CharSequence sequence = item.getDescription().getTitle();
        return new ViewUtil.InputDialogFragment(activity,
                activity.getString(R.string.rename),
                sequence == null ? "" : sequence.toString(),
                new ViewUtil.InputDialogFragment.InputCallback() {
                    @Override
                    public void onInput(String input) {
                        MusicViewModel mw = MediaUtil.getPurchaseViewModel(activity);
                        // The playlist item's media id serves as the provider row _id.
                        // String.valueOf on a null id yields the text "null".
                        String playlistId = item.getDescription().getMediaId();
                        try {
                            ContentValues values = new ContentValues(1);
                            values.put("name", input);
                            mw.appContext.getContentResolver().update(MediaUtil.getPlaylistContentUri(), values,
                                    "_id=?", new String[]{String.valueOf(playlistId)});
                            // After the update, playlists are reloaded and the last browse request
                            // is repeated with the view model's stored item and key. This loads
                            // again the data that open screens observe.
                            mw.refreshPlaylists();
                            mw.loadMediaItems(mw.appContext, mw.lastItem, mw.lastKey);
                        } catch (IllegalArgumentException | SecurityException e) {
                            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
                            Context context = mw.appContext;
                            Toast.makeText(context, context.getString(R.string.modify_playlist_fail, input), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final MediaBrowserCompat.MediaItem item = MediaUtil.getPlayerViewModel(getActivity()).currentMediaItem;
        final MusicViewModel mw = MediaUtil.getPurchaseViewModel(getActivity());
        // This menu has no add-to-playlist entry, unlike the other list menus. Each new song list
        // rebinds the four entries.
        mw.loadMediaItems(getContext(), item, "playlist_id").observe(getViewLifecycleOwner(), new Observer<List<MediaBrowserCompat.MediaItem>>() {
            @Override
            public void onChanged(List<MediaBrowserCompat.MediaItem> data) {
                setupAddToNext(view, data);
                setupAddToNewQueue(view, data);
                setupAddToQueueEnd(view, data);
                setupShare(view, data);
            }
        });
        showManageSection(view);
        LinearLayoutCompat edit = view.findViewById(R.id.popup_edit);
        edit.setVisibility(View.VISIBLE);
        final CharSequence title = item.getDescription().getTitle();
        // TextUtils.isEmpty treats null and "" alike, so playlistTitle is never null when it is
        // handed to the editor and the delete dialog.
        final String playlistTitle = TextUtils.isEmpty(title) ? "" : title.toString();
        edit.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                dismiss();
                // The media id must parse as a long; otherwise Long.parseLong throws
                // NumberFormatException.
                long playlistId = Long.parseLong(item.getDescription().getMediaId());
                // Calls loadMediaItems again with the same item and key and reads its current
                // value at click time. The list is copied to an array for the navigation action.
                MediaBrowserCompat.MediaItem[] itemArray = mw.loadMediaItems(getContext(), item, "playlist_id").getValue().toArray(new MediaBrowserCompat.MediaItem[0]);
                MediaBrowserFragmentDirections.ActionToListEditFragment direction = new MediaBrowserFragmentDirections.ActionToListEditFragment(playlistId, itemArray, playlistTitle);
                Navigation.findNavController(getActivity(), R.id.media_browser_nav_host).navigate(direction);
            }
        });
        LinearLayoutCompat btn = view.findViewById(R.id.popup_rename);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                dismiss();
                // Shown through the manager that hosts this menu rather than this fragment's child
                // manager, because child fragments go away with a dismissed parent.
                PlaylistListDialogFragment.createRenameDialog(getActivity(), item).show(getParentFragmentManager(), 
"renamePlaylist");
            }
        });
        btn = view.findViewById(R.id.popup_delete);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                dismiss();
                // The delete dialog gets the playlist id, the title and this menu's root view.
                new DetailFragment.DeletePlaylistDialogFragment(Long.parseLong(item.getDescription().getMediaId()), playlistTitle, getView())
                        .show(getParentFragmentManager(), 
"deletePlaylist");
            }
        });

    }


}

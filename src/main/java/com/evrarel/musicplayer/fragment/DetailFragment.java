/*
 * Shows the contents of one media item (a playlist, artist, album, genre or folder) as a song
 * list. The list sits under a header with cover art, names, a track count and a total length, and
 * a menu offers actions on the whole list. onCreateView reads the item and its type from the
 * navigation arguments, and setItemsAdapter uses both to load the children into
 * viewModel.detailItems. That same live data is kept as itemListLiveData, which every menu handler
 * reads. The menu links a search box to the player view model's keyword and, for playlists only,
 * adds edit, rename and delete. Back presses go to two callbacks: one switched by resume and
 * pause, and one registered only while search is open.
 */
package com.evrarel.musicplayer.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import listener.ClickListener;
import app.media.browse.MusicViewModel;
import app.ui.DetailBackPressedCallback;
import app.ui.DetailFragmentArgs;
import app.ui.PlaylistNavArgs;
import app.spline.AppUtils;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.dialog.FillWidthDialogFragment;
import com.evrarel.musicplayer.fragment.dialog.PlaylistListDialogFragment;
import com.evrarel.musicplayer.model.PlayQueue;
import com.evrarel.musicplayer.util.MediaUtil;
import com.evrarel.musicplayer.util.HeightSetter;
import com.evrarel.musicplayer.util.ViewUtil;

import java.util.List;

/**
 * A fragment for easy navigation to details of musics
 */

public class DetailFragment extends ItemListFragment {

    public static final int requestCode = 0;
    /**
     * Shared player view model for search and queue actions; it is assigned in onCreateOptionsMenu
     * once the search view is found, and the queue handlers below read it.
     */
    public MusicViewModel playerController;
    /**
     * Type string from the navigation arguments; the menu switch knows "playlist_id", "artist_id",
     * "album_id", "genre_id" and "FOLDER", and any other value gets only the base menu.
     */
    public String detailType;
    /**
     * Item whose contents are shown; for playlists its media ID holds the numeric playlist ID that
     * the edit and delete handlers parse.
     */
    public MediaBrowserCompat.MediaItem mediaItem;
    public SearchView searchView;
    /**
     * Enabled only between onResume and onPause, so it handles back presses only while this screen
     * is in front.
     */
    public androidx.activity.OnBackPressedCallback backCallback;
    /**
     * Non-null only from a search-button click until the search view closes or is detached; each
     * of those paths removes it and sets it back to null.
     */
    public androidx.activity.OnBackPressedCallback searchCallback;

    @Override
    public void setItemsAdapter(View rootView) {
        // The chained assignment puts the same live data in the view model and in the field, so
        // the header observer (reading viewModel.detailItems.items) and the menu handlers (reading
        // itemListLiveData) work on one loaded list.
        itemListLiveData = viewModel.detailItems = viewModel.loadMediaItems(rootView.getContext(), mediaItem, detailType);
        // Reuses the song list adapter; its header is attached later, in onViewCreated.
        itemsAdapter = new SongListFragment.SongListAdapter(getActivity(), R.layout.library_item);
    }

    /**
     * Asks the user to confirm deleting one playlist; on Delete it removes that playlist's row
     * from the playlist content URI, refreshes the playlists and navigates up from the anchor
     * view.
     */
    public static class DeletePlaylistDialogFragment extends DialogFragment {
        /**
         * ID put into the delete selection; it is 0 only in an instance built by the no-argument
         * constructor.
         */
        public final long playlistId;
        /**
         * View used to find the navigation controller after deleting; null marks an instance the
         * system rebuilt.
         */
        public final View anchorView;
        public String playlistName;

        // The system recreates a dialog shown at a rotation or process restore with this one.
        public DeletePlaylistDialogFragment() {
            // Passes 0, null and null, so a rebuilt instance has a null anchorView, which onCreate
            // checks.
            this(0, null, null);
        }

        public DeletePlaylistDialogFragment(long playlistId, String playlistName, View anchorView) {
            this.playlistId = playlistId;
            this.playlistName = playlistName;
            this.anchorView = anchorView;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A recreated dialog has lost the playlist and view its caller handed in, so it closes.
            if (anchorView == null) dismissAllowingStateLoss();
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The playlist name is formatted into the message string; it is held only in this
            // field, not in saved state.
            builder.setMessage(getResources().getString(R.string.dialog_delete_playlist, playlistName))
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            final MusicViewModel playerState = MediaUtil.getPurchaseViewModel(getActivity());
                            final long cPlaylistId = playlistId;
                            try {
                                // The selection uses a placeholder filled from whereVal, so the ID
                                // is passed as an argument; playlist 42 gives "_id=?" with {"42"}.
                                final String where = MediaStore.Audio.Playlists._ID + "=?";
                                final String[] whereVal = {"" + cPlaylistId};
                                // The returned row count is only logged; an ID with no matching
                                // row deletes 0 rows and raises no error.
                                final int deleted = playerState.appContext.getContentResolver().delete(MediaUtil.getPlaylistContentUri(), where, whereVal);
                                Log.d("deletePlaylist", "REMOVING Existing Playlist: " + cPlaylistId + " rows " + deleted);
                                playerState.refreshPlaylists();
                            } catch (SecurityException e) {
                                e.printStackTrace();
                                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
                            }
                            playerState.refreshPlaylists();
                            try {
                                // Navigating up leaves the detail screen of the playlist just
                                // deleted; an IllegalStateException, thrown when no navigation
                                // controller is found for the view, is ignored.
                                androidx.navigation.Navigation.findNavController(anchorView).navigateUp();
                            } catch (IllegalStateException ignore) {
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog, do nothing
                        }
                    });
            // Create the AlertDialog object and return it
            final AlertDialog dialog = builder.create();
            // Styles the dialog's buttons before it is returned.
            ViewUtil.applyDialogButtonStyle(dialog);
            return dialog;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment would get no onCreateOptionsMenu callbacks.
        setHasOptionsMenu(true);
        // The returned callback is enabled in onResume and disabled in onPause, so it is on
        // only while this fragment is resumed.
        backCallback = ViewUtil.addBackCallback(this, R.id.media_browser_nav_host);
    }

    /**
     * Builds the menu on every call: the search box first, then items for the detail type, then
     * handlers for the shared queue, playlist and share items. Each handler is attached only if
     * the inflated menus contain its item ID.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        Log.d("MediaBrowser", "onCreateOptionsMenu");
        // Clearing first means the menu ends up with only the items inflated here, even when it is
        // rebuilt.
        menu.clear();
        inflater.inflate(R.menu.options_menu, menu);
        final var searchItem = menu.findItem(R.id.search);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }

        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            playerController = MediaUtil.getPurchaseViewModel(getActivity());
            // Resets the keyword to empty each time the menu is built, before any listener can set
            // a new one.
            playerController.setSearchKeyword("");

            // Both typing and submitting push the current text as the keyword; returning true
            // marks the event as handled.
            final SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    Log.i("onQueryTextChange", newText);
                    playerController.setSearchKeyword(newText);
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    Log.i("onQueryTextSubmit", query);
                    playerController.setSearchKeyword(query);
                    return true;
                }
            };

            searchView.setOnQueryTextListener(queryTextListener);

            // Removing the callback on detach means a search view torn down without a close event
            // leaves no back callback registered.
            searchView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    Log.i("onViewDetachedFromWindow", view.toString());
                    if (DetailFragment.this.searchCallback != null) {
                        DetailFragment.this.searchCallback.remove();
                        DetailFragment.this.searchCallback = null;
                    }
                }
            });

            searchView.setOnSearchClickListener(new ClickListener() {
                @Override
                public void onClicked(View view) {
                    Log.i("onClick", view.toString());
                    // Registered with this fragment as its lifecycle owner, so the dispatcher
                    // drops it when the fragment is destroyed; added after backCallback, it is
                    // asked first while enabled.
                    DetailFragment.this.searchCallback = new DetailBackPressedCallback(DetailFragment.this, true);
                    DetailFragment.this.requireActivity().getOnBackPressedDispatcher().addCallback(DetailFragment.this, DetailFragment.this.searchCallback);
                }
            });

            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    if (DetailFragment.this.searchCallback != null) {
                        DetailFragment.this.searchCallback.remove();
                        DetailFragment.this.searchCallback = null;
                    }
                    // Returning false lets the SearchView carry on with its default close
                    // behaviour after the callback is removed.
                    return false;
                }
            });
        }

        // Type-specific items are added here; the shared handlers below look items up by ID and
        // skip any that are missing, so they attach only to items these menus supply.
        switch (detailType) {
            case "playlist_id":
                inflater.inflate(R.menu.playlist_detail, menu);
                menu.findItem(R.id.popup_edit).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The media ID must be numeric; a non-numeric one makes parseLong throw
                        // NumberFormatException.
                        final long playlistId = Long.parseLong(mediaItem.getDescription().getMediaId());
                        // A snapshot of the currently loaded children is passed to the edit screen
                        // together with the title; a zero-length array lets toArray allocate one
                        // of the right size.
                        final MediaBrowserCompat.MediaItem[] children = itemListLiveData.getValue().toArray(
                                new MediaBrowserCompat.MediaItem[0]
                        );
                        final String detailTitle = mediaItem.getDescription().getTitle().toString();
                        final PlaylistNavArgs navArgs = new PlaylistNavArgs(playlistId, children, detailTitle, null);
                        final var controller = androidx.navigation.Navigation.findNavController(getActivity(), R.id.media_browser_nav_host);
                        controller.navigate(navArgs);
                        return true;
                    }
                });
                menu.findItem(R.id.popup_rename).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        PlaylistListDialogFragment.createRenameDialog(getActivity(), mediaItem).show(getParentFragmentManager(), "renamePlaylist");
                        return true;
                    }
                });

                menu.findItem(R.id.popup_delete).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // Passes this fragment's view as the anchor, so after deleting, the dialog
                        // navigates up from this screen.
                        new DeletePlaylistDialogFragment(
                                Long.parseLong(mediaItem.getDescription().getMediaId()),
                                mediaItem.getDescription().getTitle().toString(),
                                getView()
                        ).show(getParentFragmentManager(), "deletePlaylist");
                        return true;
                    }
                });
                break;
            case "artist_id":
            case "album_id":
            case "genre_id":
            case "FOLDER":
                inflater.inflate(R.menu.playlist_genre, menu);
                break;
            default:
                break;
        }

        final var addToNext = menu.findItem(R.id.popup_add_to_next);
        if (addToNext != null) {
            addToNext.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    PlayQueue playQueue = playerController.getPlayQueue().getValue();
                    int indexOfCurrent = playQueue.getPosition(playerController.getCurrentMediaUri(), false);
                    // Puts the items right after the current song: current at index 3 gives
                    // position 4, and current not found (-1) gives position 0, the front of the
                    // queue.
                    int insertPosition = indexOfCurrent >= 0 ? indexOfCurrent + 1 : 0;
                    List<MediaBrowserCompat.MediaItem> children = itemListLiveData.getValue();
                    playerController.insertItemsToQueue(insertPosition, children);
                    return true;
                }
            });
        }

        final var addToNewPlayQueue = menu.findItem(R.id.popup_add_to_new_play_queue);
        if (addToNewPlayQueue != null) {
            addToNewPlayQueue.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    List<MediaBrowserCompat.MediaItem> children = itemListLiveData.getValue();
                    // Hands every loaded child, in list order, to appendToQueue.
                    playerController.appendToQueue(children);
                    return true;
                }
            });
        }

        final var addToQueueEnd = menu.findItem(R.id.popup_add_to_end_of_play_queue);
        if (addToQueueEnd != null) {
            addToQueueEnd.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    PlayQueue playQueue = playerController.getPlayQueue().getValue();
                    // Using the size as the index puts the items after the last entry; a queue of
                    // 10 gives position 10.
                    final int endOfQueue = playQueue.size();
                    List<MediaBrowserCompat.MediaItem> children = itemListLiveData.getValue();
                    playerController.insertItemsToQueue(endOfQueue, children);
                    return true;
                }
            });
        }

        final var addToPlaylist = menu.findItem(R.id.popup_add_to_playlist);
        if (addToPlaylist != null) {
            addToPlaylist.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The add-to-playlist dialog receives only a layout, so the item is left on
                    // the player view model for it to read.
                    MediaUtil.getPlayerViewModel(getActivity()).currentMediaItem = mediaItem;
                    new FillWidthDialogFragment(R.layout.add_to_playlist).show(getParentFragmentManager(), "addToPlaylist");
                    return true;
                }
            });
        }

        final var share = menu.findItem(R.id.popup_share);
        if (share != null) {
            share.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    List<MediaBrowserCompat.MediaItem> children = itemListLiveData.getValue();
                    // Shares the files of all loaded children, not only those a search shows.
                    AppUtils.shareAudioFiles(requireContext(), children);
                    return true;
                }
            });
        }

        // The parent's menu hook runs last, after all items here are inflated and wired.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Arguments are read again for every new view, before the listener below uses mediaItem.
        mediaItem = DetailFragmentArgs.fromBundle(getArguments()).getMediaItem();
        detailType = DetailFragmentArgs.fromBundle(getArguments()).getMediaItemType();
        hasInitializedRootView = false;
        onViewCreatedListener = new OnViewCreatedListener() {
            @Override
            public void onViewCreated(View rootView, Bundle savedInstanceState) {
                ViewUtil.removeViewById(rootView, R.id.list_detail_editview_root);
                final View statusBar = rootView.findViewById(R.id.status_bar);
                ViewUtil.applyTopInset(statusBar, new HeightSetter());
                MediaUtil.setupNavigation(rootView, DetailFragment.this, R.id.media_browser_nav_host, false);

                RecyclerView recyclerView = rootView.findViewById(R.id.list_recycler);
                final View header = getLayoutInflater().inflate(R.layout.detail_header, recyclerView, false);
                final ImageView cover = header.findViewById(R.id.cover_image);

                // An icon URI is loaded straight into the cover; without one, showCoverArt fills
                // the header from the item itself.
                Uri iconUri = mediaItem.getDescription().getIconUri();
                if (iconUri == null) {
                    ViewUtil.showCoverArt(header, mediaItem);
                } else {
                    ViewUtil.loadCover(iconUri, cover);
                }
                // The artist comes from the description extras, so those extras must not be null
                // here.
                final CharSequence artist = mediaItem.getDescription().getExtras().getCharSequence(MediaMetadataCompat.METADATA_KEY_ARTIST);
                final CharSequence title = mediaItem.getDescription().getTitle();
                final CharSequence subtitle = mediaItem.getDescription().getSubtitle();
                final Toolbar toolbar = getView().findViewById(R.id.my_toolbar);
                toolbar.setTitle(title);


                // Combines subtitle and title: subtitle "Rock" with title "Best" gives
                // "Rock/Best", while a null or empty subtitle gives just "Best".
                final CharSequence subtitle2;
                if (subtitle != null && !subtitle.toString().isEmpty()) {
                    subtitle2 = subtitle + "/" + title;
                } else {
                    subtitle2 = title;
                }

                final TextView text1 = header.findViewById(R.id.detail_text1);
                // The artist is shown when it is non-empty; otherwise the combined subtitle and
                // title are shown.
                text1.setText(TextUtils.isEmpty(artist) ? subtitle2 : artist);
                final TextView text2 = header.findViewById(R.id.detail_text2);
                final TextView text3 = header.findViewById(R.id.detail_text3);
                // The count and the length are those of the songs as loaded, so they follow the list
                // when a song is removed from the playlist; a search narrowing the list leaves them.
                itemListLiveData.observe(getViewLifecycleOwner(), new Observer<List<MediaBrowserCompat.MediaItem>>() {
                    @Override
                    public void onChanged(List<MediaBrowserCompat.MediaItem> shown) {
                        int numberOfTracks = viewModel.detailItems.items.size();
                        long duration = 0;
                        for (MediaBrowserCompat.MediaItem song : viewModel.detailItems.items) {
                            // Each song's duration extra is read as a double, cut to a long and
                            // added to a long total, so long lists don't overflow an int.
                            duration += (long) song.getDescription().getExtras().getDouble(MediaMetadataCompat.METADATA_KEY_DURATION);
                        }
                        // The plural resource picks its wording by count and also gets the count
                        // as its format argument.
                        String tracks = getResources().getQuantityString(R.plurals.number_of_track, numberOfTracks, numberOfTracks);
                        text2.setText(tracks);
                        text3.setText(MediaUtil.formatDuration(duration));
                    }
                });


                // The adapter draws this header above the songs.
                itemsAdapter.header = header;
                final Toolbar mToolbar = rootView.findViewById(R.id.my_toolbar);
                // Fast scrolling is turned off when the list is a FastScrollRecyclerView; other
                // list types are left as they are.
                if (DetailFragment.this.recyclerView instanceof com.l4digital.fastscroll.FastScrollRecyclerView) {
                    ((com.l4digital.fastscroll.FastScrollRecyclerView) DetailFragment.this.recyclerView).setFastScrollEnabled(false);
                }
                // With no item animator, list updates are applied without change animations.
                DetailFragment.this.recyclerView.setItemAnimator(null);
            }
        };
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.list_detail, container, false);
    }


    @Override
    public void onPause() {
        // Hides the keyboard before the fragment goes to the background. If a search callback is
        // active, handleOnBackPressed() is called on it.
        MediaUtil.hideKeyboard(requireView());
        if (this.searchCallback != null) {
            this.searchCallback.handleOnBackPressed();
        }
        super.onPause();
        // Disabled after the parent's onPause so it stops handling back presses while the fragment
        // is in the background.
        backCallback.setEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Enabled again each time the fragment returns to the front, after the parent's onResume.
        backCallback.setEnabled(true);

    }


    /**
     * Only delegates to the parent.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

}

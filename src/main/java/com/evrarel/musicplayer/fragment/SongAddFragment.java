/*
 * Lets the user tick songs and save the selection to a playlist. Rows come from the shared view
 * model through the song list's row binding, with the overflow button and cover hidden and a
 * checkbox that mirrors membership in selectedItems. Save works in one of two ways depending on
 * the addToNewPlaylist argument. It either replaces the members of the playlist and returns to the
 * media browser, or it appends the picks to the playlist array from the arguments and moves to the
 * list edit screen with the combined array. The back-press callback added at creation is enabled
 * only while the fragment is resumed.
 */
package com.evrarel.musicplayer.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.Navigation;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.util.MediaUtil;
import com.evrarel.musicplayer.util.ViewUtil;
import app.ui.MediaFunction;
import app.ui.SongAddFragmentArgs;
import app.ui.SongAddToListEditDirections;
import listener.ClickListener;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.stream.Collectors;

public class SongAddFragment extends ItemListFragment {

    public OnBackPressedCallback backPressedCallback;
    public ArrayList<MediaBrowserCompat.MediaItem> selectedItems;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Created once per fragment instance, then toggled in onPause and onResume rather than
        // registered again.
        backPressedCallback = ViewUtil.addBackCallback(this, R.id.media_browser_nav_host);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        Log.d("ListEditFragment", "onCreateOptionsMenu");
        inflater.inflate(R.menu.list_edit_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPause() {
        super.onPause();
        backPressedCallback.setEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        backPressedCallback.setEnabled(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list_detail layout is used here, and its edit-view part is removed in onViewCreated.
        return getPersistentView(inflater, container, savedInstanceState, R.layout.list_detail);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // This runs before super.onViewCreated, so the base setup works on the layout without the
        // edit view.
        ViewUtil.removeViewById(view, R.id.list_detail_editview_root);
        ViewUtil.applyTopInset(view.findViewById(R.id.status_bar), new com.evrarel.musicplayer.util.HeightSetter());
        MediaUtil.setupNavigation(view, this, R.id.media_browser_nav_host, false);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setItemsAdapter(View view) {
        // Each time the adapter is set, a new empty selection replaces any picks held earlier.
        selectedItems = new ArrayList<>();
        itemListLiveData = viewModel.getPlaylists();
        itemsAdapter = new SongAddAdapter(getActivity(), R.layout.library_item);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            long playlistId = SongAddFragmentArgs.fromBundle(getArguments()).getPlaylistId();
            if (SongAddFragmentArgs.fromBundle(getArguments()).getAddToNewPlaylist()) {
                // This branch sends the selection alone; nothing from the playlist argument is
                // merged in.
                MediaUtil.getPurchaseViewModel(getActivity()).replacePlaylistMembers(getContext(), playlistId, selectedItems);
                ActionOnlyNavDirections request = new ActionOnlyNavDirections(R.id.action_songAddFragment_to_mediaBrowserFragment);
                Navigation.findNavController(getView()).navigate(request);
            } else {
                MediaBrowserCompat.MediaItem[] playlist = SongAddFragmentArgs.fromBundle(getArguments()).getPlaylist();
                // Collection.toArray never returns null; given a zero-length array, it allocates
                // one sized to the selection.
                MediaBrowserCompat.MediaItem[] toArray = selectedItems.toArray(new MediaBrowserCompat.MediaItem[0]);
                Object[] result;
                // Concatenation: with a null playlist the result is a copy of the picks; otherwise
                // the existing items come first, then the picks. For example, 3 existing and 2
                // picked give 5 elements, with the picks at indexes 3 and 4.
                if (playlist == null) {
                    result = toArray == null ? null : toArray.clone();
                } else if (toArray == null) {
                    result = playlist.clone();
                } else {
                    // The result keeps the playlist array's runtime component type, so the cast to
                    // MediaItem[] further down holds.
                    Class<?> elemType = playlist.getClass().getComponentType();
                    result = (Object[]) Array.newInstance(elemType, playlist.length + toArray.length);
                    System.arraycopy(playlist, 0, result, 0, playlist.length);
                    try {
                        System.arraycopy(toArray, 0, result, playlist.length, toArray.length);
                    } catch (ArrayStoreException ase) {
                        Class<?> arraysType = toArray.getClass().getComponentType();
                        if (!elemType.isAssignableFrom(arraysType)) {
                            throw new IllegalArgumentException("Cannot store " +
                                    arraysType.getName() + " in an array of " +
                                    elemType.getName(), ase);
                        }
                        throw ase;
                    }
                }
                String playlistName = SongAddFragmentArgs.fromBundle(getArguments()).getPlaylistName();
                // The combined array and the name go to the list edit screen; this branch makes no
                // view model call.
                SongAddToListEditDirections to =
                        new SongAddToListEditDirections(playlistId, (MediaBrowserCompat.MediaItem[]) result, playlistName);
                Navigation.findNavController(getView()).navigate(to);
            }
            // Returning true marks save as handled; any other item falls through to the parent.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Non-static, so bindItemView can read and change the enclosing fragment's selectedItems.
     */
    public class SongAddAdapter extends SongListFragment.SongListAdapter {
        public SongAddAdapter(Activity activity, int rowLayout) {
            super(activity, rowLayout);
        }

        @Override
        public void bindItemView(View row, MediaBrowserCompat.MediaItem item) {
            super.bindItemView(row, item);
            row.findViewById(R.id.library_item_overflow_button).setVisibility(View.GONE);
            AppCompatCheckBox checkBox = row.findViewById(R.id.library_item_checkbox);
            checkBox.setVisibility(View.VISIBLE);
            // The box ignores direct taps; a tap on the row toggles it and updates the selection
            // in the same step.
            checkBox.setClickable(false);
            // The checked state is set from the selection on every bind, so a recycled row does
            // not keep the previous item's state.
            checkBox.setChecked(selectedItems.contains(item));
            ImageView coverImage = row.findViewById(R.id.cover_image);
            coverImage.setVisibility(View.GONE);
            row.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {

                    checkBox.toggle();
                    if (checkBox.isChecked()) {
                        selectedItems.add(item);
                    } else {
                        selectedItems.remove(item);
                    }
                    Log.d("checkbox", selectedItems.stream().map(MediaFunction.MEDIA_TO_STRING).collect(Collectors.joining(", ")));
                }
            });
        }
    }
}

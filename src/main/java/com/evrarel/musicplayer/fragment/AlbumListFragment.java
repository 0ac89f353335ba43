/*
 * Shows the album library as a one-column list or a two-column grid. setItemsAdapter binds the
 * view model's shared albums live data to an AlbumAdapter and observes the album-two-columns
 * setting. On each change of that setting it rebuilds the layout manager and switches the row
 * layout. Tapping an album navigates to the detail screen with the key album_id. The lifecycle
 * overrides only log their own name and then call the base class.
 */
package com.evrarel.musicplayer.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.MediaMetadataCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;

import listener.ClickListener;
import app.media.browse.MusicViewModel;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.dialog.AlbumListDialogFragment;
import com.evrarel.musicplayer.util.MediaUtil;
import com.evrarel.musicplayer.util.ViewUtil;

// 专辑列表
public class AlbumListFragment extends ItemListFragment {

    @Override
    public void onStart() {
        Log.d("AlbumListFragment", "onStart");
        super.onStart();
    }

    /**
     * The observer is tied to getViewLifecycleOwner(), so it stops when the view is destroyed, and
     * a new one is registered each time this runs. Calling it while no view exists throws
     * IllegalStateException from getViewLifecycleOwner.
     */
    @Override
    public void setItemsAdapter(View view) {
        MusicViewModel viewModel = this.viewModel;
        Log.d("vm", "getAlbums");
        if (viewModel.albums == null) {
            viewModel.albums = viewModel.new MediaItemsLiveData(null);
        }
        itemListLiveData = viewModel.albums;
        itemsAdapter = new AlbumListFragment.AlbumAdapter(getActivity(),
                R.layout.library_item);
        MediaUtil.getPurchaseViewModel(this.getActivity())
                .getAlbumTwoColumns().observe(getViewLifecycleOwner(),
                new Observer() {
                    @Override
                    public void onChanged(Object o) {
                        // The value is cast to Boolean and unboxed, so a null value throws
                        // NullPointerException. For example, true gives a GridLayoutManager with 2
                        // spans and the vertical row layout, while false gives 1 span and the
                        // plain row layout.
                        Boolean twoColumns = (Boolean) o;
                        layoutManager = new GridLayoutManager(getContext(), twoColumns ? 2 : 1);
                        recyclerView.setLayoutManager(layoutManager);
                        ((AlbumListFragment.AlbumAdapter) itemsAdapter).layoutResId =
                                (twoColumns ? R.layout.library_item_vertical
                                        : R.layout.library_item);
                        // layoutResId is changed before the adapter is reattached, so rows created
                        // after the reattach use the chosen layout. An IllegalStateException from
                        // setAdapter is swallowed, which skips the reattach for that update.
                        try {
                            recyclerView.setAdapter(itemsAdapter);
                        } catch (IllegalStateException e) {
                            // do nothing
                        }
                    }
                });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("AlbumListFragment", "onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d("AlbumListFragment", "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        Log.d("AlbumListFragment", "onResume");
        super.onResume();
    }

    @Override
    public void onStop() {
        Log.d("AlbumListFragment", "onStop");
        super.onStop();

    }

    @Override
    public void onPause() {
        Log.d("AlbumListFragment", "onPause");
        super.onPause();

    }

    @Override
    public void onDestroyView() {
        Log.d("AlbumListFragment", "onDestroyView");
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        Log.d("AlbumListFragment", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.d("AlbumListFragment", "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
    }

    public class AlbumAdapter extends ItemListFragment.ItemAdapter {

        public AlbumAdapter(Activity context, int id) {
            super(context, id);
        }

        /**
         * Supplies the album-specific dialog to the base ItemAdapter.
         */
        @Override
        public DialogFragment createDialog() {
            return new AlbumListDialogFragment();
        }

        @Override
        public void bindItemView(View view, final MediaItem album) {
            AppCompatTextView titleTextView =
                    (AppCompatTextView) view.findViewById(R.id.text_line_1);
            titleTextView.setText(album.getDescription().getTitle());

            AppCompatTextView text2 =
                    (AppCompatTextView) view.findViewById(R.id.text_line_2);
            // The artist comes from the description's extras. A null extras bundle throws
            // NullPointerException here, while a missing artist key gives null, which leaves the
            // line empty.
            String artistName = album.getDescription().getExtras()
                    .getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
            text2.setText(artistName);

            ImageView coverImage = (ImageView) view.findViewById(R.id.cover_image);
            ViewUtil.loadCover(album.getDescription().getIconUri(), coverImage);

            view.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    // The album item is passed to the detail destination with the key album_id,
                    // the same key AddToPlaylistFragment passes to loadMediaItems for albums.
                    MediaBrowserFragmentDirections.ActionToDetailFragment action =
                            MediaBrowserFragmentDirections.toDetailFragment(album, "album_id");
                    Navigation.findNavController(v).navigate(action);
                }
            });
        }
    }
}

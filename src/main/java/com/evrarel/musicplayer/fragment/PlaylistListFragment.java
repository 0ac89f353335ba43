/*
 * Lists all playlists with the shared ItemListFragment machinery and puts a "create new playlist"
 * row as the adapter header. onCreateView sets a listener that adds that header and turns off fast
 * scrolling, then defers to the base class. setItemsAdapter points the list at the playlist
 * LiveData kept on the shared music view model and uses PlaylistAdapter for rows.
 * addCreatePlaylistItem is static and takes any ItemListFragment; when it is called from a
 * fragment other than this one, a newly created playlist also receives the currently selected
 * items.
 */
package com.evrarel.musicplayer.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.DialogFragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import app.media.browse.MusicViewModel;
import com.l4digital.fastscroll.FastScrollRecyclerView;
import listener.ClickListener;

import com.evrarel.musicplayer.MainActivity;
import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.dialog.PlaylistListDialogFragment;
import com.evrarel.musicplayer.util.MediaUtil;
import com.evrarel.musicplayer.util.ViewUtil;

public class PlaylistListFragment extends ItemListFragment {
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The listener adds the header row and, when the list supports fast scrolling, turns it
        // off.
        onViewCreatedListener = new OnViewCreatedListener() {
            @Override
            public void onViewCreated(View view, Bundle savedInstanceState) {
                addCreatePlaylistItem(view, PlaylistListFragment.this);
                if (recyclerView instanceof FastScrollRecyclerView) {
                    ((FastScrollRecyclerView) recyclerView).setFastScrollEnabled(false);
                }
            }
        };
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setItemsAdapter(View view) {
        MusicViewModel model = viewModel;
        // Created only once and kept on the view model, so later instances of this fragment reuse
        // the same playlist LiveData.
        if (model.allPlaylists == null) {
            model.allPlaylists = model.new MediaItemsLiveData(null);
        }
        itemListLiveData = model.allPlaylists;
        itemsAdapter = new PlaylistAdapter(getActivity(), R.layout.library_item);
    }
    
    public static void addCreatePlaylistItem(View view, ItemListFragment fragment) {
        // The header row is inflated against the list without being attached, so it gets list
        // layout params and the adapter places it.
        RecyclerView recyclerView = view.findViewById(R.id.list_recycler);
        View inflate = fragment.getLayoutInflater()
                               .inflate(R.layout.library_item, recyclerView, false);
        AppCompatImageButton overflowButton = inflate.findViewById(R.id.library_item_overflow_button);
        // The overflow button and second text line are hidden, leaving one title line next to a
        // plus icon.
        overflowButton.setVisibility(View.GONE);
        TextView textView = inflate.findViewById(R.id.text_line_1);
        textView.setText(R.string.create_new_playlist);
        // MATCH_PARENT makes the title fill the row height, so the vertical gravity can
        // centre it.
        textView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        textView.setGravity(Gravity.CENTER_VERTICAL);
        ((TextView) inflate.findViewById(R.id.text_line_2)).setVisibility(View.GONE);
        ((View) textView.getParent()).getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        ImageView cover = inflate.findViewById(R.id.cover_image);
        // The icon is set to 32dp in both directions, converted to pixels and truncated to int.
        cover.getLayoutParams().width = (int) MediaUtil.dpToPx(32.0F, view.getContext());
        cover.getLayoutParams().height = (int) MediaUtil.dpToPx(32.0F, view.getContext());
        cover.setImageResource(R.drawable.ic_baseline_add_24);
        inflate.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                Context context = view.getContext();
                ViewUtil.InputDialogFragment inputDialogFragment =
                        new ViewUtil.InputDialogFragment(context,
                                                context.getString(R.string.create_new_playlist),
                                                context.getString(R.string.my_playlist),
                                                new ViewUtil.InputDialogFragment.InputCallback() {
                                                    
                                                    // Runs with the entered name. Creation failures
                                                    // surface as PlaylistCreateException and become a
                                                    // toast naming the playlist.
                                                    @Override
                                                    public void onInput(String inputText) {
                                                        try {
                                                            // The cast requires the row's context to be
                                                            // MainActivity.
                                                            MainActivity mainActivity = (MainActivity) context;
                                                            MediaBrowserCompat.MediaItem newPlaylist = MediaUtil.getPurchaseViewModel(mainActivity).createPlaylist(mainActivity,
                                                                                                                                                 inputText);
                                                            // From the playlist list itself, the new playlist is
                                                            // only created. From any other list, the selected
                                                            // items are added to it straight away.
                                                            if (!(fragment instanceof PlaylistListFragment)) {
                                                                AddToPlaylistFragment.addSelectedItemsToPlaylist(mainActivity,
                                                                                                                 newPlaylist);
                                                            }
            
                                                        } catch (MusicViewModel.PlaylistCreateException ex) {
                                                            Log.e("createplaylist", "", ex);
                                                            Toast.makeText(context,
                                                                           context.getString(
                                                                                   R.string.modify_playlist_fail,
                                                                                   inputText),
                                                                           Toast.LENGTH_SHORT).show();
                                                        }
                                                    }

                                                    // Cancelling the dialog does nothing.
                                                    @Override
                                                    public void onCancel() {}
                                                });
                inputDialogFragment.show(fragment.getParentFragmentManager(),
                                                                                                            "newPlaylist");
            }
        });
        // The fragment's items adapter must already exist, and the inflated row's root must be a
        // LinearLayoutCompat for this cast.
        fragment.itemsAdapter.header = (LinearLayoutCompat) inflate;
    }
    
    /**
     * Binds playlist rows and supplies PlaylistListDialogFragment as the dialog returned by
     * createDialog.
     */
    public static class PlaylistAdapter extends ItemAdapter {
    
        public PlaylistAdapter(Activity activity, @LayoutRes int listItemResId) {
            super(activity, listItemResId);
        }
    
        @Override
        public DialogFragment createDialog() {
            return new PlaylistListDialogFragment();
        }
    
        @Override
        public void bindItemView(View view, final MediaBrowserCompat.MediaItem mediaItem) {
            ((TextView) view.findViewById(R.id.text_line_1)).setText(mediaItem.getDescription().getTitle());
            TextView textView = view.findViewById(R.id.text_line_2);
            // Each playlist item must carry extras with a track count. The count n serves both to
            // pick the plural form and as the format argument, so n = 1 selects the singular
            // string, showing 1.
            int n = mediaItem.getDescription().getExtras().getInt(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS);
            textView.setText(activity.getResources().getQuantityString(R.plurals.number_of_track, n, n));
            ViewUtil.showCoverArt(view, mediaItem);
            view.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View view) {
                    // Opens the detail screen with this playlist item and the "playlist_id"
                    // argument.
                    Navigation.findNavController(view).navigate(
                            MediaBrowserFragmentDirections.toDetailFragment(mediaItem, "playlist_id"));

                }
            });
        }
    }
}

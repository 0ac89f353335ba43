/*
 * Lets the user pick a playlist and adds songs to it. setItemsAdapter binds the view model's
 * shared allPlaylists live data to a picker adapter whose rows drop their extra controls. Tapping
 * a row calls onClickHandler, which runs the static addSelectedItemsToPlaylist and then dismisses
 * the parent dialog. Which songs are added depends on PlayerViewModel.currentMediaItem: when it is
 * null the player queue is added. Otherwise its description string selects one song, an album,
 * artist, genre or folder, or, when that string is null, the now-playing song.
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
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import listener.ClickListener;
import app.media.browse.MusicViewModel;
import app.media.browse.PlayerViewModel;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.util.MediaUtil;

import java.util.ArrayList;
import java.util.List;

@Keep
public class AddToPlaylistFragment extends ItemListFragment {
    /**
     * 要添加到歌单的歌曲列表
     */
    public ArrayList<MediaItem> selectedItems;

    /**
     * The target id is the playlist's media id parsed as a long, so a non-numeric id throws
     * NumberFormatException before anything is added. ViewModelProvider is scoped to the activity,
     * so currentMediaItem and queue come from the one PlayerViewModel instance that all fragments
     * of that activity share.
     */
    public static void addSelectedItemsToPlaylist(FragmentActivity context, MediaItem playlist) {
        MediaItem playingItem = new ViewModelProvider(context).get(PlayerViewModel.class).currentMediaItem;
        long targetPlaylistId = Long.parseLong(playlist.getDescription().getMediaId());
        MusicViewModel vm = MediaUtil.getPurchaseViewModel(context);
        List<MediaItem> songsToAdd;
        // With no current item the whole player queue is the source and is passed on as is, so an
        // empty queue reaches addSongsToPlaylist with zero songs. Each title is logged first, and
        // a queue item with a null title throws NullPointerException in the log call.
        if (playingItem == null) {
            songsToAdd =
                    new ViewModelProvider(context).get(PlayerViewModel.class).queue;
            songsToAdd.forEach(i -> Log.d("addSelectedItemsToPlaylist", " " + i.getDescription().getTitle().toString()));
            vm.addSongsToPlaylist(context, targetPlaylistId, songsToAdd);
        } else {
            // The description text works as a type tag that is compared exactly. Any other string,
            // including a different letter case, matches no branch and adds nothing, but the toast
            // below is still shown.
            if (playingItem.getDescription().getDescription() != null) {
                // 要添加到歌单的是某首歌曲、某张专辑、某位歌手、某个流派或某个文件夹下的全部歌曲
                switch (playingItem.getDescription().getDescription().toString()) {
                    // A single song is appended by its numeric media id, and refreshPlaylists is
                    // called right after it.
                    case "SONG":
                        // 要添加到歌单的是某首歌曲
                        long songId = Long.parseLong(playingItem.getDescription().getMediaId());
                        vm.appendSongToPlaylist(context, targetPlaylistId, songId);
                        vm.refreshPlaylists();
                        break;
                    case "ALBUM":
                        // 要添加到歌单的是某张专辑
                        songsToAdd = (List) vm.loadMediaItems(context, playingItem, "album_id").getValue();
                        vm.addSongsToPlaylist(context, targetPlaylistId, songsToAdd);
                        break;
                    case "ARTIST":
                        // 要添加到歌单的是某位歌手
                        songsToAdd = (List) vm.loadMediaItems(context, playingItem, "artist_id").getValue();
                        vm.addSongsToPlaylist(context, targetPlaylistId, songsToAdd);
                        break;
                    case "GENRE":
                        // 要添加到歌单的是某个流派
                        songsToAdd = (List) vm.loadMediaItems(context, playingItem, "genre_id").getValue();
                        vm.addSongsToPlaylist(context, targetPlaylistId, songsToAdd);
                        break;
                    case "FOLDER":
                        // 要添加到歌单的是某个文件夹
                        songsToAdd = (List) vm.loadMediaItems(context, playingItem, "FOLDER").getValue();
                        vm.addSongsToPlaylist(context, targetPlaylistId, songsToAdd);
                        break;
                }
            } else {
                // 要添加到歌单的是正在播放的歌曲
                MediaMetadataCompat metadata = (MediaMetadataCompat) vm.getNowPlayingMetadata().getValue();
                long songId =
                        Long.parseLong(metadata.getDescription().getMediaId());
                vm.appendSongToPlaylist(context, targetPlaylistId, songId);
                vm.refreshPlaylists();
            }
        }
        // The added_to_playlist string is formatted with the playlist title as its argument. It is
        // reached after any branch that returns normally.
        Toast.makeText(context, context.getString(R.string.added_to_playlist,
                playlist.getDescription().getTitle()), Toast.LENGTH_SHORT).show();
    }

    /**
     * Each call starts a new empty selectedItems. The allPlaylists live data is created only when
     * it is absent, so every fragment reading viewModel.allPlaylists keeps the same instance.
     */
    @Override
    public void setItemsAdapter(View v) {
        selectedItems = new ArrayList<>();
        MusicViewModel viewModel = this.viewModel;
        if (viewModel.allPlaylists == null) {
            viewModel.allPlaylists = viewModel.new MediaItemsLiveData(null);
        }
        itemListLiveData = viewModel.allPlaylists;
        itemsAdapter = new AddToPlaylistFragment.PlaylistPickerAdapter(getActivity(), R.layout.library_item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The create-playlist entry from PlaylistListFragment is added after the base view setup
        // has run.
        PlaylistListFragment.addCreatePlaylistItem(view, this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getPersistentView(inflater, container, savedInstanceState, R.layout.listview);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * getActivity() is null once the fragment is detached. The parent fragment must be a
     * DialogFragment, or the cast throws ClassCastException after the songs have already been
     * added.
     */
    private void onClickHandler(MediaItem playlist) {
        FragmentActivity context = this.getActivity();
        AddToPlaylistFragment.addSelectedItemsToPlaylist(context, playlist);
        ((DialogFragment) this.getParentFragment()).dismiss();

    }

    public class PlaylistPickerAdapter extends PlaylistListFragment.PlaylistAdapter {
        public PlaylistPickerAdapter(Activity context, int id) {
            super(context, id);
        }

        @Override
        public void bindItemView(View view, MediaItem playlist) {
            // The parent binding runs first and fills the row. The overflow button, third text
            // line and cover are then hidden, and setOnClickListener replaces any click listener
            // the parent set with one that adds to this playlist.
            super.bindItemView(view, playlist);
            ((AppCompatImageButton) view.findViewById(R.id.library_item_overflow_button)).setVisibility(View.GONE);
            ((AppCompatTextView) view.findViewById(R.id.text_line_3)).setVisibility(View.GONE);
            ((ImageView) view.findViewById(R.id.cover_image)).setVisibility(View.GONE);
            view.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    onClickHandler(playlist);
                }
            });
        }
    }
}

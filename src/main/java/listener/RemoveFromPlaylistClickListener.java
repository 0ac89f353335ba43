/*
 * On click, deletes one member row from a MediaStore playlist, then rebuilds the view model's
 * playlists and its detail list so they no longer hold that row, and closes the pop-up.
 */
package listener;

import android.provider.MediaStore;
import android.view.View;

import com.evrarel.musicplayer.fragment.dialog.PopUpBaseDialogFragment;
import com.evrarel.musicplayer.util.MediaUtil;

import app.media.browse.MusicViewModel;

/**
 * "Remove from playlist" entry: deletes the member row from the playlist, then reloads the
 * playlists and the open detail screen's list, and closes the pop-up.
 */
public class RemoveFromPlaylistClickListener extends ClickListener {
    public final PopUpBaseDialogFragment fragment;
    public final long playlistId;
    public final int memberId;

    public RemoveFromPlaylistClickListener(PopUpBaseDialogFragment fragment, long playlistId, int memberId) {
        this.fragment = fragment;
        this.playlistId = playlistId;
        this.memberId = memberId;
    }

    @Override
    public void onClicked(View v) {
        MusicViewModel viewModel = MediaUtil.getPurchaseViewModel(fragment.requireActivity());
        // The row is matched by the members table's _ID inside this playlist's members URI on the
        // external volume, so memberId is the member row id. The delete must come before the
        // reload below, or the reload would still return the row.
        viewModel.appContext.getContentResolver().delete(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                MediaStore.Audio.Playlists.Members._ID + "=?", new String[]{String.valueOf(memberId)});
        viewModel.refreshPlaylists();
        // The detail list is reloaded with the same lastItem and lastKey that opened it. The
        // search keyword is then applied again, so the visible filter survives the reload.
        viewModel.detailItems.items = viewModel.loadMediaItems(viewModel.appContext, viewModel.lastItem, viewModel.lastKey).items;
        viewModel.detailItems.applySearchFilter(viewModel.searchKeyword);
        fragment.dismiss();
    }
}

package popup;

import android.view.View;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.dialog.FillWidthDialogFragment;
import com.evrarel.musicplayer.fragment.dialog.PopUpBaseDialogFragment;

import listener.ClickListener;

/**
 * "Add to playlist" entry of the pop-up menu: closes the menu and opens the playlist picker for
 * the item the player view model holds.
 */
public class AddToPlaylistClickListener extends ClickListener {
    public final PopUpBaseDialogFragment fragment;

    public AddToPlaylistClickListener(PopUpBaseDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClicked(View v) {
        new FillWidthDialogFragment(R.layout.add_to_playlist).show(fragment.getParentFragmentManager(), "addToPlaylist");
        fragment.dismiss();
    }
}

package popup;

import android.support.v4.media.MediaBrowserCompat;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.evrarel.musicplayer.util.MediaUtil;

import java.util.HashSet;

import app.media.browse.PlayerViewModel;
import listener.ClickListener;

/**
 * "Edit queue" entry of a queue row's pop-up: closes the pop-up and puts the queue in edit mode
 * with this row selected.
 */
public class EditQueueClickListener extends ClickListener {
    public final DialogFragment fragment;
    public final MediaBrowserCompat.MediaItem item;

    public EditQueueClickListener(DialogFragment fragment, MediaBrowserCompat.MediaItem item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClicked(View v) {
        PlayerViewModel viewModel = MediaUtil.getPlayerViewModel(fragment.requireActivity());
        HashSet<String> selected = viewModel.getSelectedKeys().getValue();
        selected.add(item.getDescription().getMediaUri().toString());
        viewModel.setSelectedKeys(selected);
        viewModel.setEnabled(true);
        fragment.dismiss();
    }
}

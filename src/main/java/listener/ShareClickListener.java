package listener;

import android.support.v4.media.MediaBrowserCompat;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import app.spline.AppUtils;

/**
 * "Share" entry for one song: hands the file to the system share sheet and closes the pop-up.
 */
public class ShareClickListener extends ClickListener {
    public final DialogFragment fragment;
    public final MediaBrowserCompat.MediaItem item;

    public ShareClickListener(DialogFragment fragment, MediaBrowserCompat.MediaItem item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClicked(View v) {
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        items.add(item);
        AppUtils.shareAudioFiles(fragment.requireContext(), items);
        fragment.dismiss();
    }
}

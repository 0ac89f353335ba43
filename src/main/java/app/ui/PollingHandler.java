/*
 * Drives periodic progress bar updates on the playing screen. pollRunnable reads now-playing
 * metadata and playback state and refreshes the progress bar when a media controller exists. It
 * then reposts itself on the fragment's callbackHandler every pollInterval milliseconds. Messages
 * handled here start or stop that loop.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;

import com.evrarel.musicplayer.fragment.PlayingFragment;
import com.evrarel.musicplayer.util.MediaUtil;

public class PollingHandler extends Handler {

    public final PlayingFragment fragment;
    /**
     * Delay in milliseconds between polls, so 100 gives about ten updates per second.
     */
    public long pollInterval = 100;

    public Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            MediaMetadataCompat mediaMetadataCompat = (MediaMetadataCompat) MediaUtil.getPurchaseViewModel(fragment.requireActivity()).getNowPlayingMetadata().getValue();
            MediaControllerCompat controller = MediaControllerCompat.getMediaController(fragment.getActivity());
            if (controller != null) {
                View view = fragment.getView();
                fragment.updateProgressBar(view, mediaMetadataCompat, controller.getPlaybackState());
            }
            // Reposting happens even without a controller, so polling continues until a stop
            // message removes the runnable.
            fragment.callbackHandler.postDelayed(this, pollInterval);
        }
    };

    public PollingHandler(PlayingFragment fragment, Looper logicLooper) {
        super(logicLooper);
        this.fragment = fragment;
    }

    public void handleMessage(Message m) {
        // Codes 1 and 2 stop polling, 3 restarts it, and any other code is ignored.
        switch (m.what) {
            case 1:
            case 2:
                fragment.callbackHandler.removeCallbacks(pollRunnable);
                break;
            case 3:
                // Removing before posting means repeated code 3 messages do not queue duplicate
                // runs of the loop.
                fragment.callbackHandler.removeCallbacks(pollRunnable);
                fragment.callbackHandler.postDelayed(pollRunnable, pollInterval);
                break;
        }
    }

}

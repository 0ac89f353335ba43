package app.ui;

import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.view.View;

import com.evrarel.musicplayer.MainActivity;
import com.evrarel.musicplayer.fragment.SongListFragment;
import com.evrarel.musicplayer.model.PlayQueue;
import com.evrarel.musicplayer.util.MediaUtil;

import app.media.browse.MusicViewModel;
import listener.ClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Listener that handles "Play All" actions for the song list.
 *
 * <p>This class is responsible for:
 * <ul>
 *   <li>Populating the playback queue with all available songs.</li>
 *   <li>Adding songs at random positions of the queue.</li>
 *   <li>Passing the updated play queue to the activity.</li>
 *   <li>Resuming playback after queue setup.</li>
 * </ul>
 */
public class PlayAllClickListener extends ClickListener {

    /**
     * The owning {@link SongListFragment} that displays the song list.
     */
    public final SongListFragment fragment;

    /**
     * Constructs a new {@link PlayAllClickListener}.
     *
     * @param fragment the {@link SongListFragment} to associate with this listener
     */
    public PlayAllClickListener(SongListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Called when the "Play All" action is triggered.
     *
     * <p>This will:
     * <ol>
     *   <li>Obtain the current playlist and play queue from the ViewModel.</li>
     *   <li>Randomly insert songs into the queue, using the current media URI as a reference.</li>
     *   <li>Pass the updated queue to the activity.</li>
     *   <li>Resume playback.</li>
     * </ol>
     *
     * @param view the view that triggered the click event
     */
    @Override
    public void onClicked(final View view) {
        MusicViewModel viewModel = MediaUtil.getPurchaseViewModel(fragment.requireActivity());
        // The playlist and the queue are each read once, at click time.
        List<MediaItem> playlist = viewModel.getPlaylists().getValue();
        PlayQueue playQueue = viewModel.getPlayQueue().getValue();


        // A null playlist sends nothing and does not resume playback. An empty list still sends
        // the queue unchanged and resumes.
        if (playlist != null) {
            // Copy the current playlist to avoid concurrent modification
            for (MediaItem songItem : new ArrayList<>(playlist)) {
                // The current media URI is read again for every song, so each addRandom call uses
                // the value current at that moment as its reference.
                String mediaKey = viewModel.getCurrentMediaUri();
                playQueue.addRandom(songItem, mediaKey);
            }

            ((MainActivity) fragment.getActivity()).sendPlayQueue(playQueue);
            ((MainActivity) fragment.getActivity()).resumeMusic();
        }
    }
}

/*
 * Rebuilds the title bar text on each PlayQueue change. It joins the title, the track count and
 * the total duration with bullet separators.
 */
package app.ui;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.PlayQueueFragment;
import com.evrarel.musicplayer.model.PlayQueue;
import com.evrarel.musicplayer.util.MediaUtil;

public class PlayQueueTitleListener implements androidx.lifecycle.Observer {

    public final PlayQueueFragment fragment;

    public PlayQueueTitleListener(PlayQueueFragment playQueueFragment) {
        fragment = playQueueFragment;
    }

    @Override
    public void onChanged(Object value) {
        PlayQueue items = (PlayQueue) value;
        try {
            // items.size() is passed twice: once to choose the plural form and once as its format
            // argument. For example, durations of 1000, 2000 and 500.7 sum from 0.0 to 3500.7,
            // which the long cast truncates to 3500. An empty queue gives 0 tracks and 0.
            fragment.titleBar.setText(
                    fragment.getString(R.string.play_queue) +
                            " \u2022 " +
                            fragment.getResources().getQuantityString(
                                    R.plurals.number_of_track,
                                    items.size(),
                                    items.size()
                            ) +
                            " \u2022 " +
                            MediaUtil.formatDuration(
                                    (long) items.mediaItemStream()
                                            .map(MediaFunction.DURATION)
                                            .reduce(0.0, (a, b) -> a + b).doubleValue()
                            )
            );
        } catch (Exception e) {
            // If an error occurs, log the error and set the default title
            e.printStackTrace();
            // Reached on any exception, including a null PlayQueue, whose size() call throws
            // NullPointerException. The bar then shows only the title.
            fragment.titleBar.setText(fragment.getString(R.string.play_queue));
        }
    }
}

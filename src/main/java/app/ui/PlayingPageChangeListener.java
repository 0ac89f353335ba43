/*
 * Turns page swipes in the cover pager into playback changes. onPageSelected only records the
 * position, and onPageScrollStateChanged acts once the pager is idle, and only if a drag started
 * the move. After a drag, a collapsed card calls updateAlbumPager with the now-playing metadata,
 * while an expanded card plays the queue item at the new position.
 */
package app.ui;

import android.support.v4.media.MediaMetadataCompat;
import android.util.Log;

import androidx.viewpager2.widget.ViewPager2;

import app.media.browse.MusicViewModel;
import app.spline.AppUtils;

import com.evrarel.musicplayer.MainActivity;
import com.evrarel.musicplayer.fragment.PlayingFragment;
import com.evrarel.musicplayer.model.PlayQueue;
import com.evrarel.musicplayer.util.MediaUtil;

public class PlayingPageChangeListener extends ViewPager2.OnPageChangeCallback {
    public final PlayingFragment fragment;
    public final MusicViewModel viewModel;

    /**
     * Last selected pager position, or -1 once handled; as an int field it starts at 0.
     */
    public int pendingPosition;
    /**
     * Set when a drag begins and cleared once the pager settles, so selections made without a drag
     * never reach playback.
     */
    public boolean userDragging;

    public PlayingPageChangeListener(PlayingFragment fragment, MusicViewModel viewModel) {
        this.fragment = fragment;
        this.viewModel = viewModel;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The selected page is only acted on once the pager has settled.
        if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
            userDragging = true;
        } else if (state == ViewPager2.SCROLL_STATE_IDLE && pendingPosition >= 0) {
            // The raw pager position, which can run far past the queue length, is mapped to a
            // queue index first.
            int position = PlayingFragment.toQueuePosition(fragment, pendingPosition, viewModel);
            Log.d("onPageSelected", "" + position + userDragging);
            if (userDragging) {
                if (!fragment.playingCard.isExpanded()) {
                    Log.d("updateAlbumPager", "from onPageSelected");
                    PlayingFragment.updateAlbumPager(fragment,
                            (MediaMetadataCompat) MediaUtil.getPurchaseViewModel(fragment.getActivity())
                                    .getNowPlayingMetadata().getValue());
                } else {
                    ((MainActivity) fragment.getActivity()).playUri(
                            ((PlayQueue) viewModel.getPlayQueue().getValue())
                                    .get(position, AppUtils.isPlaybackFlagSet(fragment.getContext()))
                                    .getDescription().getMediaUri());
                }
                userDragging = false;
            }
            // Cleared even when no drag happened, so a later idle state does not act on the same
            // selection again.
            pendingPosition = -1;
        } else if (state == ViewPager2.SCROLL_STATE_IDLE) {
            // Idle with nothing pending still clears the drag flag, as when a drag ends on the
            // page it started from.
            userDragging = false;
        }
    }

    @Override
    public void onPageSelected(int position) {
        pendingPosition = position;
    }
}

/*
 * Supplies cover-art pages to a ViewPager2 on the playing screen. The page count is the queue size
 * when no playback service is reported, and Integer.MAX_VALUE for a non-empty queue otherwise,
 * giving a very large range of positions. createFragment maps each pager position to a queue index
 * through PlayingFragment.toQueuePosition and builds a CoverImageFragment for that item, all pages
 * sharing one touch listener.
 */
package app.ui;

import android.support.v4.media.MediaBrowserCompat;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.media.browse.MusicViewModel;
import app.spline.AppUtils;

import com.evrarel.musicplayer.fragment.CoverImageFragment;
import com.evrarel.musicplayer.fragment.PlayingFragment;
import com.evrarel.musicplayer.model.PlayQueue;

public class CoverPagerAdapter extends FragmentStateAdapter {
    public final PlayingFragment fragment;
    public final MusicViewModel viewModel;
    /**
     * Shared by every page: touches go to handleCardTouch only while the card is not locked, and
     * are reported as unhandled when it is.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return !fragment.playingCard.isLocked && PlayingFragment.handleCardTouch(fragment, motionEvent);
        }
    };

    public CoverPagerAdapter(PlayingFragment fragment, Fragment parent, MusicViewModel viewModel) {
        super(parent);
        this.fragment = fragment;
        this.viewModel = viewModel;
    }

    @Override
    public int getItemCount() {
        try {
            // Example: with the service present, 3 queued items give Integer.MAX_VALUE and 0 items
            // give 0; without the service, 3 items give 3.
            return !AppUtils.hasPlaybackService(fragment.getContext())
                    ? ((PlayQueue) viewModel.getPlayQueue().getValue()).size()
                    : ((PlayQueue) viewModel.getPlayQueue().getValue()).size() != 0 ? Integer.MAX_VALUE : 0;
        } catch (NullPointerException e) {
            // A missing queue value or context surfaces as NullPointerException and is treated as
            // an empty pager.
            return 0;
        }
    }

    @Override
    public Fragment createFragment(int position) {
        try {
            // Pager positions can exceed the queue size, so they pass through toQueuePosition
            // first.
            position = PlayingFragment.toQueuePosition(fragment, position, viewModel);
            MediaBrowserCompat.MediaItem item = ((PlayQueue) viewModel.getPlayQueue().getValue())
                    .get(position, AppUtils.isPlaybackFlagSet(fragment.getContext()));
            CoverImageFragment coverFragment = new CoverImageFragment();
            coverFragment.mediaItem = item;
            coverFragment.onTouchListener = touchListener;
            return coverFragment;
        } catch (NullPointerException e) {
            // A missing queue or item yields null in place of a fragment.
            return null;
        }
    }
}

/*
 * Keeps the playing screen's page indicator in step with the pager and, when the first page is
 * selected, asks the queue fragment to scroll to the item that is playing.
 */
package app.ui;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.rd.PageIndicatorView;
import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.PlayQueueFragment;
import com.evrarel.musicplayer.fragment.PlayingFragment;

public class PlayQueuePageChangeListener extends ViewPager2.OnPageChangeCallback {
	public final PlayingFragment fragment;
	public final View indicatorView;
	
	public PlayQueuePageChangeListener(PlayingFragment playingFragment, View view) {
		fragment = playingFragment;
		indicatorView = view;
	}
	
	@Override
	public void onPageSelected(int position) {
		PageIndicatorView indicator = indicatorView.findViewById(R.id.playing_layout_pageIndicator);
		indicator.setSelection(position);
		if(position == 0) {
			// Looked up by tag in the child fragment manager; if no fragment with that tag exists
			// yet, the scroll is skipped.
			final PlayQueueFragment playQueueFragment = (PlayQueueFragment) fragment.getChildFragmentManager().findFragmentByTag("f90000");
			if(playQueueFragment != null)
				playQueueFragment.scrollToPlayingItem();
		}
	}
}

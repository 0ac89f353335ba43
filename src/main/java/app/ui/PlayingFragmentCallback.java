package app.ui;

import android.view.MenuItem;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.PlayingFragment;

import app.spline.AppUtils;

/**
 * Bottom navigation: shows the chosen page of the main pager (0 media library, 1 DSP) and keeps it
 * in "bottom_navigation_current_pos", which onViewCreated reads on the next start.
 */
public class PlayingFragmentCallback implements com.google.android.material.navigation.NavigationBarView.OnItemSelectedListener {

    public final PlayingFragment fragment;

    public PlayingFragmentCallback(PlayingFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int page = item.getItemId() == R.id.dsp ? 1 : 0;
        fragment.mainPager.setCurrentItem(page, false);
        AppUtils.putInt(fragment.requireContext(), "bottom_navigation_current_pos", page);
        return true;
    }
}

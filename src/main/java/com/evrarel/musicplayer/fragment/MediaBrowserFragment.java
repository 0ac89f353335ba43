/*
 * Builds the tabbed media library screen: a ViewPager2 with six pages (playlists, albums, songs,
 * artists, genres, folders) linked to a TabLayout by TabLayoutMediator. The selected tab index is
 * saved under "MEDIA_BROWSER_TAB_POSITION" each time a tab is selected or reselected, and restored
 * when the view is created. A menu item flips the view model's album two-column flag and saves it,
 * and the item's icon follows that LiveData. The tab indicator takes a darkened album color, and
 * onResume sets the player view model's position to media_library.
 */
package com.evrarel.musicplayer.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.util.MediaUtil;
import com.evrarel.musicplayer.util.ViewUtil;
import com.evrarel.musicplayer.util.HeightSetter;

import java.util.ArrayList;

import app.spline.AppUtils;
import app.media.browse.MusicViewModel;
import app.media.browse.PlayerViewModel;

public class MediaBrowserFragment extends SearchableFragment {
    public ViewPager2 viewPager;
    public PagerAdapter pagerAdapter;
    public static final int initialTabIndex = 0;
    public TabLayout tabLayout;
    public MenuItem switchDisplayItem;
    public ArrayList<CharSequence> tabTitles;
    /**
     * Creates the list on first use; titles are indexed by page position, so the order of adds
     * must match createFragment.
     */
    public void addTabTitle(String title) {
        if (tabTitles == null)
            tabTitles = new ArrayList<>();
        tabTitles.add(title);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Log.d("MediaBrowserFragment", "onCreateOptionsMenu " + switchDisplayItem);
        // Until this runs, switchDisplayItem is null, and onOptionsItemSelected compares against
        // its ID.
        switchDisplayItem = menu.findItem(R.id.switch_display_grid);
        com.evrarel.musicplayer.util.MediaUtil.getPurchaseViewModel(getActivity()).getAlbumTwoColumns().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean o) {
                // Shows the list icon when two columns are on and the grid icon when they are off.
                switchDisplayItem.setIcon(o ? R.drawable.ic_baseline_view_list_24 :
                        R.drawable.ic_baseline_view_module_24);
            }
        });
        // Relies on tabLayout from onViewCreated. Selecting the already-selected tab dispatches
        // onTabReselected, which saves the position again.
        tabLayout.selectTab(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()));
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order here gives tab 0 playlist through tab 5 folder, matching the pages in
        // createFragment.
        addTabTitle(getString(R.string.playlist));
        addTabTitle(getString(R.string.album));
        addTabTitle(getString(R.string.song));
        addTabTitle(getString(R.string.artist));
        addTabTitle(getString(R.string.genre));
        addTabTitle(getString(R.string.folder));
        Log.i("fragment sequence", "MediaBrowserFragment");
        return inflater.inflate(R.layout.media_browser, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == switchDisplayItem.getItemId()) {
            MusicViewModel viewModel = com.evrarel.musicplayer.util.MediaUtil.getPurchaseViewModel(getActivity());
            // Creates the flag as FALSE when missing, so the first toggle turns two columns on.
            if (viewModel.albumTwoColumns == null) {
                (viewModel.albumTwoColumns = new MutableLiveData<>()).setValue(Boolean.FALSE);
            }
            // The flipped value is stored in preferences under "album_two_columns", then set on
            // the LiveData, whose observer swaps the menu icon.
            boolean twoColumns = !viewModel.albumTwoColumns.getValue().booleanValue();
            AppUtils.putBoolean(viewModel.appContext, "album_two_columns", twoColumns);

            viewModel.albumTwoColumns.setValue(twoColumns);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        PlayerViewModel playerViewModel = MediaUtil.getPlayerViewModel(requireActivity());
        // Creates the LiveData when missing so setValue below has a target.
        if (playerViewModel.position == null) {
            playerViewModel.position = new MutableLiveData<>();
        }
        playerViewModel.position.setValue(R.id.media_library);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        int zero = com.evrarel.musicplayer.util.MediaUtil.ZERO;
        ViewUtil.applyTopInset(view.findViewById(R.id.status_bar), new HeightSetter());
        MediaUtil.setupNavigation(view, this, R.id.nav_host_fragment, false);
        Log.d("MediaBrowserFragment", "onViewCreated " + viewPager);
        pagerAdapter = new PagerAdapter(this);
        viewPager = view.findViewById(R.id.media_browser_pager);
        // With a limit of 5 on each side and only six pages, every page's fragment stays alive
        // whichever tab is shown.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(pagerAdapter);
        Log.d("MediaBrowserFragment", "get " +
                AppUtils.getInt2(getContext().getApplicationContext(), "MEDIA_BROWSER_TAB_POSITION"));
        // The adapter is set first because ViewPager2 ignores setCurrentItem without one. The
        // mediator attached next then selects the tab for this restored page.
        viewPager.setCurrentItem(AppUtils.getInt2(getContext().getApplicationContext(), "MEDIA_BROWSER_TAB_POSITION"));
        tabLayout = view.findViewById(R.id.media_browser_tab);
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                // Uses the title at the same index as the page, e.g. position 1 gets the album
                // title.
                tab.setText(tabTitles.get(position));
            }
        }).attach();
        com.evrarel.musicplayer.util.MediaUtil.getPurchaseViewModel(getActivity()).getAlbumColor().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // The indicator uses a darkened version of the album color each time that color
                // changes.
                int t = com.evrarel.musicplayer.util.MediaUtil.darkenColor(integer);
                tabLayout.setSelectedTabIndicatorColor(t);
            }
        });
        TabLayout.OnTabSelectedListener tabLayoutListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selection and reselection both store the index, so the next onViewCreated
                // reopens this tab.
                saveTabPosition(tab.getPosition());
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                saveTabPosition(tab.getPosition());
            }
            private void saveTabPosition(int position) {
                AppUtils.putInt(getContext().getApplicationContext(),
                        "MEDIA_BROWSER_TAB_POSITION", position);
                Log.d("MediaBrowserFragment", "save " +
                        AppUtils.getInt2(getContext().getApplicationContext(), "MEDIA_BROWSER_TAB_POSITION"));
            }
        };
        tabLayout.addOnTabSelectedListener(tabLayoutListener);
    }

    public class PagerAdapter extends FragmentStateAdapter {
        /**
         * Six pages, one for each title added in onCreateView.
         */
        public int pageCount = 6;

        public PagerAdapter(Fragment fragment) {
            super(fragment);
            Log.d("MediaBrowserFragment", "MediaBrowserPagerAdapter init");
        }

        @Override
        public int getItemCount() {
            return pageCount;
        }

        @Override
        public Fragment createFragment(int position) {
            Fragment fragment;
            if(position == 2)
                fragment = new SongListFragment();
            else if(position == 1)
                fragment = new AlbumListFragment();
            else if(position == 3)
                fragment = new ArtistListFragment();
            else if(position == 4)
                fragment = new GenreListFragment();
            else if(position == 0)
                fragment = new PlaylistListFragment();
            else if(position == 5)
                fragment = new FolderFragment();
            else {
                fragment = new DemoObjectFragment();
                Bundle args = new Bundle();
                args.putInt("object", position + 1);
                fragment.setArguments(args);
            }
            return fragment;
        }
    }

    /**
     * Only inflates the media_browser_wrapper layout; onViewCreated adds nothing beyond the base
     * call.
     */
    public static class MediaBrowserWrapperFragment extends Fragment {
        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.media_browser_wrapper, container, false);
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);


        }
    }
}

/*
 * Base fragment that, once its view exists, looks up the playing-layout wrapper in the hosting
 * activity and caches its pager, tab bar, title bar and editor toolbar for subclasses to use.
 */
package com.evrarel.musicplayer.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.view.MyLinearLayoutCompat;

public abstract class EditBarFragment extends Fragment {
    public MyLinearLayoutCompat playingLayout;
    public Toolbar editorBar;
    public TextView titleBar;
    public TabLayout tabLayout;
    public ViewPager2 pager;
    public androidx.activity.OnBackPressedCallback playingController;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These views come from the activity's layout, not from this fragment's view, so the
        // activity must contain the wrapper with all four children.
        playingLayout = getActivity().findViewById(R.id.playing_layout_pager_wrapper);
        pager = playingLayout.findViewById(R.id.playing_layout_pager);
        tabLayout = playingLayout.findViewById(R.id.playing_layout_tab);
        titleBar = playingLayout.findViewById(R.id.playing_layout_title_bar);
        editorBar = playingLayout.findViewById(R.id.playing_layout_editor_bar);
    }
}

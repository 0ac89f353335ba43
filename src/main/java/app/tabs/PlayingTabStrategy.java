package app.tabs;

import androidx.annotation.NonNull;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.PlayingFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Labels the tabs of the queue sheet: page 0 is the play queue, page 1 the DSP page, whose tab
 * the fragment keeps for its on/off title.
 */
public class PlayingTabStrategy implements TabLayoutMediator.TabConfigurationStrategy {
    public final PlayingFragment fragment;

    public PlayingTabStrategy(PlayingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
        if (position == 1) {
            fragment.dspTab = tab;
            tab.setText(R.string.dsp);
        } else {
            tab.setText(R.string.play_queue);
        }
    }
}

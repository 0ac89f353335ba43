package app.ui;

import androidx.preference.Preference;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.SettingsFragment;

public class GlobalEqNavListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public GlobalEqNavListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        y3.a_2 action = new y3.a_2(R.id.action_settingsFragment_to_globalEqAppListFragment);
        // requireView throws if the fragment has no view; returning true marks the click handled.
        y3.a0_2.b(fragment.requireView()).n(action);
        return true;
    }
}

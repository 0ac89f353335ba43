/*
 * On click, navigates from the settings screen along the action to the global EQ app list using
 * the NavController found from the fragment's view, and returns true to mark the click handled;
 * requireView throws if the fragment has no view at that moment.
 */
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
        androidx.navigation.ActionOnlyNavDirections action = new androidx.navigation.ActionOnlyNavDirections(R.id.action_settingsFragment_to_globalEqAppListFragment);
        androidx.navigation.Navigation.findNavController(fragment.requireView()).navigate(action);
        return true;
    }
}

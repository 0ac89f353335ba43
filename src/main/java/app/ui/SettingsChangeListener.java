package app.ui;

import androidx.preference.Preference;

import com.evrarel.musicplayer.MainActivity;
import com.evrarel.musicplayer.fragment.SettingsFragment;

// Settings changed
public class SettingsChangeListener implements Preference.OnPreferenceChangeListener {

    public final SettingsFragment fragment;

    public SettingsChangeListener(SettingsFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        MainActivity activity = (MainActivity) fragment.requireActivity();
        activity.loadAppData();
        return true;
    }

}

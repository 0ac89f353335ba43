package app.ui;

import androidx.preference.Preference;

import com.evrarel.musicplayer.MainActivity;
import com.evrarel.musicplayer.fragment.SettingsFragment;

import app.spline.AppUtils;

// Settings changed
public class SettingsChangeListener implements Preference.OnPreferenceChangeListener {

    public final SettingsFragment fragment;

    public SettingsChangeListener(SettingsFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        MainActivity activity = (MainActivity) fragment.requireActivity();
        // The switch stores its new value only after this returns, and the reload reads it on
        // its own thread, so the value is stored first.
        AppUtils.putBoolean(activity, preference.getKey(), (Boolean) newValue);
        activity.loadAppData();
        return true;
    }

}

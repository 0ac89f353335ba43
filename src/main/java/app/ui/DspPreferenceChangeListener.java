/*
 * On any change of the attached preference, calls restoreCurrentPosition on the hosting
 * MainActivity and ignores the new value. It returns true, so the preference keeps that value.
 */
package app.ui;

import androidx.preference.Preference;

import com.evrarel.musicplayer.MainActivity;
import com.evrarel.musicplayer.fragment.DspFragment;

public class DspPreferenceChangeListener implements Preference.OnPreferenceChangeListener {

    public final DspFragment fragment;

    public DspPreferenceChangeListener(DspFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        var activity = (MainActivity) fragment.requireActivity();
        activity.restoreCurrentPosition();
        return true;
    }
}

/*
 * On any change of the attached preference, re-applies the view model's current DspSettings
 * through MainActivity.applyDspSettings and returns true so the new value is kept. The
 * preference's new value is not read; the settings come from the view model returned by
 * getPurchaseViewModel.
 */
package app.ui;

import androidx.preference.Preference;

import com.evrarel.musicplayer.MainActivity;
import com.evrarel.musicplayer.fragment.SettingsFragment;
import com.evrarel.musicplayer.model.DspSettings;
import com.evrarel.musicplayer.util.MediaUtil;

public class DspSettingsApplyListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment fragment;

    public DspSettingsApplyListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        MainActivity activity = (MainActivity) fragment.getActivity();
        activity.applyDspSettings(
                (DspSettings) MediaUtil.getPurchaseViewModel(activity)
                        .getDspSettings().getValue());
        return true;
    }
}

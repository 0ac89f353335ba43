/*
 * Reapplies DSP settings when a preference on the DSP screen changes. It reads the current
 * DspSettings from the view model that MediaUtil.getPurchaseViewModel returns for the fragment's
 * activity and passes them to MainActivity.applyDspSettings.
 */
package app.ui;

import androidx.preference.Preference;

import com.evrarel.musicplayer.MainActivity;
import com.evrarel.musicplayer.fragment.DspFragment;
import com.evrarel.musicplayer.model.DspSettings;
import com.evrarel.musicplayer.util.MediaUtil;

public class DspChangeListener implements Preference.OnPreferenceChangeListener {
    public final DspFragment fragment;

    public DspChangeListener(DspFragment f) {
        this.fragment = f;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        ((MainActivity) this.fragment.getActivity()).applyDspSettings((DspSettings) MediaUtil.getPurchaseViewModel(this.fragment.getActivity()).getDspSettings().getValue());
        // Returning true lets the preference keep the new value; newValue itself is not read here.
        // The fragment must be hosted by MainActivity, or the cast fails.
        return true;
    }
}

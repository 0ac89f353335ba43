/*
 * Handles a switch preference change: switching on shows a warning dialog with a single OK button,
 * and every change, on or off, then re-sends the DSP settings held in the purchase view model to
 * MainActivity to be applied.
 */
package app.ui;

import android.app.AlertDialog;

import androidx.preference.Preference;

import com.evrarel.musicplayer.MainActivity;
import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.SettingsFragment;
import com.evrarel.musicplayer.model.DspSettings;
import com.evrarel.musicplayer.util.MediaUtil;
import com.evrarel.musicplayer.util.ViewUtil;

public class DevelopModeChangeListener implements Preference.OnPreferenceChangeListener {
	
	public final SettingsFragment fragment;
	
	public DevelopModeChangeListener(SettingsFragment settingsFragment) { fragment = settingsFragment;}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if((Boolean) newValue) {
			ViewUtil.showDialog(new AlertDialog.Builder(fragment.getContext())
					.setTitle(R.string.warning)
					.setMessage(R.string.develop_mode_warning)
					.setPositiveButton(android.R.string.ok, null));
		}
		((MainActivity) fragment.getActivity()).applyDspSettings(
				(DspSettings) MediaUtil.getPurchaseViewModel(fragment.getActivity()).getDspSettings().getValue());
		// Returning true lets the preference store newValue; that store happens only after this
		// method returns, so applyDspSettings runs before it.
		return true;
	}
}

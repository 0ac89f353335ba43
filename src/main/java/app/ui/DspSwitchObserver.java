/*
 * Mirrors a global-equalizer flag into DspFragment: the switch takes the value, and the app list
 * and help entries are shown only while the switch is checked.
 */
package app.ui;

import android.os.Build;

import com.evrarel.musicplayer.fragment.DspFragment;
import com.evrarel.musicplayer.util.MediaUtil;

import androidx.lifecycle.Observer;

public class DspSwitchObserver implements Observer<Boolean> {
	
	public final DspFragment fragment;
	
	public DspSwitchObserver(DspFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onChanged(Boolean globalEqOn) {
		try {
			fragment.globalEq.setChecked(globalEqOn);
			fragment.globalDspAppList.setVisible(fragment.globalEq.isChecked());
			fragment.globalDspHelp.setVisible(fragment.globalEq.isChecked());
			
			
			// Shown only when all three hold: API 28 or later, the flag on, and MediaUtil
			// reporting that the dump permission is missing.
			fragment.dumpPermission.setVisible(Build.VERSION.SDK_INT >= 28
					&& globalEqOn &&
					!MediaUtil.hasDumpPermission(fragment.requireContext()));
		} catch (NullPointerException ignored) {}
	}
}

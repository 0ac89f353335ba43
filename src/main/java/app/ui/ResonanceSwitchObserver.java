/*
 * Refreshes the resonance switch on every DspSettings change; the passed settings are ignored, and
 * the checked state is read again from the stored resonance_switch value through
 * AppUtils.getBoolean2.
 */
package app.ui;

import com.evrarel.musicplayer.fragment.DspFragment;
import com.evrarel.musicplayer.model.DspSettings;

import androidx.lifecycle.Observer;
import app.spline.AppUtils;

public final class ResonanceSwitchObserver implements Observer<DspSettings> {
	public final DspFragment fragment;
	
	@Override
	public final void onChanged(DspSettings dspSettings) {
		fragment.resonanceSwitch.setChecked(AppUtils.getBoolean2(fragment.requireContext(), "resonance_switch"));
	}
	
	public ResonanceSwitchObserver(DspFragment dspFragment) {
		this.fragment = dspFragment;
	}
}

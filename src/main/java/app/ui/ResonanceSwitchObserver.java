package app.ui;

import com.evrarel.musicplayer.fragment.DspFragment;
import com.evrarel.musicplayer.model.DspSettings;

import androidx.lifecycle.Observer;
import app.spline.AppUtils;

public final class ResonanceSwitchObserver implements Observer<DspSettings> {
	public final DspFragment fragment;
	
	@Override
	public final void onChanged(DspSettings dspSettings) {
		DspFragment dspFragment = this.fragment;
		// The DspSettings value is ignored; each change rereads "resonance_switch" through
		// AppUtils.getBoolean2.
		dspFragment.resonanceSwitch.setChecked(AppUtils.getBoolean2(dspFragment.requireContext(), "resonance_switch"));
	}
	
	public ResonanceSwitchObserver(DspFragment dspFragment) {
		this.fragment = dspFragment;
	}
}

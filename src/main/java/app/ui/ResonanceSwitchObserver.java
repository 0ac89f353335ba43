package app.ui;

import com.evrarel.musicplayer.fragment.DspFragment;
import com.evrarel.musicplayer.model.DspSettings;

import app.lifecycle.DataObserver;
import app.spline.AppUtils;

public final class ResonanceSwitchObserver implements DataObserver<DspSettings> {
	public final DspFragment fragment;
	
	@Override
	public final void onChanged(DspSettings dspSettings) {
		DspFragment dspFragment = this.fragment;
		// The DspSettings value is ignored; each change rereads "resonance_switch" through
		// AppUtils.getBoolean2.
		dspFragment.resonanceSwitch.Q(AppUtils.getBoolean2(dspFragment.requireContext(), "resonance_switch"));
	}
	
	public ResonanceSwitchObserver(DspFragment dspFragment) {
		this.fragment = dspFragment;
	}
}

package app.ui;

import android.os.Build;

import com.evrarel.musicplayer.fragment.DspFragment;
import com.evrarel.musicplayer.util.MediaUtil;

import app.lifecycle.DataObserver;

public class DspSwitchObserver implements DataObserver<Boolean> {
	
	public final DspFragment fragment;
	
	public DspSwitchObserver(DspFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onChanged(Boolean aBoolean) {
		// A NullPointerException is swallowed; calls made before it stay applied.
		try {
			fragment.globalEq.Q(aBoolean);
			fragment.globalDspAppList.N(fragment.globalEq.Z);
			fragment.globalDspHelp.N(fragment.globalEq.Z);
			
			
			// Shown only on API 28 or later, with the switch on and the dump permission not yet
			// granted.
			fragment.dumpPermission.N(Build.VERSION.SDK_INT >= 28
					&& aBoolean &&
					!MediaUtil.hasDumpPermission(fragment.requireContext()));
		} catch (NullPointerException ignored) {}
	}
}

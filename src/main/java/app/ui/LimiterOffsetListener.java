/*
 * Ignores the settings value it receives. Each time, it re-reads the int stored under
 * "limiter_offset_db" and sets the limiter switch from it.
 */
package app.ui;

import com.evrarel.musicplayer.fragment.DspFragment;

import app.spline.AppUtils;

/**
 * DSP Settings observer, to update the limiter preference from the stored offset.
 */
public class LimiterOffsetListener implements androidx.lifecycle.Observer {
    public final DspFragment fragment;

    public LimiterOffsetListener(DspFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object dspSettings) {
        // An offset of 3 checks the switch with the summary "3dB". An offset of 0, which
        // DspLimiterChangeListener stores on every toggle, unchecks it and shows "0dB".
        int limiterOffset = AppUtils.getInt2(fragment.getContext(), "limiter_offset_db");
        fragment.limiterSwitch.setChecked(limiterOffset > 0);
        fragment.limiterSwitch.setSummary(limiterOffset + "dB");
    }
}

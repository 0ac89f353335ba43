/*
 * Enables or disables the crossfeed and reverb switches according to the bypass state of each
 * settings value it receives.
 */
package app.ui;

import com.evrarel.musicplayer.fragment.DspFragment;
import com.evrarel.musicplayer.model.DspSettings;

/**
 * DSP Settings observer, to update the crossfeed and reverb preferences.
 */
public class DspBypassListener implements androidx.lifecycle.Observer {
    public final DspFragment fragment;

    public DspBypassListener(DspFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object value) {
        DspSettings dspSettings = (DspSettings) value;
        // A null value leaves both switches as they are. isBypass runs once per switch with the
        // fragment's current context.
        if (dspSettings != null) {
            // For example, isBypass returning true gives setEnabled(false) on both switches.
            fragment.crossfeedSwitch.setEnabled(!dspSettings.isBypass(fragment.getContext()));
            fragment.reverbSwitch.setEnabled(!dspSettings.isBypass(fragment.getContext()));
        }
    }
}

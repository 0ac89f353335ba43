/*
 * Recomputes the DSP switches when DspSettings change. The resonance switch is enabled only when
 * the settings do not report a speaker, and the gyro switch shows only while resonance is both
 * enabled and checked. Enablement is set first, so the visibility test reads the new state.
 */
package app.ui;

import com.evrarel.musicplayer.fragment.DspFragment;
import com.evrarel.musicplayer.model.DspSettings;

// Settings changed
public class DspSettingsChangedObserver implements androidx.lifecycle.Observer {
    public final DspFragment fragment;

    public DspSettingsChangedObserver(DspFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object newDspSettings) {
        DspSettings dspSettings = (DspSettings) newDspSettings;
        this.fragment.resonanceSwitch.setEnabled(
                !dspSettings.isSpeaker(fragment.getContext())
        );
        this.fragment.gyroSwitch.setVisible(this.fragment.resonanceSwitch.isEnabled() && this.fragment.resonanceSwitch.isChecked());
    }
}

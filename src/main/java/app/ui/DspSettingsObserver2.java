package app.ui;

import com.evrarel.musicplayer.fragment.DspFragment;
import com.evrarel.musicplayer.model.DspSettings;
import com.evrarel.musicplayer.util.MediaUtil;

// Settings changed
public class DspSettingsObserver2 implements androidx.lifecycle.Observer {
    public final DspFragment fragment;
    public DspSettingsObserver2(DspFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object enableAmbisonic) {
        var enable_ambisonic = (Boolean) enableAmbisonic;
        var dspSettings = (DspSettings) MediaUtil.getPurchaseViewModel(this.fragment.getActivity())
                .getDspSettings().getValue();
        DspFragment.updateConvolverSwitch(fragment, dspSettings, enable_ambisonic);
        fragment.updateHeadphoneSummary();
        fragment.updateEqTargetSummary();
    }
}

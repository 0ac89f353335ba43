/*
 * Reacts to a change in the headphone loading flag. It updates the convolver switch with the new
 * flag and the current DspSettings from the purchase view model, then refreshes the headphone and
 * EQ target summaries.
 */
package app.ui;

import com.evrarel.musicplayer.fragment.DspFragment;
import com.evrarel.musicplayer.model.DspSettings;
import com.evrarel.musicplayer.util.MediaUtil;

// Headphone loading changed
public class HeadphoneLoadingObserver implements androidx.lifecycle.Observer {
    public final DspFragment fragment;
    public HeadphoneLoadingObserver(DspFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object loading) {
        var dspSettings = (DspSettings) MediaUtil.getPurchaseViewModel(this.fragment.getActivity())
                .getDspSettings().getValue();
        DspFragment.updateConvolverSwitch(fragment, dspSettings, (Boolean) loading);
        fragment.updateHeadphoneSummary();
        fragment.updateEqTargetSummary();
    }
}

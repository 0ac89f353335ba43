/*
 * Syncs the DSP screen with new DspSettings: it sets the convolver switch from the user's choice,
 * lets DspFragment.updateConvolverSwitch adjust it using the player's loading flag, then enables
 * the EQ switch and the headphone, target and EQ category preferences from the switch's resulting
 * state. A null value changes nothing.
 */
package app.ui;

import app.media.browse.PlayerViewModel;
import app.spline.AppUtils;

import com.evrarel.musicplayer.fragment.DspFragment;
import com.evrarel.musicplayer.model.DspSettings;
import com.evrarel.musicplayer.model.EqTarget;
import com.evrarel.musicplayer.util.MediaUtil;

public class DspSettingsObserver implements androidx.lifecycle.Observer {
    public final DspFragment fragment;

    public DspSettingsObserver(DspFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object o) {
        DspSettings dspSettings = (DspSettings) o;
        if (dspSettings != null) {
            fragment.convolverSwitch.setChecked(dspSettings.isConvolverOnByUser());
            PlayerViewModel playerViewModel = MediaUtil.getPlayerViewModel(fragment.getActivity());
            // loading is created on first use and set to FALSE, so the getValue call below never
            // runs on a null LiveData.
            if (playerViewModel.loading == null) {
                (playerViewModel.loading = new androidx.lifecycle.MutableLiveData<>()).setValue(Boolean.FALSE);
            }
            DspFragment.updateConvolverSwitch(fragment, dspSettings, playerViewModel.loading.getValue());
            // isChecked is read after updateConvolverSwitch, so any change it made counts. EQ
            // needs the convolver on, a headphone selection other than custom_impulse, the default
            // EQ target and develop EQ not disabled.
            boolean eqAvailable = fragment.convolverSwitch.isChecked()
                    && !"custom_impulse".equals(AppUtils.getString2(fragment.getContext(), "headphone_selection"))
                    && EqTarget.isDefault(fragment.getContext())
                    && !AppUtils.isDevelopEqDisabled(fragment.getContext());
            fragment.eqSwitch.setEnabled(eqAvailable);

            // These three need the switch both checked and enabled, unlike the EQ switch above,
            // which looks only at checked.
            boolean convolverActive = fragment.convolverSwitch.isChecked() && fragment.convolverSwitch.isEnabled();
            fragment.headphoneSelection.setEnabled(convolverActive);
            fragment.eqTarget.setEnabled(convolverActive);
            fragment.eqSwitchCategory.setEnabled(convolverActive);
        }
    }
}

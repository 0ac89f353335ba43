/*
 * Handles the convolver on/off preference. Turning it on with no saved headphone selection runs
 * the headphone picker's own click listener and rejects the change; any other change writes the
 * new state into the view model's DspSettings and hands them to MainActivity.applyDspSettings,
 * accepting the change.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.preference.Preference;

import app.media.browse.MusicViewModel;
import app.spline.AppUtils;

import com.evrarel.musicplayer.MainActivity;
import com.evrarel.musicplayer.fragment.DspFragment;
import com.evrarel.musicplayer.model.DspSettings;

public class ConvolverSwitchListener implements Preference.OnPreferenceChangeListener {
    public final DspFragment fragment;
    public final MusicViewModel viewModel;

    public ConvolverSwitchListener(DspFragment fragment, MusicViewModel viewModel) {
        this.fragment = fragment;
        this.viewModel = viewModel;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        // o must be a Boolean; a null value would throw when unboxed.
        boolean isOn = (Boolean) o;
        Log.d("convolverSwitch", "isOn " + isOn);
        MainActivity activity = (MainActivity) fragment.getActivity();
        Log.d("convolverSwitch", "onPreferenceChange" + AppUtils.getString2(activity, "headphone_selection").isEmpty());
        // Without a selected headphone the picker is shown instead of turning the convolver on.
        if (AppUtils.getString2(activity, "headphone_selection").isEmpty() && isOn) {
            // The switch is checked only for the length of the click callback and unchecked right
            // after, and returning false keeps the preference from storing true, so it stays off
            // until a headphone is chosen.
            fragment.convolverSwitch.setChecked(true);
            fragment.headphoneSelection.getOnPreferenceClickListener().onPreferenceClick(fragment.headphoneSelection);
            fragment.convolverSwitch.setChecked(false);
            return false;
        }
        // The settings object returned by getValue is changed in place; a null value here throws
        // at setUseConvolver.
        DspSettings dsp = (DspSettings) viewModel.getDspSettings().getValue();
        dsp.setUseConvolver(isOn);
        Log.d("convolverSwitch", "dsp " + dsp.toString());
        activity.applyDspSettings(dsp);
        return true;
    }
}

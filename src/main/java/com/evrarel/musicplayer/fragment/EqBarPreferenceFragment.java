/*
 * Base preference screen that draws four bar visualizers from the equalizer band values of the
 * selected headphone type. updateEqBars loads the settings for that type, gets each band's value
 * through resolveEqValue, and sets each bar to 0.5 plus weighted offsets of the bands from their
 * defaults. resolveEqValue takes the live slider value, the saved value or the default, depending
 * on the switches. Subclasses assign the bars and barPreferences, and a missing bar makes the rest
 * of the update be skipped. The bars are refreshed on every resume.
 */
package com.evrarel.musicplayer.fragment;

import android.util.Log;

import androidx.preference.PreferenceFragmentCompat;

import com.evrarel.musicplayer.model.DspSettings;
import com.evrarel.musicplayer.model.EqTarget;
import com.evrarel.musicplayer.util.MediaUtil;
import com.evrarel.musicplayer.view.BarVisualizerView;
import com.evrarel.musicplayer.view.CustomLayoutSeekBarPreference;
import app.di.EqualizerSettings;
import app.spline.AppUtils;

public abstract class EqBarPreferenceFragment extends PreferenceFragmentCompat {
    public BarVisualizerView bassBar;
    public BarVisualizerView midThicknessBar;
    public BarVisualizerView midBar;
    public BarVisualizerView trebleBar;
    /**
     * Indexed by band, using the same index as settings.keys and settings.defaultValues.
     */
    public CustomLayoutSeekBarPreference[] barPreferences;
    public void updateEqBars() {
        // If no settings exist for the selected type, the bars are left unchanged.
        EqualizerSettings settings = EqualizerSettings.forType(AppUtils.getSelectedHeadphoneType(getContext()));
        if (settings == null) return;
        if (AppUtils.getSelectedHeadphoneType(getContext()) == 1) {
            // defaultValues holds integer resource ids, and each default is read through
            // getResources().getInteger.
            int defaultValue0 = getResources().getInteger(((int[]) settings.defaultValues)[0]);
            int bass = resolveEqValue(settings, defaultValue0, 0);
            int defaultValue1 = getResources().getInteger(((int[]) settings.defaultValues)[1]);
            int midBrightness = resolveEqValue(settings, defaultValue1, 1);
            int defaultValue2 = getResources().getInteger(((int[]) settings.defaultValues)[2]);
            int midThickness = resolveEqValue(settings, defaultValue2, 2);
            int defaultValue3 = getResources().getInteger(((int[]) settings.defaultValues)[3]);
            int treble = resolveEqValue(settings, defaultValue3, 3);
            Log.d("updateEqBar",new StringBuilder("bass ").append(bass).append(" midBrightness ").append(midBrightness).append(" midThickness ").append(midThickness).append(" treble ").append(treble).toString());
            try {
                // With a default of 5 and a bass of 7, the bar is 0.5 + 2 × 0.1 = 0.7; nothing
                // here clamps the result, so 6 steps above the default gives 1.1.
                bassBar.setPercent(0.5f + (bass - defaultValue0) * 0.1f);
                // For this type, raising bass lowers the mid bar by 0.04 a step and raising treble
                // raises it by 0.1 a step.
                midBar.setPercent(0.5f + (midBrightness - defaultValue1) * 0.05f - (bass - defaultValue0) * 0.04f + (treble - defaultValue3) * 0.1f);
                // With midBrightness 2 above its default and bass 2 above its default, the bar is
                // 0.5 − 2 × 0.02 − 2 × 0.08 = 0.30; below the default the midBrightness weight is
                // 0.05 instead.
                midThicknessBar.setPercent(0.5f
                        - (midBrightness - defaultValue1) * (midBrightness > defaultValue1? 0.02f : 0.05f)
                        - (midThickness - defaultValue2) * 0.05f
                        - (bass - defaultValue0) * 0.08f);
                trebleBar.setPercent(0.5f + (treble - defaultValue3) * 0.1f);
            } catch (NullPointerException e) {
                //do nothing
            }
        } else if (AppUtils.getSelectedHeadphoneType(getContext()) == 2) {
            int defaultValue0 = getResources().getInteger(((int[]) settings.defaultValues)[0]);
            int bass = resolveEqValue(settings, defaultValue0, 0);
            int defaultValue1 = getResources().getInteger(((int[]) settings.defaultValues)[1]);
            int midBrightness = resolveEqValue(settings, defaultValue1, 1);
            int defaultValue2 = getResources().getInteger(((int[]) settings.defaultValues)[2]);
            int midThickness = resolveEqValue(settings, defaultValue2, 2);
            int defaultValue3 = getResources().getInteger(((int[]) settings.defaultValues)[3]);
            int treble = resolveEqValue(settings, defaultValue3, 3);
            Log.d("updateEqBar",new StringBuilder("bass ").append(bass).append(" midBrightness ").append(midBrightness).append(" midThickness ").append(midThickness).append(" treble ").append(treble).toString());
            try {
                bassBar.setPercent(0.5f + (bass - defaultValue0) * 0.1f);
                midBar.setPercent(0.5f
                        - Math.abs(bass - defaultValue0) * (bass > defaultValue0? 0.04f : 0.02f)
                        + (midBrightness - defaultValue1) * 0.05f
                        + (treble - defaultValue3) * 0.1f);
                midThicknessBar.setPercent(0.5f
                        - (midBrightness - defaultValue1) * (midBrightness > defaultValue1? 0.02f : 0.05f)
                        - (midThickness - defaultValue2) * 0.05f
                        - (bass - defaultValue0) * 0.08f);
                trebleBar.setPercent(0.5f + (treble - defaultValue3) * 0.1f);
            } catch (NullPointerException e) {
                //do nothing
            }
        } else if (AppUtils.getSelectedHeadphoneType(getContext()) == 0) {
            int defaultValue0 = getResources().getInteger(((int[]) settings.defaultValues)[0]);
            int bass = resolveEqValue(settings, defaultValue0, 0);
            int defaultValue1 = getResources().getInteger(((int[]) settings.defaultValues)[1]);
            int mid = resolveEqValue(settings, defaultValue1, 1);
            int defaultValue2 = getResources().getInteger(((int[]) settings.defaultValues)[2]);
            int treble = resolveEqValue(settings, defaultValue2, 2);
            Log.d("updateEqBar",new StringBuilder("bass ").append(bass).append(" mid ").append(mid).append(" treble ").append(treble).toString());
            try {
                bassBar.setPercent(0.5f + (bass - defaultValue0) * 0.1f);
                midBar.setPercent(0.5f
                        - Math.abs(bass - defaultValue0) * (bass > defaultValue0? 0.04f : 0.02f)
                        + (mid - defaultValue1) * 0.05f
                        + (treble - defaultValue2) * 0.1f);
                midThicknessBar.setPercent(0.5f
                        - (mid - defaultValue1) * 0.05f
                        - (treble - defaultValue2) * (treble > defaultValue2 ? 0.02f : 0.00f)
                        - (bass - defaultValue0) * 0.08f);
                trebleBar.setPercent(0.5f + (treble - defaultValue2) * 0.1f);
            } catch (NullPointerException e) {
                //do nothing
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bars are recomputed on every resume, so they follow changes made on other screens.
        updateEqBars();
    }

    /**
     * Returns the value for band index. The on-screen value is used only when eq_switch is on, the
     * settings data is null or its convolver is active, and EqTarget is default. Otherwise it
     * returns defaultValue, which is the default for whichever index is passed.
     */
    public final int resolveEqValue(EqualizerSettings settings, int defaultValue, int index) {
        DspSettings data = (DspSettings) MediaUtil.getPurchaseViewModel(this.getActivity()).getSettingsData().getValue();
        if (AppUtils.getBoolean2(getContext(), "eq_switch") && (data == null || data.isConvolverActive(getContext())) && EqTarget.isDefault(getContext())) {
            try {
                // A null array or an index past its end also lands in the catch block, the same as
                // a hidden row.
                CustomLayoutSeekBarPreference preference = barPreferences[index];
                // A hidden slider is treated as missing, so its on-screen value is ignored in
                // favour of the saved one.
                if (!preference.isVisible()) {
                    throw new NullPointerException();
                }
                return preference.getValue();
            } catch (NullPointerException | ArrayIndexOutOfBoundsException e) {
                // The fallback reads the saved value under the band's key, with defaultValue as
                // the default.
                return AppUtils.getIntOr(getContext(), settings.keys[index], defaultValue);
            }
        } else {
            return defaultValue;
        }
    }
}

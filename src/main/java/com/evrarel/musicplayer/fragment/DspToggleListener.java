/*
 * Handles the resonance DSP switch preference. Turning it on reads the purchase LiveData: without
 * a purchase a trial popup is shown, and its continue action stores an RSA-encrypted trial end
 * time 30 seconds ahead, then enables the switch. With a purchase the switch is enabled at once
 * and an encrypted -1 is stored under the same key. Turning it off only applies the new state.
 */
package com.evrarel.musicplayer.fragment;

import androidx.preference.Preference;

import com.evrarel.musicplayer.MainActivity;
import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.util.MediaUtil;

import app.spline.AppUtils;

public class DspToggleListener implements Preference.OnPreferenceChangeListener {
    public final DspFragment fragment;

    public DspToggleListener(DspFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        boolean enableNew = (boolean) o;
        if (enableNew) {
            Boolean isTrial = (Boolean) MediaUtil.getPurchaseViewModel(fragment.requireActivity()).getPurchased().getValue();
            // A null purchase value, for example before the LiveData has loaded, is handled the
            // same as not purchased.
            if (isTrial == null || !isTrial) {
                PurchaseUtil.showTrialPopup(fragment.requireContext(), new PurchaseUtil.ContinueCallback() {
                    @Override
                    public void onContinue() {
                        try {
                            // The stored end time is now plus 30000 ms; with currentTimeMillis
                            // 1000000 the encrypted text is "1030000".
                            AppUtils.putString(fragment.requireContext(), "resonance_trial_end_ts",
                                    MediaUtil.encryptRsa(Long.toString(System.currentTimeMillis() + 30000L), PurchaseUtil.getOrCreateKeyPair().publicKey));
                        } catch (Exception e) {
                            // An encryption or storage failure is only reported; the switch is
                            // still turned on below.
                            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        applyDspEnabled(enableNew);
                    }
                }, R.string.trial_resonance_title, R.string.trial_resonance_message);
            } else {
                applyDspEnabled(enableNew);
                try {
                    AppUtils.putString(fragment.requireContext(), "resonance_trial_end_ts",
                            MediaUtil.encryptRsa(Long.toString(-1), PurchaseUtil.getOrCreateKeyPair().publicKey));
                } catch (Exception e) {
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        } else {
            applyDspEnabled(enableNew);
        }
        // Returning false stops the preference from taking the value itself; the switch changes
        // only through setChecked in applyDspEnabled, which on the trial path runs only after
        // continue is chosen.
        return false;
    }

    public final void applyDspEnabled(boolean enable) {
        fragment.resonanceSwitch.setChecked(enable);
        // The gyro option is shown only when the resonance switch is enabled as a control and is
        // being turned on; turning resonance off always hides it.
        fragment.gyroSwitch.setVisible(fragment.resonanceSwitch.isEnabled() && enable);
        ((MainActivity) fragment.requireActivity()).restoreCurrentPosition();
    }
}

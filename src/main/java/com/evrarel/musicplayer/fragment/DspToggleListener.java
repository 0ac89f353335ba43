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
            Boolean isTrial = (Boolean) MediaUtil.getPurchaseViewModel(fragment.requireActivity()).getPurchased().d();
            if (isTrial == null || !isTrial) {
                PurchaseUtil.showTrialPopup(fragment.requireContext(), new PurchaseUtil.ContinueCallback() {
                    @Override
                    public void onContinue() {
                        applyDspEnabled(enableNew);
                        try {
                            AppUtils.putString(fragment.requireContext(), "resonance_trial_end_ts",
                                    MediaUtil.encryptRsa(Long.toString(System.currentTimeMillis() + 30000L), PurchaseUtil.getOrCreateKeyPair().publicKey));
                        } catch (Exception e) {
                            gd.c_2.a().c(e);
                        }
                    }
                }, R.string.trial_resonance_title, R.string.trial_resonance_message);
            } else {
                applyDspEnabled(enableNew);
                try {
                    AppUtils.putString(fragment.requireContext(), "resonance_trial_end_ts",
                            MediaUtil.encryptRsa(Long.toString(-1), PurchaseUtil.getOrCreateKeyPair().publicKey));
                } catch (Exception e) {
                    gd.c_2.a().c(e);
                }
            }
        } else {
            applyDspEnabled(enableNew);
        }
        return false;
    }

    public final void applyDspEnabled(boolean enable) {
        fragment.dspConfig.Q(enable);
        fragment.gyroSwitch.N(fragment.dspConfig.q() && enable);
        ((MainActivity) fragment.requireActivity()).restoreCurrentPosition();
    }
}

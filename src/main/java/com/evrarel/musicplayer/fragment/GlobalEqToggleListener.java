/*
 * Handles the global EQ switch preference. Switching off hides the three related preferences,
 * stops GlobalEqService and accepts the change. Switching on with a purchase starts the service
 * with true and accepts. Otherwise it shows the trial popup, whose continue action starts the
 * service with false, and rejects the change.
 */
package com.evrarel.musicplayer.fragment;

import android.content.Intent;

import androidx.preference.Preference;

import com.evrarel.musicplayer.GlobalEqService;
import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.util.MediaUtil;

public class GlobalEqToggleListener implements Preference.OnPreferenceChangeListener {
    public final DspFragment fragment;

    public GlobalEqToggleListener(DspFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        final boolean enable = (boolean) o;
        fragment.updateModeSummary();
        // When switching off, the dump permission, app list and help entries are hidden and the
        // service is stopped.
        if (!enable) {
            fragment.dumpPermission.setVisible(false);
            fragment.globalDspAppList.setVisible(false);
            fragment.globalDspHelp.setVisible(false);
            final Intent i = new Intent(this.fragment.getContext(), GlobalEqService.class);
            this.fragment.requireActivity().stopService(i);
            return true;
        } else {
            PurchaseUtil.ContinueCallback cb = new PurchaseUtil.ContinueCallback() {
                @Override
                public void onContinue() {
                    DspFragment.startGlobalEqService(fragment.requireContext(), false);
                }
            };
            Boolean isTrial = (Boolean) MediaUtil.getPurchaseViewModel(fragment.getActivity()).getPurchased().getValue();
            // A null and a false purchase value both lead to the trial popup; returning false
            // keeps the switch unchecked even if continue is later chosen.
            if (isTrial == null) {
                PurchaseUtil.showTrialPopup(this.fragment.getContext(), cb, R.string.trial_global_eq_title, R.string.trial_global_eq_message);
                return false;
            }
            if (!isTrial) {
                PurchaseUtil.showTrialPopup(this.fragment.getContext(), cb, R.string.trial_global_eq_title, R.string.trial_global_eq_message);
                return false;
            }

            DspFragment.startGlobalEqService(fragment.requireContext(), true);
            return true;
        }
    }
}

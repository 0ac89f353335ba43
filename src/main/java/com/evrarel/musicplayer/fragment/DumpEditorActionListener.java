/*
 * Reacts to the Done key on the pairing-code field: it disables the field, then calls the ADB pair
 * helper with the code given at construction, the typed text and the fragment's pairingResult.
 */
package com.evrarel.musicplayer.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.adb.AdbPairHelperKt;

public class DumpEditorActionListener implements TextView.OnEditorActionListener {
    public final DumpPermissionFragment.PairingHandler owner;
    public final Integer code;
    public DumpEditorActionListener(DumpPermissionFragment.PairingHandler owner, Integer code) {
        this.owner = owner;
        this.code = code;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // The field is disabled before pairing starts, so further Done presses can't send
            // another pair request while it stays disabled.
            owner.editText.setEnabled(false);
            String code2 = owner.editText.getText().toString();
            AdbPairHelperKt.pair(owner.fragment.requireContext(), code, code2, owner.fragment.pairingResult);
        }
        // Returning false marks the action unconsumed, so the TextView's default Done handling
        // still runs.
        return false;
    }
}

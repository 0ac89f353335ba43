/*
 * Checks the saved activation key with the activation server and turns the DSP feature on or off
 * based on the answer. run takes the device key pair from the Android keystore and sends the key,
 * device ID, forced flag, current time and public key as one encrypted JSON request. It decrypts
 * the reply with the private key and applies it to the purchase view model. A successful reply
 * also stores the current time, RSA-encrypted, so that a later run with no usable reply can still
 * enable the feature for a day. activateWithKey runs it on an executor because it posts over the
 * network.
 */
package com.evrarel.musicplayer.fragment;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Keep;

import com.evrarel.musicplayer.MainActivity;
import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.util.MediaUtil;
import com.evrarel.musicplayer.util.ViewUtil;
import app.spline.AppUtils;
import com.google.gson.Gson;
import app.media.browse.MusicViewModel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActivationTask implements Runnable {
    public final MainActivity activity;
    /**
     * Sent to the server as the "forced" field; activateWithKey passes true.
     */
    public final boolean forced;
    /**
     * When false, the activated and incorrect-key toasts are skipped, but the device-changed
     * dialog still opens.
     */
    public final boolean showResult;

    public ActivationTask(MainActivity activity, boolean forced, boolean showResult) {
        this.activity = activity;
        this.forced = forced;
        this.showResult = showResult;
    }

    @Keep
    public class ActivationResult {
        public static final int INCORRECT_KEY = 1;
        public static final int DEVICE_CHANGED = 2;

        public boolean result;
        public int reason;
    }

    @Override
    public void run() {
        try {
            PurchaseUtil.KeyPairHolder keyPairHolder = PurchaseUtil.getOrCreateKeyPair();
            PrivateKey privateKey = keyPairHolder.privateKey;
            PublicKey publicKey = keyPairHolder.publicKey;

            long now = System.currentTimeMillis();
            String cachedActivationTimestamp = AppUtils.getString2(activity, "activation_ts");
            // With no stored value the previous time is 0, so now minus it is far above one day
            // and the offline fallback below stays off.
            long previousActivationTimestamp = TextUtils.isEmpty(cachedActivationTimestamp) ? 0 : Long.parseLong(MediaUtil.decryptRsa(cachedActivationTimestamp, privateKey));

            // activation
            HashMap<String, Object> params = new HashMap<>();

            String activationKey = AppUtils.getPrefs(activity).getString("activation_key", null);

            // Without a saved key nothing is sent, and the offline fallback is never reached
            // either.
            if (activationKey == null) {
                return;
            }

            params.put("key", activationKey);
            params.put("deviceId", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
            params.put("forced", forced);
            params.put("ts", now);
            // The public key is sent Base64-encoded so the reply can be encrypted for this device;
            // it is decrypted below with the matching private key.
            params.put("clientPublicKey", new String(Base64.encode(publicKey.getEncoded(), Base64.DEFAULT), StandardCharsets.UTF_8));

            String serialized = new JSONObject(params).toString();
            // The whole JSON is encrypted and then wrapped as {"encrypted": ...} to form the POST
            // body.
            String encrypted = MediaUtil.encryptWithEmbeddedKey(serialized);

            Map<String, String> packer = new HashMap<>();
            packer.put("encrypted", encrypted);

            // showError is false, so a failure to read the server list shows no toast here.
            String activationServer = PurchaseUtil.loadServerUrl(activity, false);
            String reply = AppUtils.httpPost(activationServer + "/activate", new JSONObject(packer).toString());

            String json = MediaUtil.decryptRsa(reply, privateKey);

            if (!TextUtils.isEmpty(json)) {
                Gson parser = new Gson();
                ActivationResult activationResult = parser.fromJson(json, ActivationResult.class);

                // eqEnabled follows result both ways, so a rejected key also turns the feature
                // off.
                MusicViewModel viewModel = MediaUtil.getPurchaseViewModel(activity);
                viewModel.eqEnabled = activationResult.result;
                viewModel.updateDspState();

                if (activationResult.result) {
                    if (showResult) {
                        ViewUtil.showLongToast(activity, activity.getString(R.string.activated));
                    }

                    // The timestamp is encrypted with this device's own public key, so only the
                    // keystore's private key can read it back at the start of run.
                    AppUtils.putString(activity, "activation_ts", MediaUtil.encryptRsa(Long.toString(now), publicKey));
                    return;
                }

                if (activationResult.reason == ActivationResult.INCORRECT_KEY && showResult) {
                    ViewUtil.showLongToast(activity, activity.getString(R.string.activation_fail));
                }

                if (activationResult.reason == ActivationResult.DEVICE_CHANGED) {
                    PurchaseUtil.PurchasePopupDialogFragment.EnterKeyDialogFragment dialogFragment = new PurchaseUtil.PurchasePopupDialogFragment.EnterKeyDialogFragment((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE), null);
                    dialogFragment.show(activity.getSupportFragmentManager(), "showEnterKey");
                }
                // Any parsed reply ends the run here, so the time-window fallback below only
                // applies when the decrypted reply is empty.
                return;
            }

            // Without a usable reply, an activation from the last 24 hours still counts
            if (now - previousActivationTimestamp < 86400000L) {
                // Example: last success at t and now t + 3,600,000 (one hour) gives a difference
                // under 86,400,000, so the feature is enabled. Nothing here turns it off once the
                // window has passed.
                MusicViewModel viewModel = MediaUtil.getPurchaseViewModel(activity);
                viewModel.eqEnabled = true;
                viewModel.updateDspState();
            }
        } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException | UnrecoverableEntryException | NoSuchProviderException | InvalidAlgorithmParameterException e) {
            // Keystore and crypto setup failures are only logged, and eqEnabled keeps its current
            // value.
            e.printStackTrace();
        }
    }
}

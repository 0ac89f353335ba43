/*
 * Groups the purchase and activation flow around the purchase view model's eqEnabled flag. A
 * device RSA key pair, created in the Android keystore on first use, encrypts requests and
 * decrypts server replies for both key activation and Alipay restore. AlipayPayer's main-thread
 * handler takes two kinds of result: payment results, checked against a bundled Alipay
 * certificate, and authorization results, whose user ID is exchanged at the server for an
 * activation key. The dialogs offer Google Play billing, Alipay payment or restore, and manual key
 * entry. Both key paths end in activateWithKey, which saves the key and runs an ActivationTask,
 * and loadServerUrl picks the server from extras.json.
 */
package com.evrarel.musicplayer.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.DialogFragment;

import com.evrarel.musicplayer.MainActivity;
import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.dialog.FillWidthDialogFragment;
import com.evrarel.musicplayer.model.DspSettings;
import com.evrarel.musicplayer.model.Extras;
import com.evrarel.musicplayer.util.DialogButtonStyler;
import com.evrarel.musicplayer.util.MediaUtil;
import com.evrarel.musicplayer.util.ViewUtil;
import app.spline.AppUtils;
import com.google.gson.Gson;
import listener.ClickListener;
import app.media.browse.ActivityCallback;
import app.media.browse.MusicViewModel;
import payment.SdkEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseUtil {
    /**
     * Called by the trial dialog's continue button just before it dismisses.
     */
    public interface ContinueCallback {
        void onContinue();
    }

    /**
     * Filled by getOrCreateKeyPair, which sets both fields on either branch.
     */
    public static class KeyPairHolder {
        public PublicKey publicKey;
        public PrivateKey privateKey;
    }

    /**
     * Returns this device's RSA pair under the alias ykplayer4. The first call generates a
     * 2048-bit pair inside the Android keystore; later calls find the stored entry and read it
     * back, so every caller gets the same pair across runs. Only the public key is ever handed to
     * servers.
     */
    public static KeyPairHolder getOrCreateKeyPair() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException {
        KeyPairHolder holder = new KeyPairHolder();

        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The Android keystore must be loaded, with null parameters, before its entries can be
        // read.
        keyStore.load(null);
        KeyStore.Entry entry = keyStore.getEntry("ykplayer4", null);

        if (entry == null) {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");

            // The pair is limited to encrypt and decrypt with PKCS#1 v1.5 padding, so any cipher
            // using it must ask for that padding.
            KeyGenParameterSpec parameterSpec = new KeyGenParameterSpec.Builder(
                    "ykplayer4",
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .setKeySize(2048)
                    .build();

            kpg.initialize(parameterSpec);
            final KeyPair keyPair = kpg.generateKeyPair();

            holder.privateKey = keyPair.getPrivate();
            holder.publicKey = keyPair.getPublic();
        }
        else {
            holder.privateKey = (PrivateKey) keyStore.getKey("ykplayer4", null);
            // The keystore keeps the public key in the certificate stored with the pair, so it is
            // read from there.
            holder.publicKey = keyStore.getCertificate("ykplayer4").getPublicKey();
        }

        return holder;
    }

    public static class AlipayPayer {
        @SuppressLint("HandlerLeak")
        public final Handler resultHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: {
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                        String resultJson = payResult.result;
                        String resultStatus = payResult.resultStatus;
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            boolean success = false;

                            try {
                                // The result string is JSON that holds the signed response object
                                // and its Base64 signature under "sign".
                                JSONObject obj = new JSONObject(resultJson);
                                String responseOriginal = obj.get("alipay_trade_app_pay_response").toString();
                                String sign = obj.get("sign").toString();

                                CertificateFactory cFactory = CertificateFactory.getInstance("X.509");
                                // The sandbox certificate is used only when isTestMode holds,
                                // meaning both the test-track and develop-mode prefs are on.
                                String filename = isTestMode() ? "alipayCertPublicKey_RSA2_sandbox.crt" : "alipayCertPublicKey_RSA2.crt";

                                try (InputStream stream = context.getAssets().open(filename)) {
                                    PublicKey publicKey = cFactory.generateCertificate(stream).getPublicKey();

                                    byte[] data = responseOriginal.getBytes(StandardCharsets.UTF_8);
                                    try {
                                        Signature signature = Signature.getInstance("SHA256WithRSA");
                                        signature.initVerify(publicKey);
                                        signature.update(data);
                                        // Checks a SHA256withRSA signature over the UTF-8 bytes of
                                        // the response text, using the certificate's key. Any
                                        // exception here leaves success false.
                                        success = signature.verify(Base64.decode(sign, Base64.DEFAULT));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    MusicViewModel purchaseViewModel = MediaUtil.getPurchaseViewModel((MainActivity) context);
                                    // The feature follows the verification result, so a bad
                                    // signature turns it off even though the status reported
                                    // success.
                                    purchaseViewModel.eqEnabled = success;
                                    purchaseViewModel.updateDspState();

                                    if (success) {
                                        ViewUtil.showLongToast(context, context.getText(R.string.buy_alipay).toString() + " " + context.getText(R.string.complete));
                                    }
                                }
                            } catch (JSONException | CertificateException | IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // 判断resultStatus 为非9000则代表可能支付失败
                            ViewUtil.showLongToast(context, context.getString(R.string.purchase_failed) + " " + payResult);
                        }

                        break;
                    }

                    case 2: {
                        AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);

                        String resultStatus = authResult.resultStatus;
                        String resultCode = authResult.resultCode;
                        String userId = null;

                        // 判断resultStatus 为“9000”且result_code 为“200”则代表授权成功
                        if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(resultCode, "200")) {
                            String log = authResult.toString();
                            // The user ID is cut from AuthResult.toString(), which contains the
                            // raw result string. For a result holding "...&user_id=2088&...", the
                            // text after "user_id=" up to the next "&" gives "2088".
                            String[] blocks = log.split("user_id=");
                            userId = blocks[1].split("&")[0];
                        }

                        if (userId != null) {
                            // Copied into an effectively final local so the anonymous Runnable can
                            // capture it.
                            String previouslyProcessedUserId = userId;

                            // Keystore and network work runs on a fresh single-thread executor,
                            // off the main thread.
                            Executors.newSingleThreadExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        KeyPairHolder keyPairHolder = getOrCreateKeyPair();
                                        PublicKey publicKey = keyPairHolder.publicKey;

                                        HashMap<String, String> params = new HashMap<>();
                                        params.put("clientPublicKey", new String(Base64.encode(publicKey.getEncoded(), Base64.DEFAULT), StandardCharsets.UTF_8));
                                        params.put("userId", previouslyProcessedUserId);

                                        // Posts the device public key and user ID. getServerUrl
                                        // shows a toast and returns null when the server list
                                        // cannot be read.
                                        final String reply = AppUtils.httpPost(getServerUrl((Activity) context) + "/get_alipay_key", new JSONObject(params).toString());

                                        if (TextUtils.isEmpty(reply)) {
                                            ViewUtil.showLongToast(context, context.getString(R.string.activation_fail));
                                            return;
                                        }

                                        // The reply is an activation key encrypted for this
                                        // device. Once decrypted it goes through activateWithKey,
                                        // which saves it and runs a forced ActivationTask with
                                        // toasts.
                                        String decrypted = MediaUtil.decryptRsa(reply, keyPairHolder.privateKey);
                                        activateWithKey(context, decrypted);
                                    } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException | UnrecoverableEntryException | NoSuchProviderException | InvalidAlgorithmParameterException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        else {
                            ViewUtil.showLongToast(context, "auth_failed " + authResult);
                        }

                        break;
                    }

                    default:
                        break;
                }
            }
        };

        public Context context;

        public AlipayPayer(Context context) {
            if (isTestMode()) {
                SdkEnvironment.mode = 2;
            }

            this.context = context;
        }

        /**
         * True only when both use_test_track and develop_mode are set.
         */
        public final boolean isTestMode() {
            return AppUtils.getBoolean2(context, "use_test_track") && AppUtils.getBoolean2(context, "develop_mode");
        }

        /**
         * Parses an authorization result map: resultStatus, result and memo are copied by key,
         * then result is split into name=value fields.
         */
        public class AuthResult {
            public String resultStatus;
            public String result;
            public String memo;
            public String authCode;
            public String resultCode;

            public AuthResult(Map<String, String> rawResult, boolean removeBracket) {
                if (rawResult == null) {
                    return;
                }

                // Keys other than these three are ignored, and any missing one stays null.
                for (String key : rawResult.keySet()) {
                    if (TextUtils.equals(key, "resultStatus")) {
                        resultStatus = rawResult.get(key);
                    }
                    else if (TextUtils.equals(key, "result")) {
                        result = rawResult.get(key);
                    }
                    else if (TextUtils.equals(key, "memo")) {
                        memo = rawResult.get(key);
                    }
                }

                // Each field is matched by prefix, and its value starts after the name and "=".
                // "auth_code=" is 10 characters, "result_code=" 12 and "alipay_open_id=" 15, so
                // "result_code=\"200\"" gives "\"200\"", or "200" with removeBracket.
                String[] resultValue = result.split("&");
                for (String value : resultValue) {
                    if (value.startsWith("alipay_open_id")) {
                        parseField(value.substring(15, value.length()), removeBracket);
                    }
                    else if (value.startsWith("auth_code")) {
                        authCode = parseField(value.substring(10, value.length()), removeBracket);
                    }
                    else if (value.startsWith("result_code")) {
                        resultCode = parseField(value.substring(12, value.length()), removeBracket);
                    }
                }
            }

            /**
             * With removeBracket, strips one leading and one trailing double quote, turning
             * "\"abc\"" into "abc". Null or empty values, or removeBracket false, return the value
             * unchanged.
             */
            public final String parseField(String value, boolean removeBracket) {
                if (removeBracket && !TextUtils.isEmpty(value)) {
                    if (value.startsWith("\"")) {
                        value = value.replaceFirst("\"", "");
                    }

                    if (value.endsWith("\"")) {
                        value = value.substring(0, value.length() - 1);
                    }
                }

                return value;
            }


            @NonNull
            @Override
            public String toString() {
                // Includes the raw result, which is the text the handler searches for user_id.
                return "authCode={" + authCode + "}; resultStatus={" + resultStatus + "}; memo={" +
                        memo + "}; result={" + result + "}";
            }
        }

        /**
         * 支付宝支付成功后的同步通知结果
         */
        public class PayResult {
            public String resultStatus;
            public String result;
            public String memo;

            /**
             * A null map leaves all three fields null; the failure toast prints them through
             * toString.
             */
            public PayResult(Map<String, String> rawResult) {
                if (rawResult == null) {
                    return;
                }

                for (String key : rawResult.keySet()) {
                    if (TextUtils.equals(key, "resultStatus")) {
                        resultStatus = rawResult.get(key);
                    } else if (TextUtils.equals(key, "result")) {
                        result = rawResult.get(key);
                    } else if (TextUtils.equals(key, "memo")) {
                        memo = rawResult.get(key);
                    }
                }
            }

            @NonNull
            @Override
            public String toString() {
                return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
            }
        }
    }

    /**
     * Purchase full version
     */
    public static class PurchasePopupDialogFragment extends FillWidthDialogFragment {
        public PurchasePopupDialogFragment() {
            super(false);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.purchase_popup_dialog, container, false);
        }

        @Override
        public void onViewCreated(@NonNull View dialogView, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(dialogView, savedInstanceState);

            TextView title = dialogView.findViewById(R.id.dialog_title);
            TextView message = dialogView.findViewById(R.id.dialog_message);

            title.setText(R.string.buy_full_version);
            message.setText(R.string.buy_full_version_description);

            Button buyGooglePlay = dialogView.findViewById(R.id.dialog_buy_google_play);
            buyGooglePlay.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    MainActivity activity = (MainActivity) requireActivity();
                    Log.d("MainActivity", "doPurchase");
                    // If the billing client is connected the purchase starts at once. Otherwise
                    // only a connection is started, with an ActivityCallback for the activity, and
                    // this click does not call setupPurchase.
                    if (activity.billingClient.isReady()) {
                        activity.setupPurchase();
                    } else {
                        activity.billingClient.startConnection(new ActivityCallback(activity));
                    }
                    dismiss();
                }
            });

            Button buyAlipay = dialogView.findViewById(R.id.dialog_buy_alipay);
            buyAlipay.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    // Each click builds a new payer on the dialog's context and runs the payment
                    // task on its own single-thread executor.
                    AlipayPayer payer = new AlipayPayer(getContext());
                    Executors.newSingleThreadExecutor().execute(new AlipayPaymentTask(payer));
                    dismiss();
                }
            });

            Button restoreAlipay = dialogView.findViewById(R.id.dialog_restore_alipay);
            restoreAlipay.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    AlipayPayer payer = new AlipayPayer(getContext());
                    // Restore follows the same pattern with the authorization task, whose result
                    // leads through the payer's handler to a server key lookup.
                    Executors.newSingleThreadExecutor().execute(new AlipayAuthTask(payer));
                    dismiss();
                }
            });

            Button enterKey = dialogView.findViewById(R.id.dialog_enter_key);
            enterKey.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    // The key dialog is shown through the parent fragment manager before this
                    // popup dismisses itself.
                    new EnterKeyDialogFragment((InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE), v)
                            .show(getParentFragmentManager(), "showEnterKey");
                    dismiss();
                }
            });

            Button cancel = dialogView.findViewById(R.id.dialog_cancel);
            cancel.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    dismiss();
                }
            });

            // The Alipay and key-entry buttons are made visible here, regardless of the layout's
            // default.
            buyAlipay.setVisibility(View.VISIBLE);
            restoreAlipay.setVisibility(View.VISIBLE);
            enterKey.setVisibility(View.VISIBLE);
        }

        /**
         * Asks for an activation key and passes it to activateWithKey on OK; both buttons hide the
         * soft keyboard first. Its context must be a MainActivity, because activateWithKey casts
         * it.
         */
        public static class EnterKeyDialogFragment extends DialogFragment {
            public final InputMethodManager inputMethodManager;
            public View inputView;

            public EnterKeyDialogFragment(InputMethodManager inputMethodManager, View anchorView) {
                this.inputMethodManager = inputMethodManager;
            }

            @NonNull
            @SuppressLint("InflateParams")
            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                LayoutInflater inflater = requireActivity().getLayoutInflater();
                builder.setTitle(R.string.enter_key);

                // Reuses the playlist-name layout, with its name field serving as the key input
                // and its hint cleared.
                inputView = inflater.inflate(R.layout.create_playlist_dialog, null);
                final AppCompatEditText keyInput = inputView.findViewById(R.id.create_playlist_dialog_playlist_name);
                keyInput.setHint("");

                builder.setView(inputView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                inputMethodManager.hideSoftInputFromWindow(inputView.getWindowToken(), 0);

                                String editText = keyInput.getText().toString();
                                if (editText.isEmpty()) {
                                    editText = keyInput.getHint().toString();
                                }

                                PurchaseUtil.activateWithKey(getContext(), editText);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                inputMethodManager.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
                            }
                        });

                AlertDialog dialog = builder.create();
                // Asks for the soft keyboard to be shown as soon as the dialog opens.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                dialog.setOnShowListener(new DialogButtonStyler(dialog));

                return dialog;
            }
        }


        /**
         * Shows the alipay_code_dialog layout and lets the user save its QR image to shared
         * storage.
         */
        public static class AlipayCodeDialogFragment extends FillWidthDialogFragment {
            public AlipayCodeDialogFragment() {
                super(false);
            }

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                return inflater.inflate(R.layout.alipay_code_dialog, container, false);
            }

            @Override
            public void onViewCreated(@NonNull final View dialogView, @Nullable Bundle savedInstanceState) {
                super.onViewCreated(dialogView, savedInstanceState);

                Button saveToGallery = dialogView.findViewById(R.id.dialog_save_to_gallery);
                saveToGallery.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        ImageView qrCode = dialogView.findViewById(R.id.dialog_qr_code);
                        final Drawable drawable = qrCode.getDrawable();
                        // The cast requires the QR ImageView to hold a BitmapDrawable.
                        BitmapDrawable bd = (BitmapDrawable) drawable;
                        Bitmap bm = bd.getBitmap();

                        try {
                            Environment.getExternalStorageDirectory();
                            // Targets Pictures/YKPlayer/alipay_qrcode.jpg. mkdirs creates the
                            // folder when needed, and each save overwrites the same file.
                            File myDir = new File(Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES) + "/YKPlayer");
                            myDir.mkdirs();

                            File file = new File(myDir,"alipay_qrcode.jpg");
                            FileOutputStream out = new FileOutputStream(file);

                            // Saved as JPEG at quality 100, and the toast shows the saved path. On
                            // IOException the error is only logged and the dialog still dismisses.
                            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.flush();
                            out.close();

                            ViewUtil.showLongToast(getContext(), getString(R.string.image_saved_to, file.getPath()));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        dismiss();
                    }
                });

                Button cancel = dialogView.findViewById(R.id.dialog_cancel);
                cancel.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        dismiss();
                    }
                });
            }
        }
    }

    /**
     * Trial notice with a caller-chosen title and message resource. Buy opens the purchase popup,
     * and continue runs the callback.
     */
    public static class TrialPopupDialogFragment extends FillWidthDialogFragment {
        public final ContinueCallback callback;
        public final int titleRes;
        public final int messageRes;

        public TrialPopupDialogFragment(ContinueCallback callback, int titleRes, int messageRes) {
            super(false);
            this.callback = callback;
            this.titleRes = titleRes;
            this.messageRes = messageRes;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.trial_popup_dialog, container, false);
        }

        @Override
        public void onViewCreated(@NonNull View dialogView, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(dialogView, savedInstanceState);

            TextView title = dialogView.findViewById(R.id.dialog_title);
            TextView message = dialogView.findViewById(R.id.dialog_message);

            title.setText(titleRes);
            message.setText(messageRes);

            Button buy = dialogView.findViewById(R.id.dialog_buy);
            buy.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    // The purchase popup opens before this one dismisses; showPurchasePopup needs
                    // the context to be a MainActivity.
                    PurchaseUtil.showPurchasePopup(requireContext());
                    dismiss();
                }
            });

            Button continueButton = dialogView.findViewById(R.id.dialog_continue);
            continueButton.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    callback.onContinue();
                    dismiss();
                }
            });
        }
    }

    /**
     * Same as loadServerUrl, with the network-error toast enabled.
     */
    public static String getServerUrl(Activity activity) {
        return loadServerUrl(activity, true);
    }

    /**
     * The context must be a MainActivity. After the popup is shown, the current DSP settings from
     * the purchase view model are applied to the activity again.
     */
    public static void showPurchasePopup(Context context) {
        DialogFragment dialog = new PurchasePopupDialogFragment();
        dialog.show(((MainActivity) context).getSupportFragmentManager(), "showPurchasePopup");

        MusicViewModel purchaseViewModel = MediaUtil.getPurchaseViewModel((MainActivity) context);
        ((MainActivity) context).applyDspSettings((DspSettings) purchaseViewModel.getDspSettings().getValue());
    }

    /**
     * Same pattern as showPurchasePopup, for the trial notice.
     */
    public static void showTrialPopup(Context context, ContinueCallback callback, int titleRes, int messageRes) {
        DialogFragment dialog = new TrialPopupDialogFragment(callback, titleRes, messageRes);
        dialog.show(((MainActivity) context).getSupportFragmentManager(), "showTrialPopup");

        MusicViewModel purchaseViewModel = MediaUtil.getPurchaseViewModel((MainActivity) context);
        ((MainActivity) context).applyDspSettings((DspSettings) purchaseViewModel.getDspSettings().getValue());
    }

    /**
     * Saves the key under "activation_key", the name ActivationTask reads. It then runs a forced
     * ActivationTask with result toasts on a fresh single-thread executor; the context must be a
     * MainActivity.
     */
    public static void activateWithKey(Context context, String key) {
        AppUtils.putString(context, "activation_key", key);
        MainActivity listener = (MainActivity) context;

        Executors.newSingleThreadExecutor().execute(new ActivationTask(listener, true, true));
    }

    /**
     * Stores the key under the same name without starting an activation.
     */
    public static void saveActivationKey(Context context, String key) {
        AppUtils.putString(context, "activation_key", key);
    }

    /**
     * Reads extras.json from the app's internal files directory and returns one entry of
     * activationServerList. Index 1 is used only when both use_test_track and develop_mode are
     * set, otherwise index 0. Any exception, such as a missing file, bad JSON or too short a list,
     * ends in null, with a short network-error toast when showError is true.
     */
    public static String loadServerUrl(Activity activity, boolean showError) {
        try {
            FileInputStream inputStream = new FileInputStream(new File(activity.getFilesDir(), "extras.json"));
            String jsonString = AppUtils.readStream(inputStream);

            Extras extras = new Gson().fromJson(jsonString, Extras.class);

            boolean useTestTrack = AppUtils.getBoolean2(activity, "use_test_track");
            boolean developMode = AppUtils.getBoolean2(activity, "develop_mode");

            return extras.activationServerList[useTestTrack && developMode ? 1 : 0];
        } catch (Exception e) {
        }

        if (showError) {
            ViewUtil.showShortToast(activity, activity.getString(R.string.network_error));
        }

        return null;
    }
}

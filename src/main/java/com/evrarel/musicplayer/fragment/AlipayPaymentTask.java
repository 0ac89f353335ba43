/*
 * Worker job that asks the server's /make_order_info endpoint for an order, sending this device's
 * public key. It pulls an RSA-encrypted key out of the response, decrypts it with the matching
 * private key and stores it as the activation key. It then starts the Alipay payment with the
 * response and posts the result map to the payer's handler with what = 1. getOrCreateKeyPair must
 * succeed first; any key store error ends the job before the request.
 */
package com.evrarel.musicplayer.fragment;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.evrarel.musicplayer.util.MediaUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.spline.AppUtils;

public class AlipayPaymentTask implements Runnable {
    public final PurchaseUtil.AlipayPayer owner;

    public AlipayPaymentTask(PurchaseUtil.AlipayPayer owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            PurchaseUtil.KeyPairHolder k2 = PurchaseUtil.getOrCreateKeyPair();
            Map<String, Object> orderParams = new HashMap<>();
            // Base64.DEFAULT wraps the output with line breaks, so the server receives a
            // multi-line Base64 text of the encoded public key.
            orderParams.put("clientPublicKey", new String(Base64.encode(k2.publicKey.getEncoded(), Base64.DEFAULT), StandardCharsets.UTF_8));
            String orderUrl = PurchaseUtil.getServerUrl((Activity) owner.context) + "/make_order_info";
            String orderString = AppUtils.httpPost(orderUrl, new JSONObject(orderParams).toString());
            if (TextUtils.isEmpty(orderString)) {
                return;
            }
            try {
                String o2 = URLDecoder.decode(orderString, "UTF-8");
                // The key is cut out as text: everything after the first "key": up to the next
                // comma. For {"key":abc,"n":1} this gives abc; if the value is quoted, the quotes
                // stay in the result passed to decryptRsa.
                String transactionId = o2.split("\"key\":")[1].split(",")[0];
                String decryptedTransactionId = MediaUtil.decryptRsa(transactionId, k2.privateKey);
                // The activation key is stored before payV2 runs, so it is saved whatever the
                // payment result turns out to be.
                PurchaseUtil.saveActivationKey(owner.context, decryptedTransactionId);
                PayTask alipay = new PayTask((Activity) owner.context);
                // payV2 gets the undecoded response; the decoded copy o2 is used only for pulling
                // out the key.
                Map<String, String> result = alipay.payV2(orderString, true);
                Log.i("alipay", result.toString());
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                owner.resultHandler.sendMessage(msg);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException | UnrecoverableEntryException | NoSuchProviderException | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Worker job that posts a JSON body to the server's /make_auth_info endpoint and passes the
 * returned string to the Alipay SDK's authV2. It then sends the SDK result map to the payer's
 * handler. Both the HTTP call and authV2 return synchronously, so the job runs on a thread other
 * than the one its handler serves.
 */
package com.evrarel.musicplayer.fragment;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.AuthTask;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.spline.AppUtils;

public class AlipayAuthTask implements Runnable {
    public final PurchaseUtil.AlipayPayer owner;

    public AlipayAuthTask(PurchaseUtil.AlipayPayer owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Map<String, Object> authParams = new HashMap<>();
        authParams.put("test", 123);
        // owner.context is cast to Activity here and for AuthTask, so the payer must be built with
        // an Activity or this throws ClassCastException.
        String authUrl = PurchaseUtil.getServerUrl((Activity) owner.context) + "/make_auth_info";
        String authString = AppUtils.httpPost(authUrl, new JSONObject(authParams).toString());
        // A null or empty response ends the job without sending any message, so the handler hears
        // nothing on failure.
        if (TextUtils.isEmpty(authString)) {
            return;
        }

        try {
            URLDecoder.decode(authString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        AuthTask alipay = new AuthTask((Activity) owner.context);
        Map<String, String> result = alipay.authV2(authString, true);

        Message msg = new Message();

        // what = 2 marks an auth result; the payment task sends 1, so one handler can tell the two
        // apart.
        msg.what = 2;

        msg.obj = result;
        owner.resultHandler.sendMessage(msg);
    }
}

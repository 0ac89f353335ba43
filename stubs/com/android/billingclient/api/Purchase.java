// Stand-in for Play Billing's Purchase: c is the purchase's JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public final String originalJson;
    public final JSONObject c;

    public Purchase(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        this.c = new JSONObject(originalJson);
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}

// Stand-in for Play Billing's SkuDetails: a is the JSON; a() sku, b() type, c() package name, d() token.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    public final String a;
    public final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.a = jsonSkuDetails;
        this.json = new JSONObject(jsonSkuDetails);
    }

    public String a() {
        return json.optString("productId");
    }

    public String b() {
        return json.optString("type");
    }

    public String c() {
        return json.optString("packageName");
    }

    public String d() {
        return json.optString("skuDetailsToken");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + a;
    }
}

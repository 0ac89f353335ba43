// Stand-in for Play Billing's SKU-details query task (under the name the code uses): finds no SKU.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import billing.SkuDetailsListener;
import billing.SkuItem;

public class f_2 implements Callable<Object> {
    public final SkuDetailsListener listener;

    public f_2(b_2 client, String skuType, ArrayList<SkuItem> skus, Object unused, SkuDetailsListener listener) {
        this.listener = listener;
    }

    @Override
    public Object call() {
        listener.onSkuDetailsResponse(j_2.l, null);
        return null;
    }
}

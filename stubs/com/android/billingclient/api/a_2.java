// Stand-in for Play Billing's BillingClient (under the name the code uses).
package com.android.billingclient.api;

import billing.ResultListener;

public abstract class a_2 {
    public abstract boolean isReady();

    public abstract void startConnection(ResultListener listener);
}

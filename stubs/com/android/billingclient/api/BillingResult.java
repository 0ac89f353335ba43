// Stand-in for Play Billing's BillingResult (com.android.billingclient:billing, not used here): the result
// of a billing call; a is the response code.
package com.android.billingclient.api;

public class BillingResult {
    public int a;

    public BillingResult(int responseCode) {
        this.a = responseCode;
    }

    public static Builder a() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "BillingResult{responseCode=" + a + "}";
    }

    public static class Builder {
        public int a;

        public BillingResult a() {
            return new BillingResult(a);
        }
    }
}

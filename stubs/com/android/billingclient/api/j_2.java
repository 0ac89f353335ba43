// Stand-in for Play Billing's table of BillingResult constants (under the name the code uses).
package com.android.billingclient.api;

public class j_2 {
    public static final BillingResult b = new BillingResult(3);   // BILLING_UNAVAILABLE
    public static final BillingResult f = new BillingResult(5);   // DEVELOPER_ERROR (empty SKU type)
    public static final BillingResult g = new BillingResult(-2);  // FEATURE_NOT_SUPPORTED (extra params)
    public static final BillingResult h = new BillingResult(-2);  // FEATURE_NOT_SUPPORTED (offer tokens)
    public static final BillingResult i = new BillingResult(5);   // DEVELOPER_ERROR (bad token)
    public static final BillingResult k = new BillingResult(0);   // OK
    public static final BillingResult l = new BillingResult(-1);  // SERVICE_DISCONNECTED
    public static final BillingResult m = new BillingResult(-3);  // SERVICE_TIMEOUT
    public static final BillingResult n = new BillingResult(-2);  // FEATURE_NOT_SUPPORTED (subscriptions)
    public static final BillingResult o = new BillingResult(-2);  // FEATURE_NOT_SUPPORTED (subscriptions update)
    public static final BillingResult p = new BillingResult(-2);  // FEATURE_NOT_SUPPORTED (multi-item)
}

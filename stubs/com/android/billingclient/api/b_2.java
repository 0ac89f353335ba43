// Stand-in for Play Billing's BillingClientImpl (under the name the code uses): it answers unpaid.
// The client is never ready, setup reports BILLING_UNAVAILABLE and there are no purchases; only a
// test's own call to addPurchase hands a purchase to the purchases-updated listener.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import billing.ResultListener;

public class b_2 extends a_2 {
    public String b = "stand-in";
    public Context e;
    public boolean i;
    public boolean j;
    public boolean l;
    public boolean m;
    public boolean p;
    public boolean q;
    public final PurchasesUpdatedListener listener;
    public final List<Purchase> purchases = new ArrayList<>();

    public b_2(boolean enablePendingPurchases, Context context, PurchasesUpdatedListener listener) {
        this.e = context;
        this.listener = listener;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void startConnection(final ResultListener resultListener) {
        new Handler(Looper.getMainLooper()).post(() -> resultListener.onResult(j_2.b));
    }

    /** Owned purchases of a type (only those a test added). */
    public List<Purchase> queryPurchases(String skuType) {
        return new ArrayList<>(purchases);
    }

    /** Reports a result with no purchases to the purchases-updated listener. */
    public void c(BillingResult result) {
        listener.onPurchasesUpdated(result, null);
    }

    /** Runs a billing task; the stand-in has no service to run it on. */
    public Future d(Callable callable, long timeoutMs, Runnable onTimeout) {
        return null;
    }

    /** The result for a call made while not connected. */
    public BillingResult f() {
        return j_2.l;
    }

    /** For tests only: a purchase arrives as from the store. */
    public void addPurchase(Purchase purchase) {
        purchases.add(purchase);
        List<Purchase> list = new ArrayList<>();
        list.add(purchase);
        listener.onPurchasesUpdated(j_2.k, list);
    }
}

/*
 * Receives purchase updates and hands each reported purchase to MainActivity.handlePurchase, the
 * same call BillingSetupHandler makes for purchases owned at start.
 */
package viewmodel;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.evrarel.musicplayer.MainActivity;

import java.util.List;

/**
 * Each purchase the store reports with an OK result goes to MainActivity.handlePurchase.
 */
public class PurchasesUpdatedHandler implements PurchasesUpdatedListener {
    public final MainActivity activity;

    public PurchasesUpdatedHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d("onPurchasesUpdated", "code " + billingResult.a);
        // A null list, or an a other than 0, leaves the update as a log line only.
        if (billingResult.a == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                MainActivity.handlePurchase(activity, purchase);
            }
        }
    }
}

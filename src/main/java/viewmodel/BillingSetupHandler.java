/*
 * Waits for billing setup to end. When a is 0, it queries the owned in-app purchases through the
 * activity's billing client and passes each one to MainActivity.handlePurchase. Cancellation does
 * nothing.
 */
package viewmodel;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.b_2;
import com.evrarel.musicplayer.MainActivity;

import billing.ResultListener;

/**
 * Billing set up at start: once connected, the owned in-app purchases go to MainActivity.handlePurchase.
 */
public class BillingSetupHandler implements ResultListener {
    public final MainActivity activity;

    public BillingSetupHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(BillingResult billingResult) {
        Log.d("onBillingSetupFinished", "code " + billingResult.a);
        if (billingResult.a == 0) {
            // The client is cast to b_2 to reach queryPurchases. When a is not 0, the query is
            // skipped entirely.
            for (Purchase purchase : ((b_2) activity.billingClient).queryPurchases("inapp")) {
                MainActivity.handlePurchase(activity, purchase);
            }
        }
    }

    @Override
    public void onCancel() {
    }
}

/*
 * Passes billing results on to the activity: any result, whatever its contents, starts the
 * activity's purchase setup, and a cancel does nothing.
 */
package app.media.browse;

import com.android.billingclient.api.BillingResult;
import com.evrarel.musicplayer.MainActivity;

import billing.ResultListener;

public class ActivityCallback implements ResultListener {
    public final MainActivity activity;

    public ActivityCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(com.android.billingclient.api.BillingResult result) {
        activity.setupPurchase();
    }

    @Override
    public void onCancel() {}
}

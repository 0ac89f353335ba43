// Stand-in for Play Billing's BillingClientStateListener (setup finished / service disconnected).
package billing;

import com.android.billingclient.api.BillingResult;

public interface ResultListener {
    void onResult(BillingResult result);

    void onCancel();
}

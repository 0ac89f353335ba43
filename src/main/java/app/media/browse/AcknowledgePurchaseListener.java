/*
 * Writes a field of the billing result to the debug log under the "acknowledgePurchase" tag and
 * does nothing else; the constructor does not keep the activity it receives.
 */
package app.media.browse;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.evrarel.musicplayer.MainActivity;

import billing.AcknowledgeListener;

public class AcknowledgePurchaseListener implements AcknowledgeListener {
    public AcknowledgePurchaseListener(MainActivity mainActivity) {
    }

    @Override
    public void onAcknowledged(BillingResult billingResult) {
        Log.d("acknowledgePurchase", "code " + billingResult.a);
    }
}

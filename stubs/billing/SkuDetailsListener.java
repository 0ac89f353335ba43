// Stand-in for Play Billing's SkuDetailsResponseListener.
package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface SkuDetailsListener {
    void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list);
}

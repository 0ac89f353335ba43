// Stand-in for Play Billing's BillingFlowParams.
package billing;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

public class FlowParams {
    public boolean hasPackageName;
    public String accountId;
    public String obfuscatedProfileId;
    public String skuToReplace;
    public String oldSkuPurchaseToken;
    public int prorationMode;
    public ArrayList<SkuDetails> skuDetailsList;
    public boolean vrPurchaseFlow;

    /**
     * Ignores its argument; all fields stay default.
     */
    public FlowParams(Object unused) {
    }
}

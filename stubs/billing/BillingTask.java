// Stand-in for Play Billing's service tasks (acknowledge, buy intent): the stand-in has no store
// service, so a task yields no reply.
package billing;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.b_2;

import java.util.concurrent.Callable;

public class BillingTask implements Callable<Object> {
    public BillingTask(b_2 client, AcknowledgeParams params, AcknowledgeListener listener) {
    }

    public BillingTask(b_2 client, FlowParams params, SkuDetails skuDetails) {
    }

    public BillingTask(b_2 client, SkuDetails skuDetails, String skuType) {
    }

    @Override
    public Object call() {
        return null;
    }
}

// Stand-in for Play Billing's buy-intent task with extra parameters: no store service, no reply.
package billing;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.b_2;

import java.util.concurrent.Callable;

public class BuyIntentTask implements Callable<Object> {
    public BuyIntentTask(b_2 client, int apiVersion, SkuDetails skuDetails, String skuType, FlowParams params, Bundle extras) {
    }

    @Override
    public Object call() {
        return null;
    }
}

// Stand-in for Play Billing's timeout runnable: reports SERVICE_TIMEOUT to the waiting listener.
package tasks;

import com.android.billingclient.api.j_2;

import billing.AcknowledgeListener;
import billing.SkuDetailsListener;

public class TimeoutCallback implements Runnable {
    public final AcknowledgeListener ackListener;
    public final SkuDetailsListener skuListener;

    public TimeoutCallback(AcknowledgeListener listener) {
        this.ackListener = listener;
        this.skuListener = null;
    }

    public TimeoutCallback(SkuDetailsListener listener) {
        this.ackListener = null;
        this.skuListener = listener;
    }

    @Override
    public void run() {
        if (ackListener != null) {
            ackListener.onAcknowledged(j_2.m);
        } else {
            skuListener.onSkuDetailsResponse(j_2.m, null);
        }
    }
}

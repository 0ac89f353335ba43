// Stand-in for Play Billing's logging and reply-bundle helper.
package billingutil;

import android.os.Bundle;
import android.util.Log;

public class BillingHelper {
    public static void logWarn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void logVerbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static int getResponseCode(Bundle bundle, String tag) {
        if (bundle == null) {
            logWarn(tag, "Unexpected null bundle received!");
            return 6;
        }
        // A non-int code reads as 0 here, where the library reports 6.
        return bundle.getInt("RESPONSE_CODE", 0);
    }

    public static String getDebugMessage(Bundle bundle, String tag) {
        return bundle == null ? "" : bundle.getString("DEBUG_MESSAGE", "");
    }
}

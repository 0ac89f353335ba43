// Stand-in for Play Billing's ProxyBillingActivity: the unpaid stand-in never reaches it.
package com.android.billingclient.api;

import android.app.Activity;

public class ProxyBillingActivity extends Activity {
}

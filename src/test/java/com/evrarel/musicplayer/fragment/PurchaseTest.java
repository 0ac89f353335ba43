/*
 * Checks each way the app unlocks the full version or refuses to: the purchase pop-up, store
 * purchases delivered through the billing client, order, authorisation and key activation requests
 * to a server the test starts, the start-up activation check, and the trial pop-up. setUp starts
 * the server, writes its url into extras.json in the files directory, and creates the activity
 * with a billing client. Each test then drives a pop-up or task and reads the outcome from
 * MusicViewModel.isFullVersion, the stored preferences, or the request paths the server recorded.
 * Because requests complete while the test thread waits, waitForRequests polls the server before
 * idling the looper.
 */
package com.evrarel.musicplayer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Binder;
import android.os.Looper;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.b_2;
import com.evrarel.musicplayer.MainActivity;
import com.evrarel.musicplayer.MediaPlaybackService;
import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.util.MediaUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.security.PublicKey;

import app.media.browse.MusicViewModel;
import app.spline.AppUtils;
import standin.ActivationServer;
import viewmodel.PurchasesUpdatedHandler;

/** Purchase pop-up, Google Play, Alipay, activation key, start-up check and trial pop-up (issue 11). */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private MainActivity activity;
    private ActivationServer server;

    @Before
    public void setUp() throws Exception {
        // The static prefs field is cleared so AppUtils reads preferences again for this test's
        // application instead of keeping one from an earlier test.
        AppUtils.prefs = null;
        server = new ActivationServer();
        String url = server.start();
        // the playback service's binder is not served here: the browser's connection stays pending
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MediaPlaybackService.class), new Binder());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The same url fills both entries of activationServerList, so whichever server the app
        // tries, the request is recorded by this test's server.
        try (FileWriter out = new FileWriter(new File(activity.getFilesDir(), "extras.json"))) {
            out.write("{\"activationServerList\": [\"" + url + "\", \"" + url + "\"]}");
        }
        // A client is created only when none exists yet. The store purchase tests below deliver
        // their purchases through this client's addPurchase, so they cast it back to b_2.
        if (activity.billingClient == null) {
            // what MediaBrowser.onConnected does once the playback service answers
            activity.billingClient = new b_2(true, activity, new PurchasesUpdatedHandler(activity));
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MusicViewModel viewModel() {
        return MediaUtil.getPurchaseViewModel(activity);
    }

    private View showPurchasePopup() {
        PurchaseUtil.showPurchasePopup(activity);
        idle();
        Fragment popup = activity.getSupportFragmentManager().findFragmentByTag("showPurchasePopup");
        assertNotNull(popup);
        return popup.requireView();
    }

    private void waitForRequests(int count) throws InterruptedException {
        // Polls every 25 ms for up to 1200 rounds, about 30 s, until the server has seen count
        // requests. A shortfall does not fail here; the assertions that follow do.
        for (int i = 0; i < 1200 && server.requests.size() < count; i++) {
            Thread.sleep(25);
        }
        // The extra 200 ms gives the app time to handle the last reply, and the idle then runs
        // whatever that reply posted to the main looper.
        Thread.sleep(200);
        idle();
    }

    @Test
    public void purchasePopupOffersEveryWayToBuy() {
        View popup = showPurchasePopup();
        assertEquals(View.VISIBLE, popup.findViewById(R.id.dialog_buy_google_play).getVisibility());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.dialog_buy_alipay).getVisibility());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.dialog_restore_alipay).getVisibility());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.dialog_enter_key).getVisibility());
        // Cancel closes the pop-up, so its tag is no longer found.
        popup.findViewById(R.id.dialog_cancel).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("showPurchasePopup"));
    }

    @Test
    public void googlePlayWithoutBillingFindsNoProduct() {
        showPurchasePopup().findViewById(R.id.dialog_buy_google_play).performClick();
        idle();
        // In this setup the store path ends in the billing_info_not_found toast and leaves the
        // version locked.
        assertEquals(activity.getString(R.string.billing_info_not_found), ShadowToast.getTextOfLatestToast());
        assertFalse(viewModel().isFullVersion());
    }

    @Test
    public void storePurchaseOfTheFullVersionUnlocks() throws Exception {
        ((b_2) activity.billingClient).addPurchase(new Purchase(
                "{\"productId\":\"full_version_001\",\"purchaseState\":0,\"acknowledged\":true,\"purchaseToken\":\"t\"}"));
        // The purchase is handled only once the main looper has been idled, which is why idle
        // comes before the check.
        idle();
        assertTrue(viewModel().isFullVersion());
    }

    @Test
    public void pendingStorePurchaseDoesNotUnlock() throws Exception {
        ((b_2) activity.billingClient).addPurchase(new Purchase(
                "{\"productId\":\"full_version_001\",\"purchaseState\":4,\"acknowledged\":false,\"purchaseToken\":\"t\"}"));
        idle();
        // This purchase differs from the unlocking one only in purchaseState 4 and acknowledged
        // false, and it leaves the version locked.
        assertFalse(viewModel().isFullVersion());
    }

    @Test
    public void alipayPaymentIsRefusedAnOrder() throws Exception {
        showPurchasePopup().findViewById(R.id.dialog_buy_alipay).performClick();
        waitForRequests(5);
        // The order request comes first. After the refusal no activation_key is stored, so nothing
        // unlocks.
        assertEquals("/make_order_info", server.requests.get(0));
        assertFalse(viewModel().isFullVersion());
        assertNull(AppUtils.getPrefs(activity).getString("activation_key", null));
    }

    @Test
    public void alipayRestoreIsRefusedAuthorisation() throws Exception {
        showPurchasePopup().findViewById(R.id.dialog_restore_alipay).performClick();
        waitForRequests(5);
        // Restoring starts with make_auth_info instead of make_order_info.
        assertEquals("/make_auth_info", server.requests.get(0));
        assertFalse(viewModel().isFullVersion());
    }

    @Test
    public void enteredKeyIsStoredAndRefused() throws Exception {
        showPurchasePopup().findViewById(R.id.dialog_enter_key).performClick();
        idle();
        DialogFragment enterKey = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("showEnterKey");
        assertNotNull(enterKey);
        // The key dialog reuses the playlist-name field id for its text input.
        android.app.AlertDialog dialog = (android.app.AlertDialog) enterKey.requireDialog();
        ((EditText) dialog.findViewById(R.id.create_playlist_dialog_playlist_name)).setText("KEY-1234");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        waitForRequests(5);
        // The key is stored as typed even though the /activate request that follows is refused.
        assertEquals("KEY-1234", AppUtils.getPrefs(activity).getString("activation_key", null));
        assertEquals("/activate", server.requests.get(0));
        assertFalse(viewModel().isFullVersion());
    }

    @Test
    public void startCheckWithoutKeyAsksNothing() {
        // With no stored activation_key the check returns without contacting any server. That is
        // why run() can be called on the test thread and the request list checked at once.
        new ActivationTask(activity, false, false).run();
        assertTrue(server.requests.isEmpty());
        assertFalse(viewModel().isFullVersion());
    }

    @Test
    public void startCheckKeepsActivationOfTheLastDay() throws Exception {
        // The timestamp is one hour old (3600000 ms) and is encrypted with the app's own public
        // key. It therefore falls within the last day and is accepted: the check still sends its
        // five requests, and the version unlocks.
        PublicKey key = PurchaseUtil.getOrCreateKeyPair().publicKey;
        AppUtils.putString(activity, "activation_key", "KEY-1234");
        AppUtils.putString(activity, "activation_ts",
                MediaUtil.encryptRsa(Long.toString(System.currentTimeMillis() - 3600000L), key));
        new ActivationTask(activity, false, false).run();
        idle();
        assertEquals(5, server.requests.size());
        assertTrue(viewModel().isFullVersion());
    }

    @Test
    public void trialPopupContinuesOrOffersThePurchase() {
        // A one-element array lets the lambda set the flag.
        final boolean[] continued = {false};
        PurchaseUtil.showTrialPopup(activity, () -> continued[0] = true, R.string.buy_full_version, R.string.buy_full_version_description);
        idle();
        View trial = activity.getSupportFragmentManager().findFragmentByTag("showTrialPopup").requireView();
        // Continue runs the callback that was passed to showTrialPopup.
        trial.findViewById(R.id.dialog_continue).performClick();
        idle();
        assertTrue(continued[0]);

        PurchaseUtil.showTrialPopup(activity, () -> { }, R.string.buy_full_version, R.string.buy_full_version_description);
        idle();
        activity.getSupportFragmentManager().findFragmentByTag("showTrialPopup").requireView()
                .findViewById(R.id.dialog_buy).performClick();
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("showPurchasePopup"));
    }
}

/*
 * Runs the player's main screen and links it to MediaPlaybackService through a MediaBrowserCompat.
 * onStart connects, and the connection callback builds a MediaControllerCompat, registers
 * controllerCallback, starts the billing client and plays any file URI the launch intent carried.
 * onStop unregisters the callback and disconnects. Service callbacks feed metadata, playback
 * state, DSP settings and the play queue into the shared MusicViewModel, while methods such as
 * playUriWithExtras, seekToFraction, applyDspSettings and sendPlayQueue send commands back through
 * the transport controls. Billing queries the full_version_001 in-app product, launches its buy
 * flow and enables the app when a matching purchase is seen. onCreate also resolves the Firebase
 * database, writes per-device preference defaults and loads library data once storage permission
 * is granted.
 */
package com.evrarel.musicplayer;

import android.accounts.Account;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.appcompat.app.AppCompatActivity;

import billing.AcknowledgeParams;
import billing.BillingTask;
import billing.BuyIntentTask;
import billing.FlowParams;
import billing.SkuDetailsListener;
import billing.SkuItem;

import billingutil.BillingHelper;

import checks.Checks;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.j_2;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.evrarel.musicplayer.fragment.ActivationTask;
import com.evrarel.musicplayer.model.DspSettings;
import com.evrarel.musicplayer.model.PeqParameter;
import com.evrarel.musicplayer.model.PlayQueue;
import com.evrarel.musicplayer.util.MediaUtil;
import com.evrarel.musicplayer.view.VisualizerView;

import androidx.activity.result.contract.ActivityResultContracts.RequestPermission;

import dburl.ParsedUrl;
import dburl.UrlParser;

import firebasedb.Database;
import firebasedb.DatabaseComponent;
import firebasedb.DatabaseInitException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import logging.LogUtil;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.PermissionChecker;

import app.spline.AppUtils;
import app.spline.ImpulseResponses;

import androidx.activity.result.ActivityResultLauncher;

import setup.ActivitySetup;

import signin.SignInExtension;

import tasks.TimeoutCallback;

import app.media.browse.AcknowledgePurchaseListener;
import app.media.browse.AlbumsLoader;
import app.media.browse.ArtistsLoader;
import viewmodel.BillingSetupHandler;
import app.media.browse.GenresLoader;
import app.media.browse.HeadphoneListDownloadListener;
import viewmodel.MediaLibraryLoader;
import app.media.browse.MusicViewModel;
import viewmodel.PermissionResultCallback;
import app.media.browse.PlayerViewModel;
import viewmodel.PurchasesUpdatedHandler;
import app.media.browse.ServerListDownloadListener;

public class MainActivity extends AppCompatActivity {
    public static final String[] STATIC_FILE_HOSTS = {"https://cdn-a.example",
            "https://cdn-b.example"};

    /**
     * Built in onCreate, connected in onStart and disconnected in onStop. onConnected reads its
     * session token and root, so those reads are valid only while it is connected.
     */
    public MediaBrowserCompat mediaBrowser;

    /**
     * Assigned in onConnected, so it stays null until the browser first connects. setupPurchase
     * and handlePurchase cast it to b_2 and call into it, so they must not run before that point.
     * Each reconnect replaces it with a new client.
     */
    public com.android.billingclient.api.a_2 billingClient;

    /**
     * Filled once in onCreate and only when still null, so a later onCreate on the same instance
     * keeps the existing database.
     */
    public Database database;

    public boolean playbackReady;

    /**
     * Passed to the MediaBrowserCompat built in onCreate. Only onConnected does any work; a
     * suspended or failed connection leaves the last controller and billing client in place.
     */
    public final MediaBrowserCompat.ConnectionCallback connectionCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            try {
                Log.i("service", "connected");
                // The session token links a new controller to the service's session.
                // setMediaController attaches it to this activity, so the later
                // getMediaController(this) calls in pauseMusic, playUriWithExtras and similar
                // methods return it. Before this runs they return null.
                MediaSessionCompat.Token token = mediaBrowser.getSessionToken();
                MediaControllerCompat mediaController = new MediaControllerCompat(MainActivity.this, token);
                MediaControllerCompat.setMediaController(MainActivity.this, mediaController);
                MusicViewModel purchaseViewModel = MediaUtil.getPurchaseViewModel(MainActivity.this);
                MediaMetadataCompat mediaMetadata = mediaController.getMetadata();
                // The view model's LiveData may not exist yet, so it is created here before any
                // postValue. controllerCallback and onSessionEvent follow the same lazy pattern
                // for nowPlayingMetadata and playQueue.
                if (purchaseViewModel.nowPlayingMetadata == null) {
                    MutableLiveData<MediaMetadataCompat> nowPlayingMetadata = new MutableLiveData<>();
                    purchaseViewModel.nowPlayingMetadata = nowPlayingMetadata;
                }
                if (mediaMetadata != null) {
                    purchaseViewModel.nowPlayingMetadata.postValue(mediaMetadata);
                }
                // Seeds the view model with the current state, and the metadata above, before
                // controllerCallback is registered. From then on, the callback delivers later
                // changes.
                purchaseViewModel.setPlaybackState(mediaController.getPlaybackState());
                Log.d("Set playbackstate on buildTransportControls", mediaController.getPlaybackState().toString());
                mediaController.registerCallback(controllerCallback);
                Log.d("rootId", mediaBrowser.getRoot());

                MainActivity mainActivity = MainActivity.this;
                Objects.requireNonNull(mainActivity);
                Log.d("MainActivity", "setupPurchase");
                // Creates a fresh billing client on every connect. PurchasesUpdatedHandler
                // receives purchase updates, and BillingSetupHandler is told when startConnection
                // finishes. Both take this activity, so they can reach billingClient and the view
                // model.
                PurchasesUpdatedHandler billingListener = new PurchasesUpdatedHandler(mainActivity);
                com.android.billingclient.api.b_2 client = new com.android.billingclient.api.b_2(true, mainActivity, billingListener);
                mainActivity.billingClient = client;
                client.startConnection(new BillingSetupHandler(mainActivity));
                // ActivationTask runs on its own single-thread executor, off the main thread. A
                // new executor is made on each connect.
                Executors.newSingleThreadExecutor().execute(new ActivationTask(mainActivity, false, false));

                // The URI is handled only here, after the controller exists, because
                // handleFileOpenIntent ends in playUri, which needs the controller. The data is
                // then cleared. Without that, every later reconnect (onStart after onStop) would
                // reopen the same file, because getIntent keeps returning the same intent.
                Intent newIntent = getIntent();
                Uri intentUri = newIntent.getData();
                Log.d("onConnected", "intent uri " + intentUri);
                if (intentUri != null) {
                    handleFileOpenIntent(intentUri);
                }
                newIntent.setData(null);
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        @Override
        public void onConnectionSuspended() {
        }

        @Override
        public void onConnectionFailed() {
        }

        // Rethrows any exception from the controller setup unchanged, checked ones included.
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    };

    /**
     * Registered in onConnected and unregistered in onStop. It relays service changes into
     * MusicViewModel through postValue, which lets these callbacks arrive on a thread other than
     * the main thread.
     */
    public MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            Log.i("metadata callback", metadata.toString());
            MusicViewModel purchaseViewModel = MediaUtil.getPurchaseViewModel(MainActivity.this);
            if (purchaseViewModel.nowPlayingMetadata == null) {
                purchaseViewModel.nowPlayingMetadata = new MutableLiveData<>();
            }
            purchaseViewModel.nowPlayingMetadata.postValue(metadata);
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            Log.i("playbackstate callback", state.toString());
            MusicViewModel purchaseViewModel = MediaUtil.getPurchaseViewModel(MainActivity.this);
            purchaseViewModel.setPlaybackState(state);
        }

        // Event names double as bundle keys. "set dsp switch" reads a Serializable DspSettings
        // under the same name, and "set play queue" reads a JSON string and parses it with
        // PlayQueue.fromJson. "set play mode" is only logged. Any other event is ignored.
        @Override
        public void onSessionEvent(String event, Bundle extras) {
            MusicViewModel purchaseViewModel = MediaUtil.getPurchaseViewModel(MainActivity.this);
            Log.d("MainActivity", "onSessionEvent " + event);
            if (TextUtils.equals(event, "set dsp switch")) {
                // The cast relies on the service putting a DspSettings under this key. A null
                // value is passed on to applyDspSettings in the view model as is.
                DspSettings dspSettings = (DspSettings) extras.getSerializable(event);
                purchaseViewModel.applyDspSettings(dspSettings);
            }
            if (TextUtils.equals(event, "set play queue")) {
                String queueJson = extras.getString("set play queue");
                PlayQueue playQueue = PlayQueue.fromJson(queueJson);
                Log.d("viewmodel", "receivePlayQueue");
                if (purchaseViewModel.playQueue == null) {
                    purchaseViewModel.playQueue = new MutableLiveData<>();
                }
                purchaseViewModel.playQueue.postValue(playQueue);
            }
            if (TextUtils.equals(event, "set play mode")) {
                Log.d("MainActivity", "play mode changed");
            }
        }

        @Override
        public void onSessionReady() {
            MediaControllerCompat.getMediaController(MainActivity.this).getTransportControls().sendCustomAction("set dsp switch", null);
            MediaControllerCompat.getMediaController(MainActivity.this).getTransportControls().sendCustomAction("set play queue", null);
            MediaControllerCompat.getMediaController(MainActivity.this).getTransportControls().sendCustomAction("set play mode", null);
        }
    };

    /**
     * Called with a purchase from the billing listeners. It enables the app only when productId is
     * full_version_001 and the mapped state is 1; otherwise it disables the app. Only an enabled
     * purchase can be acknowledged.
     */
    public static void handlePurchase(MainActivity mainActivity, Purchase purchase) {
        Objects.requireNonNull(mainActivity);
        Log.d("handlePurchase", "purchase " + purchase.toString());
        boolean productCheck = purchase.c.optString("productId").equals("full_version_001");
        // Maps the raw purchaseState: 4 becomes 2 and anything else becomes 1, including a missing
        // field, which defaults to 1. For example, raw 4 gives 2, so the view model is disabled
        // even if the product matches. Raw 1 gives 1 and enables it.
        int purchaseState = purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2;
        if (productCheck && purchaseState == 1) {
            MediaUtil.getPurchaseViewModel(mainActivity).setEnabled(true);
            // acknowledged defaults to true when absent, so acknowledgement is attempted only when
            // the JSON explicitly holds false.
            if (!purchase.c.optBoolean("acknowledged", true)) {
                JSONObject purchaseJson = purchase.c;
                // Prefers "token" and falls back to "purchaseToken". An empty result is caught by
                // the TextUtils.isEmpty branch below, which reports j_2.i to the listener.
                String purchaseToken = purchaseJson.optString("token", purchaseJson.optString("purchaseToken"));
                if (purchaseToken == null) {
                    throw new IllegalArgumentException("Purchase token must be set");
                }
                AcknowledgeParams params = new AcknowledgeParams(null);
                params.purchaseToken = purchaseToken;

                com.android.billingclient.api.a_2 billingList = mainActivity.billingClient;
                AcknowledgePurchaseListener ackListener = new AcknowledgePurchaseListener(mainActivity);
                com.android.billingclient.api.b_2 client = (com.android.billingclient.api.b_2) billingList;
                // Each failing check reports a j_2 result straight to ackListener and stops there.
                // Otherwise a BillingTask is submitted through client.d with a 30000 ms timeout,
                // and TimeoutCallback reports to the same listener on expiry. A null return from
                // client.d means nothing was scheduled, so client.f() is reported instead.
                if (!client.isReady()) {
                    ackListener.onAcknowledged(j_2.l);
                } else if (TextUtils.isEmpty(params.purchaseToken)) {
                    BillingHelper.logWarn("BillingClient", "Please provide a valid purchase token.");
                    ackListener.onAcknowledged(j_2.i);
                } else if (!client.m) {
                    ackListener.onAcknowledged(j_2.b);
                } else if (client.d(new BillingTask(client, params, ackListener), 30000L, new TimeoutCallback(ackListener)) == null) {
                    ackListener.onAcknowledged(client.f());
                }
            }
        } else {
            MediaUtil.getPurchaseViewModel(mainActivity).setEnabled(false);
        }
    }

    /**
     * Asks for details of the single in-app SKU full_version_001. The listener below then launches
     * the buy flow for each returned SkuDetails. It must run after billingClient has been set in
     * onConnected.
     */
    public final void setupPurchase() {
        ArrayList arrayList = new ArrayList();
        arrayList.add("full_version_001");
        List<String> skuList = new ArrayList(arrayList);
        com.android.billingclient.api.a_2 billingList = billingClient;
        SkuDetailsListener billingDetailsListener = new SkuDetailsListener() {
            @Override
            public void onSkuDetailsResponse(com.android.billingclient.api.BillingResult billingResult, List<SkuDetails> list) {
                // A null list shows the billing_info_not_found toast. A non-null list, even an
                // empty one, returns after the loop without a toast, so an empty list launches
                // nothing and shows nothing.
                if (list != null) {
                    Log.d("setupPurchase", "skuDetailsList " + list.size());
                    for (SkuDetails skuDetails : list) {
                        Log.d("setupPurchase", "skuDetails " + skuDetails.toString());
                        // Each returned SkuDetails is wrapped in its own one-element list, so a
                        // separate buy flow is attempted per item.
                        ArrayList<SkuDetails> arrayList2 = new ArrayList<>();
                        arrayList2.add(skuDetails);
                        if (arrayList2.isEmpty()) {
                            throw new IllegalArgumentException("SkuDetails must be provided.");
                        }
                        for (SkuDetails skuDetails2 : arrayList2) {
                            if (skuDetails2 == null) {
                                throw new IllegalArgumentException("SKU cannot be null.");
                            }
                        }
                        if (arrayList2.size() > 1) {
                            SkuDetails firstSkuDetails = arrayList2.get(0);
                            String firstSkuType = firstSkuDetails.b();
                            for (SkuDetails skuDetails4 : arrayList2) {
                                if (!firstSkuType.equals(skuDetails4.b())) {
                                    throw new IllegalArgumentException("SKUs should have the same type.");
                                }
                            }
                            String firstPackageName = firstSkuDetails.c();
                            for (SkuDetails skuDetails5 : arrayList2) {
                                if (!firstPackageName.equals(skuDetails5.c())) {
                                    throw new IllegalArgumentException("All SKUs must have the same package name.");
                                }
                            }
                        }
                        // Only skuDetailsList carries data; every other field is cleared.
                        // hasPackageName is true when the first item's c() is non-empty, and that
                        // alone makes hasExtraParams true further down.
                        FlowParams params = new FlowParams(null);
                        params.hasPackageName = !arrayList2.get(0).c().isEmpty();
                        params.accountId = null;
                        params.obfuscatedProfileId = null;
                        params.skuToReplace = null;
                        params.oldSkuPurchaseToken = null;
                        params.prorationMode = 0;
                        params.skuDetailsList = arrayList2;
                        params.vrPurchaseFlow = false;
                        MainActivity mainActivity = MainActivity.this;
                        com.android.billingclient.api.b_2 client = (com.android.billingclient.api.b_2) mainActivity.billingClient;
                        com.android.billingclient.api.BillingResult launchResult;
                        // Every failure reports its result to the client and leaves the block early.
                        launch:
                        {
                            if (!client.isReady()) {
                                launchResult = j_2.l;
                                client.c(launchResult);
                            } else {
                                ArrayList skuDetailsList = new ArrayList();
                                skuDetailsList.addAll(params.skuDetailsList);
                                SkuDetails skuDetails3 = (SkuDetails) skuDetailsList.get(0);
                                String skuType = skuDetails3.b();
                                // Subscription items need client.i, or the launch ends with j_2.n.
                                // Here the only SKU is queried as "inapp", so this check passes
                                // unless b() returns "subs".
                                if (skuType.equals("subs") && !client.i) {
                                    BillingHelper.logWarn("BillingClient", "Current client doesn't support subscriptions.");
                                    launchResult = j_2.n;
                                    client.c(launchResult);
                                } else {
                                    boolean isSubscriptionUpdate = params.skuToReplace != null;
                                    if (isSubscriptionUpdate && !client.j) {
                                        BillingHelper.logWarn("BillingClient", "Current client doesn't support subscriptions update.");
                                        launchResult = j_2.o;
                                        client.c(launchResult);
                                    } else {
                                        boolean hasExtraParams = (!params.vrPurchaseFlow && params.accountId == null && params.obfuscatedProfileId == null && params.prorationMode == 0 && !params.hasPackageName) ? false : true;
                                        if (hasExtraParams && !client.l) {
                                            BillingHelper.logWarn("BillingClient", "Current client doesn't support extra params for buy intent.");
                                            launchResult = j_2.g;
                                            client.c(launchResult);
                                        } else if (skuDetailsList.size() > 1 && !client.p) {
                                            BillingHelper.logWarn("BillingClient", "Current client doesn't support multi-item purchases.");
                                            launchResult = j_2.p;
                                            client.c(launchResult);
                                        } else {
                                            // Builds a log label joining each item's string form
                                            // with ", ". For two items A and B it is "A, B", with
                                            // no trailing separator because the comma is added
                                            // only before the last index.
                                            String skuNames = "";
                                            for (int i2 = 0; i2 < skuDetailsList.size(); i2++) {
                                                skuNames = String.valueOf(skuNames).concat(String.valueOf(skuDetailsList.get(i2)));
                                                if (i2 < skuDetailsList.size() - 1) {
                                                    skuNames = String.valueOf(skuNames).concat(", ");
                                                }
                                            }
                                            BillingHelper.logVerbose("BillingClient", "Constructing buy intent for " + skuNames + ", item type: " + skuType);
                                            Future future;
                                            // With client.l, a full extras Bundle and a
                                            // BuyIntentTask are built. The task's version argument
                                            // is 9 when client.m is set, otherwise 7 for a VR
                                            // flow, otherwise 6. Without client.l, a BillingTask
                                            // is used: the replace-SKU form when skuToReplace is
                                            // set, the plain form otherwise.
                                            if (client.l) {
                                                Bundle extras = new Bundle();
                                                extras.putString("playBillingLibraryVersion", client.b);
                                                if (params.prorationMode != 0) {
                                                    extras.putInt("prorationMode", params.prorationMode);
                                                }
                                                if (!TextUtils.isEmpty(params.accountId)) {
                                                    extras.putString("accountId", params.accountId);
                                                }
                                                if (!TextUtils.isEmpty(params.obfuscatedProfileId)) {
                                                    extras.putString("obfuscatedProfileId", params.obfuscatedProfileId);
                                                }
                                                if (params.vrPurchaseFlow) {
                                                    extras.putBoolean("vr", true);
                                                }
                                                if (!TextUtils.isEmpty(params.skuToReplace)) {
                                                    extras.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(new String[]{params.skuToReplace})));
                                                }
                                                if (!TextUtils.isEmpty(params.oldSkuPurchaseToken)) {
                                                    extras.putString("oldSkuPurchaseToken", params.oldSkuPurchaseToken);
                                                }
                                                if (client.m && client.q) {
                                                    extras.putBoolean("enablePendingPurchases", true);
                                                }
                                                if (!skuDetails3.d().isEmpty()) {
                                                    extras.putString("skuDetailsToken", skuDetails3.d());
                                                }
                                                ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                                ArrayList<String> offerIdTokens = new ArrayList<>();
                                                boolean hasOfferIdToken = false;
                                                // Collects one offer-id token per item, using ""
                                                // when the field is missing or the item JSON fails
                                                // to parse, so offerIdTokens stays aligned by index
                                                // with skuDetailsList. skuDetailsTokens only gets
                                                // non-empty values, so it can be shorter.
                                                for (Object item : skuDetailsList) {
                                                    SkuDetails itemDetails = (SkuDetails) item;
                                                    if (!itemDetails.d().isEmpty()) {
                                                        skuDetailsTokens.add(itemDetails.d());
                                                    }
                                                    String offerIdToken = "";
                                                    try {
                                                        offerIdToken = new JSONObject(itemDetails.a).optString("offer_id_token");
                                                    } catch (JSONException ignored) {
                                                    }
                                                    offerIdTokens.add(offerIdToken);
                                                    hasOfferIdToken |= !TextUtils.isEmpty(offerIdToken);
                                                }
                                                if (!skuDetailsTokens.isEmpty()) {
                                                    extras.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                                }
                                                // If any item carried an offer-id token, client.p is
                                                // required. Without it the launch reports j_2.h and
                                                // leaves the block before any task is submitted.
                                                if (hasOfferIdToken) {
                                                    if (!client.p) {
                                                        launchResult = j_2.h;
                                                        client.c(launchResult);
                                                        break launch;
                                                    }
                                                    extras.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                                }
                                                if (!TextUtils.isEmpty(skuDetails3.c())) {
                                                    extras.putString("skuPackageName", skuDetails3.c());
                                                }
                                                if (!TextUtils.isEmpty(null)) {
                                                    extras.putString("accountName", null);
                                                }
                                                // Every item after the first goes into
                                                // additionalSkus by its a() value. For three items,
                                                // indices 1 and 2 are added, giving a list of two.
                                                if (skuDetailsList.size() > 1) {
                                                    ArrayList<String> additionalSkus = new ArrayList<>(skuDetailsList.size() - 1);
                                                    for (int i6 = 1; i6 < skuDetailsList.size(); i6++) {
                                                        additionalSkus.add(((SkuDetails) skuDetailsList.get(i6)).a());
                                                    }
                                                    extras.putStringArrayList("additionalSkus", additionalSkus);
                                                }
                                                // PROXY_PACKAGE is read from this activity's own
                                                // launch intent. Its versionName comes from the
                                                // package manager, and "package not found" is stored
                                                // when the lookup throws NameNotFoundException.
                                                if (!TextUtils.isEmpty(mainActivity.getIntent().getStringExtra("PROXY_PACKAGE"))) {
                                                    String proxyPackage = mainActivity.getIntent().getStringExtra("PROXY_PACKAGE");
                                                    extras.putString("proxyPackage", proxyPackage);
                                                    try {
                                                        extras.putString("proxyPackageVersion", client.e.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                                                    } catch (PackageManager.NameNotFoundException e) {
                                                        extras.putString("proxyPackageVersion", "package not found");
                                                    }
                                                }
                                                future = client.d(new BuyIntentTask(client, client.m ? 9 : params.vrPurchaseFlow ? 7 : 6, skuDetails3, skuType, params, extras), 5000L, null);
                                            } else {
                                                future = isSubscriptionUpdate ? client.d(new BillingTask(client, params, skuDetails3), 5000L, null) : client.d(new BillingTask(client, skuDetails3, skuType), 5000L, null);
                                            }
                                            // Blocks the calling thread for up to 5000 ms waiting
                                            // for the buy-intent bundle. A non-zero response code
                                            // is wrapped in a new BillingResult, reported, and
                                            // ends the launch. Code 0 starts ProxyBillingActivity
                                            // with the BUY_INTENT PendingIntent from the bundle.
                                            try {
                                                Bundle bundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                                int responseCode = BillingHelper.getResponseCode(bundle, "BillingClient");
                                                BillingHelper.getDebugMessage(bundle, "BillingClient");
                                                if (responseCode != 0) {
                                                    BillingHelper.logWarn("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                                                    com.android.billingclient.api.BillingResult.Builder resultBuilder = com.android.billingclient.api.BillingResult.a();
                                                    resultBuilder.a = responseCode;
                                                    launchResult = resultBuilder.a();
                                                    client.c(launchResult);
                                                    break launch;
                                                }
                                                Intent intent = new Intent(mainActivity, ProxyBillingActivity.class);
                                                intent.putExtra("BUY_INTENT", (PendingIntent) bundle.getParcelable("BUY_INTENT"));
                                                mainActivity.startActivity(intent);
                                            } catch (TimeoutException | CancellationException unused) {
                                                BillingHelper.logWarn("BillingClient", "Time out while launching billing flow: ; for sku: " + skuNames + "; try to reconnect");
                                                launchResult = j_2.m;
                                                client.c(launchResult);
                                                break launch;
                                            } catch (Exception unused2) {
                                                BillingHelper.logWarn("BillingClient", "Exception while launching billing flow: ; for sku: " + skuNames + "; try to reconnect");
                                                launchResult = j_2.l;
                                                client.c(launchResult);
                                                break launch;
                                            }
                                            // Reached only after startActivity returned. The
                                            // result is kept for the log line below, but client.c
                                            // is not called on this path.
                                            launchResult = j_2.k;
                                        }
                                    }
                                }
                            }
                        }
                        // Logs the code of whichever result the block produced.
                        LogUtil.debug("responseCode ", launchResult.a, "setupPurchase");
                    }
                    return;
                }
                Log.d("setupPurchase", "skuDetailsList " + list);
                Toast.makeText(MainActivity.this, getString(R.string.billing_info_not_found), Toast.LENGTH_SHORT).show();
            }
        };
        // Runs the details query. If the client is not ready, the listener gets a null list and
        // shows the toast. Otherwise every SKU must be non-empty, or IllegalArgumentException is
        // thrown. Each SKU is wrapped in a SkuItem and sent as an f_2 task with a 30000 ms
        // timeout; a null return reports client.f() with a null list.
        com.android.billingclient.api.b_2 client = (com.android.billingclient.api.b_2) billingList;
        if (!client.isReady()) {
            billingDetailsListener.onSkuDetailsResponse(j_2.l, null);
        } else if (TextUtils.isEmpty("inapp")) {
            BillingHelper.logWarn("BillingClient", "Please fix the input params. SKU type can't be empty.");
            billingDetailsListener.onSkuDetailsResponse(j_2.f, null);
        } else {
            ArrayList skuItems = new ArrayList();
            for (String sku : skuList) {
                if (TextUtils.isEmpty(sku)) {
                    throw new IllegalArgumentException("SKU must be set.");
                }
                skuItems.add(new SkuItem(sku, null));
            }
            if (client.d(new f_2(client, "inapp", skuItems, null, billingDetailsListener), 30000L, new TimeoutCallback(billingDetailsListener)) == null) {
                billingDetailsListener.onSkuDetailsResponse(client.f(), null);
            }
        }
    }

    /**
     * The test prefix is used only when both use_test_track and develop_mode are true; any other
     * combination gives the release prefix. loadAppData appends file names to it, for example
     * prefix plus "headphone_list.json".
     */
    public String getTrackPathPrefix() {
        return AppUtils.getBoolean2(this, "use_test_track") && AppUtils.getBoolean2(this, "develop_mode") ? "/test489thg91s/" : "/releasea8dft43he/";
    }

    /**
     * Resolves the URI to a file path and asks the media scanner to index it. Playback starts from
     * the scanner callback, so a file the scanner returns no URI for is never played.
     */
    public final void handleFileOpenIntent(final Uri uri) {
        final String realPath = MediaUtil.returnRealPath(this, uri);
        MediaScannerConnection.OnScanCompletedListener onScanCompletedListener = new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, final Uri scannedUri) {
                Log.d("handleFileOpenIntent", "intent mediaUri " + scannedUri);
                if (scannedUri != null) {
                    final Uri openedUri = Uri.parse(scannedUri.toString().replace("external_primary", "external"));
                    // observeForever must be called on the main thread, and playUri touches views,
                    // so both run in a task posted to the main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            final MusicViewModel purchaseViewModel = MediaUtil.getPurchaseViewModel(MainActivity.this);
                            // Waits for the first non-null playlist list. Every item whose media
                            // URI equals the opened one gets its own PlayQueueObserver, so
                            // duplicate matches register more than one. The observer then removes
                            // itself. A null list keeps it registered for the next change.
                            purchaseViewModel.getPlaylists().observeForever(new Observer<List<MediaBrowserCompat.MediaItem>>() {
                                @Override
                                public void onChanged(List<MediaBrowserCompat.MediaItem> list) {
                                    if (list != null) {
                                        for (MediaBrowserCompat.MediaItem mediaItem : list) {
                                            Uri mediaUri = mediaItem.getDescription().getMediaUri();
                                            if (mediaUri != null && openedUri.toString().equals(mediaUri.toString())) {
                                                purchaseViewModel.getPlayQueue().observeForever(new PlayQueueObserver(purchaseViewModel, mediaItem));
                                            }
                                        }
                                        purchaseViewModel.getPlaylists().removeObserver(this);
                                    }
                                }
                            });
                            // Playback starts at once, without waiting for the playlist match
                            // above.
                            playUri(openedUri);
                        }
                    });
                }
            }
        };
        MediaScannerConnection.scanFile(this, new String[]{realPath}, null, onScanCompletedListener);
    }

    /**
     * Shows the progress dialog on the calling thread, then does all loading on a new background
     * executor. The handler carries progress updates back to the main looper, where the dialog
     * lives.
     */
    public void loadAppData() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(R.string.loading_message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                MusicViewModel purchaseViewModel = MediaUtil.getPurchaseViewModel(MainActivity.this);
                // Message 0 shows the dialog, 1 sets progress arg1 of arg2, 2 dismisses it.
                Handler handler = new Handler(MainActivity.this.getMainLooper()) {
                    @Override
                    public void handleMessage(Message message) {
                        int what = message.what;
                        if (what == 0) {
                            progressDialog.show();
                        } else if (what == 1) {
                            int progress = message.arg1;
                            int max = message.arg2;
                            progressDialog.setMax(max);
                            progressDialog.setProgress(progress);
                        } else if (what == 2) {
                            progressDialog.dismiss();
                        }
                    }
                };
                // Casts the view model's appContext to MainActivity to reach getTrackPathPrefix.
                // This holds only while that context is this activity, and any other context makes
                // the cast throw.
                String headphoneListPath = ((MainActivity) purchaseViewModel.appContext).getTrackPathPrefix() + "headphone_list.json";
                // The two JSON downloads are started before the library load. Their listeners
                // update the view model when they finish.
                AppUtils.startDownload(purchaseViewModel.appContext, new String[]{headphoneListPath}, "", false, true, false, new HeadphoneListDownloadListener(purchaseViewModel));
                String extrasPath = ((MainActivity) purchaseViewModel.appContext).getTrackPathPrefix() + "extras.json";
                AppUtils.startDownload(purchaseViewModel.appContext, new String[]{extrasPath}, "", false, true, false, new ServerListDownloadListener(purchaseViewModel));
                boolean usingRoomDb = AppUtils.getBoolean2(purchaseViewModel.appContext, "use_room_db");
                // The library loader gets the handler so it can drive the dialog with messages 0,
                // 1 and 2.
                Thread thread = new Thread(new MediaLibraryLoader(purchaseViewModel, handler, usingRoomDb));
                thread.start();
                // Only with use_room_db does this thread wait for the library loader. The album,
                // artist and genre loaders then start after it finishes; without it, they run
                // concurrently with the library loader.
                if (usingRoomDb) {
                    try {
                        thread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                Executors.newSingleThreadExecutor().execute(new AlbumsLoader(purchaseViewModel));
                Executors.newSingleThreadExecutor().execute(new ArtistsLoader(purchaseViewModel));
                Executors.newSingleThreadExecutor().execute(new GenresLoader(purchaseViewModel));
                purchaseViewModel.refreshPlaylists();
            }
        });
    }

    /**
     * Pauses only when the state is STATE_PLAYING; any other state is left alone. It needs the
     * controller from onConnected, because getMediaController returns null before then.
     */
    public void pauseMusic() {
        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(this);
        if (mediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
            Log.d("MainActivity", "musicPause");
            mediaController.getTransportControls().pause();
        }
    }

    /**
     * Sends play for any state other than STATE_PLAYING, including paused, stopped and buffering.
     */
    public void resumeMusic() {
        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(this);
        int state = mediaController.getPlaybackState().getState();
        LogUtil.debug("", state, "musicPlay");
        if (state != PlaybackStateCompat.STATE_PLAYING) {
            mediaController.getTransportControls().play();
        }
    }

    public void playUri(Uri uri) {
        playUriWithExtras(uri, new Bundle());
    }

    /**
     * The visualizer's amplitude list is cleared while holding the list's own monitor. The
     * visualizer may be absent from the layout, or its list unset, and either case is skipped.
     */
    public void playUriWithExtras(Uri uri, Bundle bundle) {
        Log.d("MainActivity", "client musicPlay " + uri);
        MusicViewModel purchaseViewModel = MediaUtil.getPurchaseViewModel(this);
        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(this);
        VisualizerView visualizerView = (VisualizerView) findViewById(R.id.playing_layout_visualizer);
        if (!(visualizerView == null || visualizerView.amplitudes == null)) {
            synchronized (visualizerView.amplitudes) {
                visualizerView.amplitudes.clear();
            }
        }
        int state = mediaController.getPlaybackState().getState();
        Log.d("pbState", Integer.toString(state));
        // A playing track is stopped before playFromUri. Other states go straight to playFromUri
        // with the given extras.
        if (state == PlaybackStateCompat.STATE_PLAYING) {
            MediaControllerCompat.getMediaController(this).getTransportControls().stop();
        }
        mediaController.getTransportControls().playFromUri(uri, bundle);
    }

    /**
     * Position and metadata are read before anything is replayed. The current media URI is then
     * replayed with ignore_audio_focus set, the saved position is restored when the view model has
     * metadata, and playback is paused unless the controller reports STATE_PLAYING. For example, a
     * saved position of 90000 ms is sent as seekTo(90000). Without metadata, nothing happens.
     */
    public void restoreCurrentPosition() {
        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(this);
        long position = mediaController.getPlaybackState().getPosition();
        MediaMetadataCompat metadata = mediaController.getMetadata();
        if (metadata != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("ignore_audio_focus", true);
            playUriWithExtras(metadata.getDescription().getMediaUri(), bundle);
            Log.d("MainActivity", "musicSeekTo positionMs" + position);
            if (MediaUtil.getPurchaseViewModel(this).getNowPlayingMetadata().getValue() != null) {
                MediaControllerCompat.getMediaController(this).getTransportControls().seekTo(position);
            }
            if (mediaController.getPlaybackState().getState() != PlaybackStateCompat.STATE_PLAYING) {
                mediaController.getTransportControls().pause();
            }
        }
    }

    public void seekToFraction(double fraction) {
        Log.d("MainActivity", "musicSeekTo " + fraction);
        MusicViewModel purchaseViewModel = MediaUtil.getPurchaseViewModel(this);
        MediaMetadataCompat metadata = purchaseViewModel.getNowPlayingMetadata().getValue();
        if (metadata != null) {
            // The target is the track duration in ms times the fraction, rounded. For example,
            // 0.25 of a 240000 ms track seeks to 60000 ms. With no metadata in the view model, no
            // seek is sent.
            MediaControllerCompat.getMediaController(this).getTransportControls().seekTo(Math.round(((double) metadata.getLong("android.media.metadata.DURATION")) * fraction));
        }
    }

    public void applyDspSettings(DspSettings dspSettings) {
        if (dspSettings == null) {
            return;
        }
        Log.d("musicSetDspSwitch", dspSettings.toString());
        // After the preference that called this has stored its new value.
        new Handler(Looper.getMainLooper()).post(this::updateGlobalEq);
        // The global EQ update is already queued, so it still runs when no controller is attached.
        // Only the custom action to the service is skipped then.
        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(this);
        if (mediaController == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("set dsp switch", dspSettings);
        // The settings travel under the same key as the action name, which is the key
        // onSessionEvent reads back.
        mediaController.getTransportControls().sendCustomAction("set dsp switch", bundle);
    }

    /** Stores the app's EQ response at the global EQ's band frequencies and tells GlobalEqService. */
    public void updateGlobalEq() {
        // Builds filters from the stored PEQ parameters. A null result means nothing is stored or
        // broadcast.
        float[][][] filters = ImpulseResponses.buildFilters(this, PeqParameter.getPeqParameters(this), false, true);
        if (filters == null) {
            return;
        }
        // 0.5 Hz per point up to 24000 Hz
        ArrayList<float[]> response = ImpulseResponses.computeResponse(this, 48000, false, filters);
        float[] frequencies = ImpulseResponses.getFrequencies();
        // One value is kept per frequency after the first, so the array is one shorter than the
        // frequency list. Each frequency is doubled to index the 0.5 Hz grid, and column 1 is
        // read. For example, 1000 Hz reads row 2000, and 31.25 Hz rounds 62.5 up to row 63.
        float[] interval = new float[frequencies.length - 1];
        for (int i = 1; i < frequencies.length; i++) {
            interval[i - 1] = response.get(Math.round(frequencies[i] * 2))[1];
        }
        // The array is stored as JSON under global_eq_interval. The broadcast is then limited to
        // this app's own package by setPackage.
        AppUtils.putString(this, "global_eq_interval", new Gson().toJson(interval));
        sendBroadcast(new Intent("com.evrarel.musicplayer.ACTION_UPDATE_EQ").setPackage(getPackageName()));
    }

    /**
     * Serializes the queue to JSON under "set play queue". That is the key onSessionEvent reads
     * when the service echoes the queue back.
     */
    public void sendPlayQueue(PlayQueue playQueue) {
        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(this);
        Bundle bundle = new Bundle();
        bundle.putString("set play queue", playQueue.toJson());
        mediaController.getTransportControls().sendCustomAction("set play queue", bundle);
    }

    /**
     * Every call posts notification id 0 on DOWNLOAD_CHANNEL_ID, so it replaces the previous
     * progress notice instead of adding one. Defaults and sound are cleared so updates stay
     * silent.
     */
    public void updateDownloadNotification(int progress, int max, String name) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "DOWNLOAD_CHANNEL_ID");
        builder.setSmallIcon(R.drawable.ic_baseline_vertical_align_bottom_24);
        builder.setContentTitle(getString(R.string.downloading_optimization_data) + name);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setOngoing(true);
        builder.setProgress(max,
                progress,
                false);
        builder.setDefaults(0);
        builder.setSound(null);
        // When progress reaches max, the notification times out after 1 ms, which removes it. For
        // example, progress 100 of max 100 removes it, and so does a call with both set to 0.
        if (progress == max) {
            builder.setTimeoutAfter(1L);
        }
        NotificationManagerCompat.from(this).notify(0, builder.build());
    }

    /**
     * Registered in a field initializer, because registerForActivityResult must be called before
     * the activity reaches STARTED. onCreate launches it when storage permission is missing.
     */
    public ActivityResultLauncher<String> storagePermissionLauncher = registerForActivityResult(new RequestPermission(), new PermissionResultCallback(this));

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LogUtil.debug("requestCode ", requestCode, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 42 with a result and data stores the chosen URI as custom_impulse_path. It
        // then reapplies the view model's current DSP settings, refreshes the DSP state and posts
        // TRUE to PlayerViewModel.expanded. Any other request, or a cancelled result, only reaches
        // super.
        if (requestCode == 42 && resultCode == RESULT_OK && intent != null) {
            Uri data = intent.getData();
            Log.i("customImpulse", "Uri: " + data.toString());
            AppUtils.putString(this, "custom_impulse_path", data.toString());
            Log.d("MainActivity", "customImpulse " + MediaUtil.getPurchaseViewModel(this).getDspStateLive().getValue());
            applyDspSettings((DspSettings) MediaUtil.getPurchaseViewModel(this).getDspStateLive().getValue());
            MediaUtil.getPurchaseViewModel(this).updateDspState();
            ViewModelProvider viewModelProvider = new ViewModelProvider(this);
            PlayerViewModel playerViewModel = viewModelProvider.get(PlayerViewModel.class);
            if (playerViewModel.expanded == null) {
                playerViewModel.expanded = new MutableLiveData<>();
            }
            playerViewModel.expanded.postValue(Boolean.TRUE);
        }
    }

    @Override
    public void onBackPressed() {
        // An open start drawer is closed first; only a closed drawer lets back go to the
        // dispatcher.
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // ActivitySetup.prepare and the database lookup run before super.onCreate.
        ActivitySetup.prepare(this);
        Database currentDatabase = this.database;
        if (currentDatabase == null) {
            com.google.firebase.FirebaseApp firebaseApp = com.google.firebase.FirebaseApp.getInstance();
            firebaseApp.checkNotDeleted();
            String databaseUrl = firebaseApp.options.databaseUrl;
            // With no configured URL, one is built from the project ID on the default
            // realtime-database host. With neither a URL nor a project ID, DatabaseInitException
            // is thrown.
            if (databaseUrl == null) {
                firebaseApp.checkNotDeleted();
                if (firebaseApp.options.projectId != null) {
                    StringBuilder urlBuilder = new StringBuilder().append("https://");
                    firebaseApp.checkNotDeleted();
                    urlBuilder.append(firebaseApp.options.projectId);
                    urlBuilder.append("-default-rtdb.firebaseio.com");
                    databaseUrl = urlBuilder.toString();
                } else {
                    throw new DatabaseInitException("Failed to get FirebaseDatabase instance: Can't determine Firebase Database URL. Be sure to include a Project ID in your configuration.");
                }
            }
            Database newDatabase;
            synchronized (Database.class) {
                if (!TextUtils.isEmpty(databaseUrl)) {
                    Checks.requireNotNull(firebaseApp, "Provided FirebaseApp must not be null.");
                    firebaseApp.checkNotDeleted();
                    DatabaseComponent component = firebaseApp.componentRuntime.get(DatabaseComponent.class);
                    Checks.requireNotNull(component, "Firebase Database component is not present.");
                    ParsedUrl parsedUrl = UrlParser.parse(databaseUrl);
                    // Only a URL that points at the database root is accepted. A URL with any path
                    // segment makes the parsed depth positive and throws DatabaseInitException.
                    if (parsedUrl.path.depth <= 0) {
                        newDatabase = component.get(parsedUrl.repoInfo);
                    } else {
                        throw new DatabaseInitException("Specified Database URL '" + databaseUrl + "' is invalid. It should point to the root of a Firebase Database but it includes a path: " + parsedUrl.path.toString());
                    }
                } else {
                    throw new DatabaseInitException("Failed to get FirebaseDatabase instance: Specify DatabaseURL within FirebaseApp or from your getInstance() call.");
                }
            }
            this.database = newDatabase;
            synchronized (newDatabase) {
                synchronized (newDatabase.lock) {
                }
            }
        }
        FirebaseAnalytics.getInstance(this);
        super.onCreate(bundle);
        Log.i("mainactivity", "create");
        String manufacturer = Build.MANUFACTURER;
        // Manufacturer and model are joined with no separator, so the comparison below has to
        // match that exact run-together string.
        String deviceName = manufacturer + Build.MODEL;
        Log.d("deviceName", deviceName);
        if (deviceName.equalsIgnoreCase("iBassoDX160")) {
            // getBooleanOr returns the stored value when one exists, so this write only fills in
            // the default (true here, false for the manufacturer below) on first run and keeps any
            // user choice.
            AppUtils.putBoolean(this, "use_room_db", AppUtils.getBooleanOr(this, "use_room_db", true));
        }
        if (manufacturer.equalsIgnoreCase("samsung")) {
            AppUtils.putBoolean(this, "auto_volume_switch", AppUtils.getBooleanOr(this, "auto_volume_switch", false));
        }
        // With the permission already granted, data loads at once. Otherwise the launcher asks for
        // it, and PermissionResultCallback receives the answer.
        if (PermissionChecker.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PermissionChecker.PERMISSION_GRANTED) {
            loadAppData();
        } else {
            storagePermissionLauncher.launch("android.permission.WRITE_EXTERNAL_STORAGE", null);
        }
        // The browser is built here but only connected in onStart, so onConnected always runs
        // after onCreate has finished.
        this.mediaBrowser = new MediaBrowserCompat(this, new ComponentName(this, MediaPlaybackService.class), this.connectionCallback, null);
        setContentView(R.layout.main_drawer);
        // On API 30 and above, the window fits the system bars. Older versions get
        // FLAG_LAYOUT_NO_LIMITS instead.
        if (Build.VERSION.SDK_INT >= 30) {
            getWindow().setDecorFitsSystemWindows(true);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        GoogleSignInOptions googleSignInOptions = GoogleSignInOptions.C;
        new HashSet();
        new HashMap();
        Objects.requireNonNull(googleSignInOptions, "null reference");
        HashSet hashSet = new HashSet(googleSignInOptions.n);
        boolean firstFlag = googleSignInOptions.q;
        boolean secondFlag = googleSignInOptions.r;
        String serverClientId = googleSignInOptions.s;
        Account account = googleSignInOptions.o;
        String firstText = googleSignInOptions.t;
        Map<Integer, SignInExtension> extensions = GoogleSignInOptions.J(googleSignInOptions.u);
        String secondText = googleSignInOptions.v;
        String string = getString(R.string.default_web_client_id);
        Checks.requireNotEmpty(string);
        Checks.requireArgument(serverClientId == null || serverClientId.equals(string), "two different server client ids provided");
        hashSet.add(GoogleSignInOptions.y);
        if (hashSet.contains(GoogleSignInOptions.B)) {
            Scope scope = GoogleSignInOptions.A;
            if (hashSet.contains(scope)) {
                hashSet.remove(scope);
            }
        }
        if (account == null || !hashSet.isEmpty()) {
            hashSet.add(GoogleSignInOptions.z);
        }
        new GoogleSignInOptions(3, new ArrayList(hashSet), account, true, firstFlag, secondFlag, string, firstText, extensions, secondText);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("mainactivity", "destroy");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        Uri data = intent.getData();
        if (data != null) {
            Log.d("onNewIntent", "intent uri " + data);
            handleFileOpenIntent(data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("mainactivity", "pause");
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Only logs whether the browser is connected after resuming.
        MediaBrowserCompat mediaBrowserCompat = this.mediaBrowser;
        if (mediaBrowserCompat != null) {
            Log.i("is connected:", Boolean.toString(mediaBrowserCompat.isConnected()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // While this activity is in front, the hardware volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Log.i("mainactivity", "resume");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("MainActivity", "start");
        // connect throws IllegalStateException when the browser is not in a disconnected state.
        // That case is logged and the existing connection is kept.
        try {
            this.mediaBrowser.connect();
        } catch (IllegalStateException e) {
            Log.e("mediabrowser connect", "" + e.getMessage());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("mainactivity", "stop");
        // The callback is removed before disconnecting. The next onStart reconnects, and
        // onConnected then builds a new controller and billing client and registers the callback
        // again.
        if (MediaControllerCompat.getMediaController(this) != null) {
            MediaControllerCompat.getMediaController(this).unregisterCallback(this.controllerCallback);
        }
        MediaBrowserCompat mediaBrowserCompat = this.mediaBrowser;
        if (mediaBrowserCompat != null) {
            mediaBrowserCompat.disconnect();
        }
    }
}

/*
 * Runs a foreground service that grants this app a dump permission by pairing with the device's
 * own wireless ADB. onStartCommand posts a low-priority stop notification, registers the
 * code-entry and dismiss receivers, and starts mDNS discovery of the pairing service. Four
 * LiveData chain the steps through observers: a found pairing port posts a notification with a
 * code reply field, pairing success switches discovery to the connect service, a connect port
 * triggers the grant, and the shell result shows a toast and stops the service. The pairingPort
 * field is shared between the port observer and the notification builder.
 */
package com.evrarel.musicplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import androidx.core.graphics.drawable.IconCompat;

import app.adb.AdbMdnsDiscovery;
import app.adb.AdbPairHelperKt;

import app.media.browse.RemoteInputReceiver;
import app.media.browse.ServiceStopReceiver;

import com.evrarel.musicplayer.util.MediaUtil;
import com.evrarel.musicplayer.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashSet;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;


import androidx.lifecycle.Observer;
import androidx.lifecycle.LifecycleService;
import androidx.lifecycle.MutableLiveData;

/**
 * Adb pairing service notifications
 */
public class DumpPermissionService extends LifecycleService {
    public AdbMdnsDiscovery serviceDiscoverer;
    public MutableLiveData<Integer> pairingPortData;
    public MutableLiveData<Throwable> pairingResultData;
    public MutableLiveData<Integer> connectPortData;
    public MutableLiveData<Throwable> shellResultData;
    public BroadcastReceiver enterCodeReceiver;
    public BroadcastReceiver dismissReceiver;
    /**
     * Stays -1 until a port is observed, so the code-entry action is not offered before discovery
     * finds the pairing service.
     */
    public int pairingPort = -1;

    /**
     * Posts or replaces notification 202 on the "enter code channel". With done set, or with no
     * port in 1..65535, it shows only a status text. For example, port 37000 with done false adds
     * the reply action, and the text asks for the code, or asks again when reEntry is true.
     */
    public static void showPairingNotification(DumpPermissionService service, boolean reEntry, boolean done) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, "enter code channel");
        builder.setSmallIcon(R.drawable.small_icon);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        // Default text, replaced below once the code-entry action is added.
        builder.setContentText(service.getString(done ? R.string.complete : R.string.waiting_for_pairing));
        builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

        // add "enter pairing code" button while a valid pairing port is known
        if (service.pairingPort > 0 && service.pairingPort < 65536 && !done) {
            Intent enterCodeIntent = new Intent();
            enterCodeIntent.setAction("action_enter_code");
            enterCodeIntent.setPackage(service.getPackageName());
            // Request code 202 with the same action and FLAG_UPDATE_CURRENT means each repost
            // reuses one PendingIntent and updates its extras. It is mutable so that the reply
            // can fill in the typed code.
            PendingIntent enterCodePendingIntent = PendingIntent.getBroadcast(
                    service, 202, enterCodeIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
            );
            // The typed code comes back in the broadcast's RemoteInput results under
            // "key_enter_code", which the receiver registered on "action_enter_code" gets.
            RemoteInput remoteInput = new RemoteInput.Builder("key_enter_code").setLabel("")
                    .build();

            String label = service.getString(R.string.enter_here);
            IconCompat icon = IconCompat.createWithResource(
                    null, "",
                    android.R.drawable.ic_menu_send);
            Bundle actionExtras = new Bundle();
            ArrayList<RemoteInput> remoteInputs = new ArrayList<>();
            remoteInputs.add(remoteInput);

            // split remote inputs into data-only and text inputs
            ArrayList<RemoteInput> dataOnlyInputs = new ArrayList<>();
            ArrayList<RemoteInput> textInputs = new ArrayList<>();
            for (RemoteInput input : remoteInputs) {
                boolean dataOnly = !input.getAllowFreeFormInput()
                        && (input.getChoices() == null || input.getChoices().length == 0)
                        && input.getAllowedDataTypes() != null && !input.getAllowedDataTypes().isEmpty();
                if (dataOnly) {
                    dataOnlyInputs.add(input);
                    continue;
                }
                textInputs.add(input);
            }
            RemoteInput[] dataOnlyArray = dataOnlyInputs.isEmpty() ? null
                    : dataOnlyInputs.toArray(new RemoteInput[dataOnlyInputs.size()]);
            RemoteInput[] textArray = textInputs.isEmpty() ? null
                    : textInputs.toArray(new RemoteInput[textInputs.size()]);

            // The reply field is attached directly as remoteInput, so the action carries the same
            // single input the list holds.
            NotificationCompat.Action action = new NotificationCompat.Action.Builder(icon, label, enterCodePendingIntent).addExtras(actionExtras)
                    .addRemoteInput(remoteInput).setAllowGeneratedReplies(true).build();

            builder.addAction(action);
            builder.setContentText(
                    service.getString(reEntry ?
                            R.string.enter_pairing_code_again : R.string.enter_pairing_code)
            );
        }

        Notification notification = builder.build();
        NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(service);
        // Reusing id 202 replaces the earlier pairing notification instead of stacking a new one,
        // and onDestroy cancels this same id.
        notificationHelper.notify(202, notification);
    }

    /**
     * From Android 13 a runtime receiver must declare whether it is exported.
     * RECEIVER_NOT_EXPORTED keeps other apps from sending to it, and the package-scoped intents
     * here still reach it.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * super.onBind is kept so LifecycleService still dispatches its lifecycle event. Returning
     * null means clients cannot bind.
     */
    @Override
    public IBinder onBind(Intent intent) {
        super.onBind(intent);
        return null;
    }

    /**
     * Tears down what onStartCommand set up: it stops discovery, unregisters the receivers it
     * created, and removes the pairing notification. It then re-reads the permission into
     * GlobalEqService.canDump, so the result holds whether the grant succeeded or the user stopped
     * pairing.
     */
    @Override
    public void onDestroy() {
        Log.d("adb", "DumpPermissionService destroyed");
        serviceDiscoverer.stop();
        if (enterCodeReceiver != null) unregisterReceiver(enterCodeReceiver);
        if (dismissReceiver != null) unregisterReceiver(dismissReceiver);
        NotificationManagerCompat.from(this).cancel(null, 202);
        GlobalEqService.canDump = MediaUtil.hasDumpPermission(this);
        super.onDestroy();
    }

    /**
     * May run more than once. The null checks keep each receiver registered only once, while the
     * LiveData, the discoverer and the observers are rebuilt on every start. START_STICKY asks the
     * system to restart the service if it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        MediaPlaybackService.createNotificationChannel(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This channel is separate from the foreground one so the code prompt can use high
            // importance and show prominently. The foreground notification stays minimal.
            NotificationChannel additionalChannel = new NotificationChannel("enter code channel", "EnterCodeChannel", NotificationManager.IMPORTANCE_HIGH);
            additionalChannel.enableVibration(false);
            additionalChannel.setLightColor(Color.BLUE);
            additionalChannel.setDescription("channel for code entry");
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(additionalChannel);
        }

        // dismiss
        Intent dismissIntent = new Intent();
        dismissIntent.setAction("action_dismiss");
        dismissIntent.setPackage(getPackageName());
        // FLAG_CANCEL_CURRENT replaces any dismiss PendingIntent left from an earlier start. It
        // can be immutable because nothing is filled in on reply.
        PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(
                this, 201, dismissIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // foreground notification while waiting for pairing
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "MyChannelID");
        builder.setSmallIcon(R.drawable.small_icon);
        builder.setPriority(NotificationCompat.PRIORITY_MIN);
        builder.setContentText(getString(R.string.waiting_for_pairing));
        builder.addAction(
                R.drawable.ic_baseline_close_24,
                getString(R.string.stop_pairing),
                dismissPendingIntent);
        Notification notification = builder.build();
        // Id 201 differs from the pairing notification's 202, so reposting the prompt never
        // replaces the foreground notification.
        startForeground(201, notification);

        // register RemoteInput & dismiss notification receivers
        if (enterCodeReceiver == null) {
            IntentFilter enterCodeFilter = new IntentFilter();
            enterCodeFilter.addAction("action_enter_code");
            enterCodeReceiver = new RemoteInputReceiver(this);
            registerAppReceiver(enterCodeReceiver, enterCodeFilter);
        }
        if (dismissReceiver == null) {
            IntentFilter dismissFilter = new IntentFilter();
            dismissFilter.addAction("action_dismiss");
            dismissReceiver = new ServiceStopReceiver(this);
            registerAppReceiver(dismissReceiver, dismissFilter);
        }

        // init & start mdns service discoverer
        pairingPortData = new MutableLiveData<>();
        pairingResultData = new MutableLiveData<>();
        connectPortData = new MutableLiveData<>();
        shellResultData = new MutableLiveData<>();
        // A discoverer left by an earlier start is stopped first, as on the switch to connect.
        if (serviceDiscoverer != null) serviceDiscoverer.stop();
        serviceDiscoverer = new AdbMdnsDiscovery(
                this, "_adb-tls-pairing._tcp", pairingPortData);
        serviceDiscoverer.start();

        // pairing port observer
        pairingPortData.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                Integer port = (Integer) o;
                pairingPort = port;
                if (pairingPort > 0 && pairingPort < 65536)
                    showPairingNotification(DumpPermissionService.this, false, false);
            }
        });

        //pairing result observer
        pairingResultData.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                Throwable throwable = (Throwable) o;
                boolean success = throwable == null;
                Log.d("adb", "pairResult " + (success ? "null" : throwable.toString()));

                if (success) {
                    if (serviceDiscoverer != null) serviceDiscoverer.stop();
                    serviceDiscoverer = new AdbMdnsDiscovery(
                            DumpPermissionService.this,
                            "_adb-tls-connect._tcp", connectPortData);
                    serviceDiscoverer.start();
                } else {
                    showPairingNotification(DumpPermissionService.this, true, false);
                }
            }
        });

        //connect port observer
        connectPortData.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                Integer port = (Integer) o;
                AdbPairHelperKt.grantDumpPermission(
                        DumpPermissionService.this, port, shellResultData);
            }
        });

        //shell result
        shellResultData.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                Throwable throwable = (Throwable) o;
                Log.d("adb", "shellResult " + (throwable == null ? "null" : throwable.toString()));
                ViewUtil.showLongToast(
                        DumpPermissionService.this,
                        getString(MediaUtil.hasDumpPermission(DumpPermissionService.this) ?
                                R.string.pairing_complete : R.string.pairing_fail));
                showPairingNotification(DumpPermissionService.this, false, true);
                stopForeground(STOP_FOREGROUND_REMOVE);
                stopSelf();
            }
        });
        return START_STICKY;
    }
}

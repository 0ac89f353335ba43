/*
 * These Robolectric tests drive DumpPermissionService against a WirelessDebuggingDaemon whose
 * command handler records every shell command and grants DUMP only on the exact pm grant line.
 * announce fakes NSD discovery and resolution of the daemon's pairing or connect port, and waitFor
 * pumps the main looper until a condition holds. The cases are a correct pairing code, a wrong
 * code, the PendingIntent mutability flags, a repeated start and the guide screen returning once
 * DUMP is granted.
 */
package com.evrarel.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.app.RemoteInput;
import androidx.navigation.Navigation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import adbd.WirelessDebuggingDaemon;
import app.spline.AppUtils;

/** Granting the DUMP permission: the guide screen and the wireless-debugging self-grant. */
@RunWith(RobolectricTestRunner.class)
public class DumpPermissionTest {
    private Application app;
    private WirelessDebuggingDaemon daemon;
    /**
     * Every command the daemon ran, one per line; it stays empty when pairing fails.
     */
    private final StringBuilder commands = new StringBuilder();

    @Before
    public void setUp() throws Exception {
        AppUtils.prefs = null;
        app = RuntimeEnvironment.getApplication();
        // The daemon expects the pairing code 482913. Its handler returns empty output for every
        // command and grants DUMP through the shadow only for this package's pm grant line.
        daemon = new WirelessDebuggingDaemon("482913", command -> {
            commands.append(command).append('\n');
            if (command.equals("pm grant " + app.getPackageName() + " android.permission.DUMP")) {
                shadowOf(app).grantPermissions(Manifest.permission.DUMP);
            }
            return "";
        });
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including failed ones, so no daemon outlives its test.
        daemon.close();
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 20 s, idling the main looper each round so posted callbacks run. It
        // asserts once more at the end, so a timeout fails with the given message.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** The phone announces its wireless-debugging service of this type on this port. */
    private void announce(String type, int port) throws InterruptedException {
        ShadowNsdManager nsd = shadowOf(app.getSystemService(NsdManager.class));
        // Discovery is registered asynchronously, so this waits until a listener for the type
        // exists before announcing.
        waitFor(type + " discovery", () -> nsd.getDiscoveryListeners(type) != null && !nsd.getDiscoveryListeners(type).isEmpty());
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName("adb-phone");
        info.setServiceType(type);
        // Only the first discovery listener is told of the service. The first resolve listener for
        // that info then gets a copy with the port set, and the final idle delivers whatever the
        // service posts in response.
        nsd.getDiscoveryListeners(type).get(0).onServiceFound(info);
        NsdServiceInfo resolved = new NsdServiceInfo();
        resolved.setServiceName("adb-phone");
        resolved.setServiceType(type);
        resolved.setPort(port);
        nsd.getResolveListeners(info).get(0).onServiceResolved(resolved);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pairingCodeFromTheNotificationGrantsDump() throws Exception {
        ServiceController<DumpPermissionService> controller =
                Robolectric.buildService(DumpPermissionService.class).create().startCommand(0, 1);
        DumpPermissionService service = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Starting the service must put it in the foreground with a notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        announce("_adb-tls-pairing._tcp", daemon.getPairingPort());
        // The resolved pairing port must be stored in pairingPort.
        assertEquals(daemon.getPairingPort(), service.pairingPort);

        // the user types the code into the notification's reply field
        Intent reply = new Intent("action_enter_code").setPackage(app.getPackageName());
        Bundle typed = new Bundle();
        typed.putCharSequence("key_enter_code", "482913");
        // addResultsToIntent packs the typed code under key_enter_code, as a notification reply
        // would.
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder("key_enter_code").build()}, reply, typed);
        app.sendBroadcast(reply);

        // Once pairing is done, the connect port is announced. The service stopping itself marks
        // the end of the shell step.
        announce("_adb-tls-connect._tcp", daemon.getConnectPort());
        waitFor("shell result", () -> shadowOf(service).isStoppedBySelf());
        // Only the daemon's handler grants DUMP, so a granted permission shows that the pm grant
        // line reached it.
        assertEquals(PackageManager.PERMISSION_GRANTED, app.checkSelfPermission(Manifest.permission.DUMP));
        assertEquals(app.getString(R.string.pairing_complete), ShadowToast.getTextOfLatestToast());
        controller.destroy();
    }

    @Test
    public void wrongPairingCodeAsksAgain() throws Exception {
        ServiceController<DumpPermissionService> controller =
                Robolectric.buildService(DumpPermissionService.class).create().startCommand(0, 1);
        DumpPermissionService service = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        announce("_adb-tls-pairing._tcp", daemon.getPairingPort());

        Intent reply = new Intent("action_enter_code").setPackage(app.getPackageName());
        Bundle typed = new Bundle();
        // Any code other than the daemon's 482913.
        typed.putCharSequence("key_enter_code", "000000");
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder("key_enter_code").build()}, reply, typed);
        app.sendBroadcast(reply);

        String again = app.getString(R.string.enter_pairing_code_again);
        // Notification 202 must switch its text to enter_pairing_code_again.
        waitFor("asked again", () -> {
            android.app.Notification n = shadowOf(app.getSystemService(android.app.NotificationManager.class)).getNotification(202);
            return n != null && again.contentEquals(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
        });
        // With the wrong code, no shell command may run.
        assertEquals("", commands.toString());
        controller.destroy();
    }

    @Test
    public void notificationIntentsNameTheirMutability() throws Exception {
        ServiceController<DumpPermissionService> controller =
                Robolectric.buildService(DumpPermissionService.class).create().startCommand(0, 1);
        DumpPermissionService service = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        announce("_adb-tls-pairing._tcp", daemon.getPairingPort());
        // from Android 12 an intent with neither flag is refused; the code entry is filled in by the reply
        PendingIntent stop = shadowOf(service).getLastForegroundNotification().actions[0].actionIntent;
        // The code-entry action sits on notification 202, apart from the stop action on the
        // foreground notification.
        PendingIntent enter = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(202).actions[0].actionIntent;
        assertTrue(shadowOf(stop).isImmutable());
        // Masking with both flags must leave only FLAG_MUTABLE, so the reply can write the typed
        // code into the intent.
        assertEquals(PendingIntent.FLAG_MUTABLE, shadowOf(enter).getFlags() & (PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_IMMUTABLE));
        controller.destroy();
    }

    @Test
    public void aSecondStartKeepsOneDiscovery() throws Exception {
        // Two start commands, with ids 1 and 2, must still leave exactly one pairing discovery
        // listener.
        ServiceController<DumpPermissionService> controller =
                Robolectric.buildService(DumpPermissionService.class).create().startCommand(0, 1).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(app.getSystemService(NsdManager.class)).getDiscoveryListeners("_adb-tls-pairing._tcp").size());
        controller.destroy();
    }

    @Test
    public void guideScreenLeavesOnceDumpIsGranted() throws Exception {
        // Binding to MediaPlaybackService yields a bare Binder, so MainActivity can be set up in
        // the test.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlaybackService.class), new Binder());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Navigation.findNavController(activity, R.id.nav_host_fragment)
                .navigate(R.id.action_playingFragment_to_dumpPermissionFragment);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.dumpPermissionFragment,
                Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
        boolean started = false;
        // Drains every started-service intent and records whether any of them targets
        // DumpPermissionService.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            started |= DumpPermissionService.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue(started);

        // a grant made from a computer is noticed by the 2 s poll
        shadowOf(app).grantPermissions(Manifest.permission.DUMP);
        // Advancing the looper by 3 s covers one full poll interval, after which navigation must
        // be back at playingFragment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(R.id.playingFragment,
                Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
    }
}

/*
 * Starts GlobalEqService under Robolectric and sends it the broadcasts that other apps' audio
 * sessions open and close with, then checks which sessions receive a DynamicsProcessing effect.
 * Each test first records the app's choice with setAppEnabled, then calls start(), then sends
 * broadcasts through session(). Static state is cleared before every test, so one test's per-app
 * choices cannot leak into the next. The broadcast is handled on the service's own looper and its
 * replies come back on the main one, so every helper idles both loopers before a test asserts.
 */
package com.evrarel.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.DynamicsProcessing;
import android.os.Looper;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;

import app.spline.AppUtils;
import app.spline.ImpulseResponses;

/** The global EQ service: effects on other apps' audio sessions, the per-app question, the trial. */
@RunWith(RobolectricTestRunner.class)
public class GlobalEqServiceTest {
    /**
     * The other app whose sessions are reported. The per-app choice and the session notification's
     * title are keyed by this package name.
     */
    private static final String PLAYER = "com.other.player";
    private Application app;
    private ServiceController<GlobalEqService> controller;
    private GlobalEqService service;

    @Before
    public void setUp() {
        // Both statics outlive a test. Nulling them makes the preferences and the per-app map load
        // fresh.
        AppUtils.prefs = null;
        GlobalEqService.appEnabledMap = null;
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    /** Started as DspFragment starts it when the activation extra could not be made: a trial. */
    private void start() {
        // The intent carries no extra, and startCommand runs onStartCommand once after onCreate.
        controller = Robolectric.buildService(GlobalEqService.class, new Intent(app, GlobalEqService.class))
                .create().startCommand(0, 1);
        service = controller.get();
        idle();
    }

    private void idle() {
        // Work run on one looper can post to the other. Three rounds of idling both lets such a
        // back-and-forth finish before the test asserts.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The service's own handler thread, on which it handles sessions.
            shadowOf(service.looper).idle();
        }
    }

    private void session(String action, int sessionId, String packageName) {
        // The same extras the audio framework puts on its effect-control broadcasts: the session
        // id and the package that owns it.
        app.sendBroadcast(new Intent(action).putExtra(AudioEffect.EXTRA_AUDIO_SESSION, sessionId)
                .putExtra(AudioEffect.EXTRA_PACKAGE_NAME, packageName));
        idle();
    }

    private DynamicsProcessing effectOn(int sessionId) {
        // Null when the session was never recorded. A recorded session can still hold a null
        // effect, for example after it closes.
        return service.sessionDataMap.get(sessionId) == null ? null : service.sessionDataMap.get(sessionId).getDp();
    }

    @Test
    public void enabledAppGetsTheEffectUntilItsSessionCloses() {
        GlobalEqService.setAppEnabled(app, PLAYER, true);
        start();
        assertTrue(GlobalEqService.isRunning());
        // The service runs in the foreground as soon as it starts.
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        session(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION, 42, PLAYER);
        DynamicsProcessing dp = effectOn(42);
        assertNotNull(dp);
        assertTrue(dp.getEnabled());
        // Notification 102 names the app whose session was just given the effect.
        String title = String.valueOf(shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(102).extras.getCharSequence(Notification.EXTRA_TITLE));
        assertTrue(title, title.contains(PLAYER));
        // The open session ids are also kept in the "SESSION_ID" preference.
        assertTrue(AppUtils.getString2(app, "SESSION_ID").contains("42"));

        session(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION, 42, PLAYER);
        // Closing keeps the session's entry in the map and drops only its effect.
        assertNull(service.sessionDataMap.get(42).getDp());
    }

    @Test
    public void unknownAppIsAskedAboutAndGetsTheEffectOnApply() throws Exception {
        start();
        session(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION, 7, PLAYER);
        // An app with no recorded choice gets no effect until the user answers.
        assertNull(effectOn(7));
        Notification question = null;
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            // The question is the notification on "new_app_channel". If several exist, the last
            // one found is kept.
            if ("new_app_channel".equals(n.getChannelId())) question = n;
        }
        assertNotNull(question);
        assertEquals(2, question.actions.length);

        // The first action answers yes. That enables the app in the stored map and applies the
        // effect to session 7, which is already open.
        question.actions[0].actionIntent.send();
        idle();
        assertTrue(GlobalEqService.loadAppEnabledMap(app).get(PLAYER));
        assertNotNull(effectOn(7));
    }

    @Test
    public void withoutActivationAFirstSessionStartsTheTrial() {
        GlobalEqService.setAppEnabled(app, PLAYER, false);
        start();
        assertFalse(service.activated);
        assertNull(service.trialTimer);
        session(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION, 9, PLAYER);
        // a disabled app's session is recorded without an effect, and the trial starts counting
        assertNull(effectOn(9));
        assertNotNull(service.sessionDataMap.get(9));
        assertNotNull(service.trialTimer);
    }

    @Test
    public void eqUpdateReachesTheSessionsAfterAFailingOne() {
        GlobalEqService.setAppEnabled(app, PLAYER, true);
        start();
        session(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION, 1, PLAYER);
        session(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION, 2, PLAYER);
        effectOn(1).release(); // the first session's effect is gone: updating it throws
        // One gain per frequency that ImpulseResponses knows, all set to 3. They are stored as
        // JSON under the key the update reads.
        float[] curve = new float[ImpulseResponses.getFrequencies().length];
        Arrays.fill(curve, 3f);
        AppUtils.putString(app, "global_eq_interval", new Gson().toJson(curve));
        // The update message is posted straight to the service's handler, as a settings change
        // would post it.
        service.handler.sendEmptyMessage(GlobalEqService.SessionHandler.WHAT_EQ_UPDATE);
        idle();
        // Band 1 of channel 0 on session 2 shows the new gain of 3, within 0.01. So session 1's
        // failure did not stop the loop over the sessions.
        assertEquals(3f, effectOn(2).getPostEqBandByChannelIndex(0, 1).getGain(), 0.01f);
    }
}

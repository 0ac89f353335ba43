/*
 * Reports the app's current audio settings to Firebase Analytics as one "LOG" event whose
 * parameters are all strings. startLogTimer starts a shared background thread. While the global EQ
 * service runs or a playback service instance exists, that thread waits five minutes and then
 * calls logSettings. logSettings reads stored preferences, adds headphone, convolver and EQ keys
 * only when a headphone is marked plugged in, and hands the bundle to logEvent. The static
 * logTimer is the only shared state and decides whether a new thread is started.
 */
package app.spline;

import static app.spline.AppUtils.getBoolean2;
import static app.spline.AppUtils.getBooleanOr;
import static app.spline.AppUtils.getInt2;
import static app.spline.AppUtils.getSelectedHeadphone;
import static app.spline.AppUtils.getString2;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evrarel.musicplayer.GlobalEqService;
import com.evrarel.musicplayer.MediaPlaybackService;
import com.evrarel.musicplayer.model.EqTarget;

import java.util.concurrent.TimeUnit;

public class FirebaseLogger {
    /**
     * Holds the current logging thread; startLogTimer replaces it only when it is null,
     * interrupted or terminated, so repeated calls while it runs start no second thread.
     */
    public static Thread logTimer;

    public static void startLogTimer(Application application) {
        Log.d("createFirebaseLogTimer", "1");
        if (logTimer == null || logTimer.isInterrupted() || logTimer.getState() == Thread.State.TERMINATED) {
            Log.d("createFirebaseLogTimer", "2");
            logTimer = new Thread() {
                @Override
                public void run() {
                    try {
                        while (!isInterrupted()) {
                            Log.d("FirebaseLogTimer", "GlobalEqService.isInstanceCreated() " + GlobalEqService.isRunning() + " MediaPlaybackService.isInstanceCreated() " + (MediaPlaybackService.instance != null));
                            // The service check comes before the five-minute sleep, so the first
                            // report is sent five minutes after start, and one more report can
                            // follow after both services have stopped.
                            if (GlobalEqService.isRunning() || (MediaPlaybackService.instance != null)) {
                                TimeUnit.MINUTES.sleep(5);
                                // -1 is passed as the event id, and logSettings does not put it
                                // into the bundle.
                                FirebaseLogger.logSettings(application, -1);
                            } else {
                                // Setting its own interrupt flag makes the while condition false
                                // on the next check, which ends the thread; an interrupt from
                                // outside during the sleep ends it through the empty catch
                                // instead.
                                interrupt();
                            }
                        }
                    } catch (InterruptedException e) {
                    }
                }
            };
            logTimer.start();
        }
    }

    public static void logEvent(Context context, Bundle bundle) {
        // Every bundle, whatever it holds, goes out under the single event name "LOG".
        FirebaseAnalytics.getInstance(context).logEvent("LOG", bundle);
    }

    public static void logSettings(Context context, int eventId) {
        var bundle = new Bundle();
        // Each value is turned into text with String.valueOf, so booleans arrive as "true" or
        // "false" and ints as decimal strings.
        bundle.putString("use_room_db", String.valueOf(getBoolean2(context, "use_room_db")));
        // This key and the next are read with true as the fallback argument, unlike the other
        // keys.
        bundle.putString("increased_dynamic_range", String.valueOf(getBooleanOr(context, "increased_dynamic_range", true)));
        bundle.putString("auto_volume_switch", String.valueOf(getBooleanOr(context, "auto_volume_switch", true)));

        // Headphone-related keys, resonance_switch included, are sent only when the stored
        // plugged-in flag is set; otherwise the bundle holds just the six general keys.
        if (getBoolean2(context, "is_headphone_plugged_in")) {
            var convolverOn = getBoolean2(context, "convolver_switch");
            bundle.putString("convolver_switch", String.valueOf(convolverOn));
            if (convolverOn)
                bundle.putString("headphone_selection", getString2(context, "headphone_selection"));
            var headphone = getSelectedHeadphone(context);
            if (headphone != null) {
                var eqTarget = EqTarget.getSelectedEqTarget(context, headphone.getHeadphoneType());
                // The EQ target and everything below it are reported only with the convolver on,
                // although the target is looked up either way; a null headphone or target skips
                // them.
                if (eqTarget != null && convolverOn) {
                    bundle.putString("eq_target", eqTarget.getTypeAbbr() + "_" + eqTarget.getId());
                    if (EqTarget.isDefault(context)) {
                        var eqSwitch = getBoolean2(context, "eq_switch");

                        bundle.putString("eq_switch", String.valueOf(eqSwitch));
                        // The eleven slider values are sent only with the default target and
                        // eq_switch on; for example, convolver on, default target and eq_switch
                        // off gives eq_switch="false" and no slider keys.
                        if (eqSwitch) {
                            bundle.putString("over_ear_open_back_bass", String.valueOf(getInt2(context, "over_ear_open_back_bass")));
                            bundle.putString("over_ear_open_back_mid_brightness", String.valueOf(getInt2(context, "over_ear_open_back_mid_brightness")));
                            bundle.putString("over_ear_open_back_mid_thickness", String.valueOf(getInt2(context, "over_ear_open_back_mid_thickness")));
                            bundle.putString("over_ear_open_back_treble", String.valueOf(getInt2(context, "over_ear_open_back_treble")));
                            bundle.putString("over_ear_closed_back_bass", String.valueOf(getInt2(context, "over_ear_closed_back_bass")));
                            bundle.putString("over_ear_closed_back_mid_brightness", String.valueOf(getInt2(context, "over_ear_closed_back_mid_brightness")));
                            bundle.putString("over_ear_closed_back_mid_thickness", String.valueOf(getInt2(context, "over_ear_closed_back_mid_thickness")));
                            bundle.putString("over_ear_closed_back_treble", String.valueOf(getInt2(context, "over_ear_closed_back_treble")));
                            bundle.putString("in_ear_bass", String.valueOf(getInt2(context, "in_ear_bass")));
                            bundle.putString("in_ear_mid", String.valueOf(getInt2(context, "in_ear_mid")));
                            bundle.putString("in_ear_treble", String.valueOf(getInt2(context, "in_ear_treble")));
                        }
                    }
                }
            }
            bundle.putString("resonance_switch", String.valueOf(getBoolean2(context, "resonance_switch")));
        }
        bundle.putString("peq_button", String.valueOf(getBoolean2(context, "peq_button")));
        bundle.putString("limiter_offset_db", String.valueOf(getInt2(context, "limiter_offset_db")));
        bundle.putString("global_eq", String.valueOf(getBoolean2(context, "global_eq")));
        logEvent(context, bundle);
    }
}

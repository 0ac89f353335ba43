/*
 * Handles the user's answer to the per-app effect question. It reads the package from the APP_NAME
 * extra, stores the choice through GlobalEqService.setAppEnabled and cancels that package's
 * notification. It then sends an open-control-session action again for the session named in the
 * intent and for each other known session listing the package, so the service handles them under
 * the new choice. Intents without APP_NAME are ignored.
 */
package app.media.browse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;

import androidx.core.app.NotificationManagerCompat;

import com.evrarel.musicplayer.GlobalEqService;
import com.evrarel.musicplayer.model.AudioSessionData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * ACTION_APPLY_DSP / ACTION_IGNORE_DSP for the app in APP_NAME: stores the choice, removes the
 * question, and replays the app's sessions so the effect is attached or released.
 */
public final class EqBroadcastReceiver extends BroadcastReceiver {
    public final GlobalEqService service;

    public EqBroadcastReceiver(GlobalEqService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getStringExtra("APP_NAME");
        if (packageName == null) {
            return;
        }
        // Only the apply action stores true; the ignore action, or any other action, stores false.
        boolean apply = "com.evrarel.musicplayer.ACTION_APPLY_DSP".equals(intent.getAction());
        GlobalEqService.setAppEnabled(service, packageName, apply);
        NotificationManagerCompat.from(service).cancel(NotificationPoster.notificationId(packageName));
        int sessionId = intent.getIntExtra("SESSION_ID", -1);
        if (sessionId != -1) {
            // The intent's own session is replayed with only this package; the loop below skips it
            // and sends the other sessions with their full package lists.
            service.notifySessionAction(sessionId, AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION,
                    Collections.singletonList(packageName));
        }
        // Iterating over a copy lets notifySessionAction change sessionDataMap during the loop
        // without a ConcurrentModificationException.
        for (AudioSessionData data : new ArrayList<>(service.sessionDataMap.values())) {
            if (data.getSessionId() != sessionId && Arrays.asList(data.getPackageNames()).contains(packageName)) {
                service.notifySessionAction(data.getSessionId(), AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION,
                        Arrays.asList(data.getPackageNames()));
            }
        }
    }
}

/*
 * Passes each audio-session broadcast that names a package to GlobalEqService.notifySessionAction,
 * together with the broadcast's action and that package as a one-element list.
 */
package eq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;

import com.evrarel.musicplayer.GlobalEqService;

import java.util.Collections;

/** Receives the audio sessions other apps open and close, and hands them to the service. */
public final class AudioSessionReceiver extends BroadcastReceiver {
    public final GlobalEqService service;

    public AudioSessionReceiver(GlobalEqService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The id falls back to -1 when the intent carries none, and that value is still handed on.
        int sessionId = intent.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1);
        String packageName = intent.getStringExtra(AudioEffect.EXTRA_PACKAGE_NAME);
        // Broadcasts without a package name are dropped before they reach the service.
        if (packageName == null) {
            return;
        }
        service.notifySessionAction(sessionId, intent.getAction(), Collections.singletonList(packageName));
    }
}

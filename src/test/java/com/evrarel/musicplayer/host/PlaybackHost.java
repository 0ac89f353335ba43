package com.evrarel.musicplayer.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import androidx.media.MediaBrowserServiceCompat;

import com.evrarel.musicplayer.MediaPlaybackService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test support, the system's part: starts the playback service and serves it to the app's media browser. */
public final class PlaybackHost {
    private PlaybackHost() {
    }

    public static MediaPlaybackService bindPlaybackService() {
        Application app = RuntimeEnvironment.getApplication();
        MediaPlaybackService service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        return service;
    }
}

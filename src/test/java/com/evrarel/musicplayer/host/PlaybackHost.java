package com.evrarel.musicplayer.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import androidx.media.MediaBrowserServiceCompat;
import androidx.mediarouter.media.MediaRouter;

import com.evrarel.musicplayer.MediaPlaybackService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Test support, the system's part: starts the playback service and serves it to the app's media browser. */
public final class PlaybackHost {
    private static MediaPlaybackService last;

    private PlaybackHost() {
    }

    public static MediaPlaybackService bindPlaybackService() {
        // the app's process of an earlier test has ended, and with it that service's playing
        if (last != null && last.player != null) {
            last.player.release();
        }
        // and its media router, which would still follow the system routes of that test
        ReflectionHelpers.setStaticField(MediaRouter.class, "sGlobal", null);
        Application app = RuntimeEnvironment.getApplication();
        MediaPlaybackService service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        last = service;
        return service;
    }
}

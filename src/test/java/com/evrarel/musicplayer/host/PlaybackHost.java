package com.evrarel.musicplayer.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioRoutesInfo;
import android.media.IAudioRoutesObserver;
import android.media.MediaRouter;
import android.os.Looper;
import android.os.RemoteException;

import androidx.media.MediaBrowserServiceCompat;

import com.evrarel.musicplayer.MediaPlaybackService;
import com.evrarel.musicplayer.model.MyMediaDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test support, the system's part: starts the playback service and serves it to the app's media browser, and
 * plugs in wired headphones.
 */
public final class PlaybackHost {
    private static MediaPlaybackService last;

    private PlaybackHost() {
    }

    public static MediaPlaybackService bindPlaybackService() {
        // the app's process of an earlier test has ended, and with it that service's playing
        if (last != null && last.player != null) {
            last.player.release();
        }
        // and with it the app's database and the media router library's global router (Robolectric renews only
        // the platform's router)
        MyMediaDatabase.instance = null;
        ReflectionHelpers.setStaticField(androidx.mediarouter.media.MediaRouter.class, "sGlobal", null);
        Application app = RuntimeEnvironment.getApplication();
        MediaPlaybackService service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        last = service;
        return service;
    }

    /**
     * Wired headphones plugged in or out: the system's audio service tells the media router (through the
     * router's audio-routes observer), as on a device, and the default route becomes "Headphones" or "Phone".
     */
    public static void plugHeadphones(boolean plugged) throws RemoteException {
        AudioRoutesInfo routes = new AudioRoutesInfo();
        routes.mainType = plugged ? AudioRoutesInfo.MAIN_HEADPHONES : AudioRoutesInfo.MAIN_SPEAKER;
        Object router = ReflectionHelpers.getStaticField(MediaRouter.class, "sStatic");
        ReflectionHelpers.<IAudioRoutesObserver>getField(router, "mAudioRoutesObserver").dispatchAudioRoutesChanged(routes);
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Takes the given service out of the foreground, removing its notification, then stops it,
 * whenever this receiver gets a broadcast.
 */
package app.media.browse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrarel.musicplayer.DumpPermissionService;

/** The notification's stop button: ends the pairing service. */
public final class ServiceStopReceiver extends BroadcastReceiver {
    public final DumpPermissionService service;

    public ServiceStopReceiver(DumpPermissionService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The notification is taken down first, so the service does not stop while its
        // notification still shows.
        service.stopForeground(STOP_REMOVE);
        service.stopSelf();
    }

    private static final int STOP_REMOVE = android.app.Service.STOP_FOREGROUND_REMOVE;
}

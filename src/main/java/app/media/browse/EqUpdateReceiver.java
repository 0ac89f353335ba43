/*
 * Turns each update broadcast into an empty WHAT_EQ_UPDATE message on the service's handler, so
 * the stored curve is reapplied on the handler's thread rather than inside onReceive.
 */
package app.media.browse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrarel.musicplayer.GlobalEqService;

/** ACTION_UPDATE_EQ: applies the stored EQ curve again. */
public final class EqUpdateReceiver extends BroadcastReceiver {
    public final GlobalEqService service;

    public EqUpdateReceiver(GlobalEqService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.handler.sendEmptyMessage(GlobalEqService.SessionHandler.WHAT_EQ_UPDATE);
    }
}

/*
 * Reads the code typed into the remote-input field and passes it to the pairing helper, along with
 * the port and result data kept on the service.
 */
package app.media.browse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.RemoteInput;

import com.evrarel.musicplayer.DumpPermissionService;

import app.adb.AdbPairHelperKt;

/** The pairing code typed into the notification: pairs with the port found by the service. */
public final class RemoteInputReceiver extends BroadcastReceiver {
    public final DumpPermissionService service;

    public RemoteInputReceiver(DumpPermissionService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle results = RemoteInput.getResultsFromIntent(intent);
        // Broadcasts without remote-input results are ignored.
        if (results == null) {
            return;
        }
        CharSequence code = results.getCharSequence("key_enter_code");
        // A missing code under "key_enter_code" starts no pairing.
        if (code != null) {
            AdbPairHelperKt.pair(service, service.pairingPort, code.toString(), service.pairingResultData);
        }
    }
}

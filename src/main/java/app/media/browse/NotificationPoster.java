/*
 * Posts a notification asking, for a package name it is handed, whether the global DSP should
 * apply to that app, with apply and ignore buttons. Each button is a broadcast PendingIntent
 * restricted to this app's package, carrying the package name and the session id fixed at
 * construction. The notification id and both request codes come from the package name's hash. A
 * second call for the same package therefore replaces the earlier notification and updates its
 * intents instead of adding new ones.
 */
package app.media.browse;

import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.evrarel.musicplayer.GlobalEqService;
import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.util.MediaUtil;

import java.util.function.Consumer;

/** Asks, for an app not decided yet, whether the global DSP should apply to it. */
public final class NotificationPoster implements Consumer<String> {
    public final GlobalEqService service;
    public final int sessionId;

    public NotificationPoster(GlobalEqService service, int sessionId) {
        this.service = service;
        this.sessionId = sessionId;
    }

    public static int notificationId(String packageName) {
        // Masking to 16 bits keeps ids in 1000..66535 and never negative; a hash of -1 gives 1000
        // + 65535 = 66535.
        return 1000 + (packageName.hashCode() & 0xffff);
    }

    @Override
    public void accept(String packageName) {
        String appName = MediaUtil.getAppLabel(service, packageName);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, "new_app_channel")
                .setSmallIcon(R.drawable.small_icon)
                .setContentTitle(appName)
                .setContentText(service.getString(R.string.global_dsp_apply_question, appName))
                .setAutoCancel(true)
                .addAction(0, service.getString(R.string.apply_dsp), action(packageName, "com.evrarel.musicplayer.ACTION_APPLY_DSP", 0))
                .addAction(0, service.getString(R.string.ignore_dsp), action(packageName, "com.evrarel.musicplayer.ACTION_IGNORE_DSP", 1));
        NotificationManagerCompat.from(service).notify(notificationId(packageName), builder.build());
    }

    public final PendingIntent action(String packageName, String action, int which) {
        Intent intent = new Intent(action).setPackage(service.getPackageName())
                .putExtra("APP_NAME", packageName).putExtra("SESSION_ID", sessionId);
        // Doubling the id and adding which gives the apply intent an even code and the ignore
        // intent an odd one, so FLAG_UPDATE_CURRENT refreshes only the matching intent.
        return PendingIntent.getBroadcast(service, notificationId(packageName) * 2 + which, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}

/*
 * Writes msg followed by value as one debug line under tag.
 */
package logging;

import android.util.Log;

public class LogUtil {
    public static void debug(String msg, int value, String tag) {
        Log.d(tag, msg + value);
    }
}

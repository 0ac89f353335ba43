package setup;

import android.app.Activity;

/** Runs before the activity's super.onCreate; the app needs nothing set up there. */
public class ActivitySetup {
    public static void prepare(Activity activity) {
    }
}

package setup;

import android.app.Activity;

import theme.DarkMode;

/** Runs before the activity's super.onCreate: the stored dark mode holds before the activity is created. */
public class ActivitySetup {
    public static void prepare(Activity activity) {
        DarkMode.apply(activity);
    }
}

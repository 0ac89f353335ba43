package theme;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import app.spline.AppUtils;

/**
 * The dark-mode setting: the int "dark_mode" is the row of R.array.dark_mode_type
 * (0 follow the system, 1 light, 2 dark).
 */
public class DarkMode {
    public static final int[] NIGHT_MODES = {AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM,
            AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_YES};

    public static int getDarkModeIndex(Context context) {
        int index = AppUtils.getInt2(context, "dark_mode");
        return index >= 0 && index < NIGHT_MODES.length ? index : 0;
    }

    public static void apply(Context context) {
        AppCompatDelegate.setDefaultNightMode(NIGHT_MODES[getDarkModeIndex(context)]);
    }
}

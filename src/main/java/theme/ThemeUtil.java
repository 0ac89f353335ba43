package theme;

import android.content.Context;
import android.content.res.Configuration;

public class ThemeUtil {
    /** True when the night (dark) configuration is active. */
    public static boolean isDarkTheme(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
}

// Stand-in for Play services' Preconditions (checkNotNull, checkNotEmpty, checkArgument).
package checks;

import android.text.TextUtils;

public class Checks {
    public static <T> T requireNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    public static String requireNotEmpty(String string) {
        if (TextUtils.isEmpty(string)) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return string;
    }

    public static void requireArgument(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }
}

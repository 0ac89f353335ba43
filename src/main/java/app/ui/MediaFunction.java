/*
 * One Function class whose behavior is chosen by an integer kind, with three shared instances.
 * Kind 0 casts a String and returns it, kind 1 reads the duration extra of a MediaItem's
 * description as a Double, and any other kind returns the MediaItem's toString.
 */
package app.ui;

import android.support.v4.media.MediaBrowserCompat;

import java.util.function.Function;

public final class MediaFunction<R> implements Function<Object, R> {
    public static final MediaFunction<String> IDENTITY_STRING = new MediaFunction<>(0);
    public static final MediaFunction<Double> DURATION = new MediaFunction<>(1);
    public static final MediaFunction<String> MEDIA_TO_STRING = new MediaFunction<>(2);
    // Selects which conversion apply() performs.
    public final int kind;

    @Override
    @SuppressWarnings("unchecked")
    public final R apply(Object arg) {
        switch (kind) {
            case 0:
                return (R) ((String) arg).toString();
            case 1:
                // If the description has no extras bundle this throws NullPointerException; a
                // missing duration key yields 0.0 from getDouble. Any argument of the wrong type
                // fails with ClassCastException.
                return (R) Double.valueOf(((MediaBrowserCompat.MediaItem) arg).getDescription().getExtras().getDouble("android.media.metadata.DURATION"));
            default:
                return (R) ((MediaBrowserCompat.MediaItem) arg).toString();

        }
    }

    public MediaFunction(int kind) {
        this.kind = kind;
    }
}

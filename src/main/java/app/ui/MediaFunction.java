package app.ui;

import android.support.v4.media.MediaBrowserCompat;

import java.util.function.Function;

public final class MediaFunction implements Function {
    public static final MediaFunction IDENTITY_STRING = new MediaFunction(0);
    public static final MediaFunction DURATION = new MediaFunction(1);
    public static final MediaFunction MEDIA_TO_STRING = new MediaFunction(2);
    // Selects which conversion apply() performs.
    public final int kind;

    @Override
    public final Object apply(Object arg) {
        // Any kind other than 0 or 1 falls through to toString, so 2 and unknown values behave
        // alike.
        switch (kind) {
            case 0:
                return ((String) arg).toString();
            case 1:
                // The duration is read from the description extras under the standard metadata key
                // and boxed as Double.
                return Double.valueOf(((MediaBrowserCompat.MediaItem) arg).getDescription().getExtras().getDouble("android.media.metadata.DURATION"));
            default:
                return ((MediaBrowserCompat.MediaItem) arg).toString();
        }
    }

    public MediaFunction(int kind) {
        this.kind = kind;
    }
}

package playback;

import android.content.Context;

import app.spline.AppUtils;

/**
 * The play mode, kept in the default shared preferences: shuffle on or off and the repeat mode
 * (0 off, 1 the whole queue, 2 one song).
 */
public class PlaybackState {
    public boolean shuffle;
    public int repeatMode;
    public final Context context;

    public PlaybackState(Context context) {
        this.context = context;
    }

    public static PlaybackState load(Context context) {
        PlaybackState state = new PlaybackState(context);
        state.shuffle = AppUtils.getBoolean2(context, "play_mode_shuffle");
        state.repeatMode = AppUtils.getInt2(context, "play_mode_repeat");
        return state;
    }

    public static PlaybackState getInstance(Context context) {
        return load(context);
    }

    public boolean isRepeatAll() {
        return repeatMode == 1;
    }

    public void save() {
        AppUtils.putBoolean(context, "play_mode_shuffle", shuffle);
        AppUtils.putInt(context, "play_mode_repeat", repeatMode);
    }
}

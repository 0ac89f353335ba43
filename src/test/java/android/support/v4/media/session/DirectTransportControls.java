package android.support.v4.media.session;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.RatingCompat;

/**
 * Test support: transport controls that hand each command straight to a session callback, the
 * player's side (its constructor is package-private, hence this package).
 */
public class DirectTransportControls extends MediaControllerCompat.TransportControls {
    public final MediaSessionCompat.Callback callback;

    public DirectTransportControls(MediaSessionCompat.Callback callback) {
        this.callback = callback;
    }

    @Override public void prepare() { callback.onPrepare(); }
    @Override public void prepareFromMediaId(String id, Bundle extras) { callback.onPrepareFromMediaId(id, extras); }
    @Override public void prepareFromSearch(String query, Bundle extras) { callback.onPrepareFromSearch(query, extras); }
    @Override public void prepareFromUri(Uri uri, Bundle extras) { callback.onPrepareFromUri(uri, extras); }
    @Override public void play() { callback.onPlay(); }
    @Override public void playFromMediaId(String id, Bundle extras) { callback.onPlayFromMediaId(id, extras); }
    @Override public void playFromSearch(String query, Bundle extras) { callback.onPlayFromSearch(query, extras); }
    @Override public void playFromUri(Uri uri, Bundle extras) { callback.onPlayFromUri(uri, extras); }
    @Override public void skipToQueueItem(long id) { callback.onSkipToQueueItem(id); }
    @Override public void pause() { callback.onPause(); }
    @Override public void stop() { callback.onStop(); }
    @Override public void seekTo(long pos) { callback.onSeekTo(pos); }
    @Override public void fastForward() { callback.onFastForward(); }
    @Override public void skipToNext() { callback.onSkipToNext(); }
    @Override public void rewind() { callback.onRewind(); }
    @Override public void skipToPrevious() { callback.onSkipToPrevious(); }
    @Override public void setRating(RatingCompat rating) { callback.onSetRating(rating); }
    @Override public void setRating(RatingCompat rating, Bundle extras) { callback.onSetRating(rating, extras); }
    @Override public void setCaptioningEnabled(boolean enabled) { callback.onSetCaptioningEnabled(enabled); }
    @Override public void setRepeatMode(int mode) { callback.onSetRepeatMode(mode); }
    @Override public void setShuffleMode(int mode) { callback.onSetShuffleMode(mode); }
    @Override public void sendCustomAction(PlaybackStateCompat.CustomAction action, Bundle args) { callback.onCustomAction(action.getAction(), args); }
    @Override public void sendCustomAction(String action, Bundle args) { callback.onCustomAction(action, args); }
}

/*
 * Picks and starts the next track once its countdown ends, after the player for the listener's uri
 * has ended or gone idle. It reads the saved PlaybackState and tries four cases in order:
 * repeatMode 2, shuffle, repeat-all, then plain order. Every case plays through the
 * MediaPlaybackService that it reaches via the listener.
 */
package com.evrarel.musicplayer;

import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Log;

import playback.PlaybackState;

public class AutoNextTimer extends CountDownTimer {
    public final PlayerListener outer;

    public AutoNextTimer(PlayerListener playerListener, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.outer = playerListener;
    }

    @Override
    public void onFinish() {
        Log.d("onPlayerStateChanged", "next song");
        // The mode is read when the timer fires, not when it was created, so a change made during
        // the countdown still counts.
        PlaybackState playMode = PlaybackState.load(outer.outer);
        if (playMode.repeatMode == 2) {
            MediaPlaybackService service = this.outer.outer;
            String uriString = this.outer.uri.toString();
            // If the track was removed from the queue meanwhile, the one after it plays, or the
            // first item plays when there is none.
            if (service.playQueue.containsKey(uriString)) {
                service.playUri(Uri.parse(uriString), null);
            } else {
                service.playNextOrFirst(uriString);
            }
        } else if (playMode.shuffle) {
            Log.d("onPlayerStateChanged", "shuffle on");
            // Here shuffle wraps past the end only when repeat-all is also on.
            MediaPlaybackService.playRandomSong(this.outer.outer, this.outer.uri.toString(), true, playMode.isRepeatAll());
        } else if (playMode.isRepeatAll()) {
            MediaPlaybackService service = this.outer.outer;
            service.playNextOrFirst(this.outer.uri.toString());
        } else {
            MediaPlaybackService playbackService = this.outer.outer;
            MediaPlaybackService.playNeighborSong(playbackService, this.outer.uri.toString(), true);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }
}

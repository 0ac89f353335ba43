/*
 * Listens to one ExoPlayer built by MediaPlaybackService.createExoPlayer for a single uri and
 * mirrors its state into the service. Ended and idle states start a one-second AutoNextTimer that
 * picks the next track. Ready states show the notification and set or clear the service's static
 * instance. After each handled state it takes or releases the partial wake lock, publishes the
 * state to the media session and saves the position for a later restore.
 */
package com.evrarel.musicplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import app.spline.AppUtils;
import app.spline.FirebaseLogger;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import com.google.android.exoplayer2.Player;

import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public class PlayerListener implements Player.EventListener {
    /**
     * Starts at -1, so the first ready-and-playing state always counts as a change and shows the
     * notification.
     */
    public int playbackState;
    /**
     * At most one countdown runs per listener: a new idle or ended state cancels the pending one
     * before starting another.
     */
    public CountDownTimer nextTimer;
    public final MediaPlaybackService outer;
    public final Uri uri;

    public PlayerListener(MediaPlaybackService playbackService, Uri uri) {
        outer = playbackService;
        this.uri = uri;
        this.playbackState = -1;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        Log.d("onPlayerStateChanged", "" + state);
        switch (state) {
            case Player.STATE_ENDED:
                Log.d("onPlayerStateChanged", "STATE_ENDED");
                MediaPlaybackService.instance = null;
                // an ended track is handled like an idle player
            case Player.STATE_IDLE:
                Log.d("onPlayerStateChanged", "STATE_IDLE");
                playbackState = PlaybackStateCompat.STATE_STOPPED;
                MediaPlaybackService.instance = null;
                if (nextTimer != null) {
                    nextTimer.cancel();
                }
                // With 1000 ms for both the total and the interval, onFinish runs once after one
                // second, and onTick does nothing.
                nextTimer = new AutoNextTimer(this, 1000, 1000).start();
                outer.stopForeground(false);
                break;
            case Player.STATE_BUFFERING:
                Log.d("onPlayerStateChanged", "STATE_BUFFERING");
                // Buffering returns before the session update, the position save and any wake lock
                // change.
                return;
            case Player.STATE_READY:
                if (playWhenReady) {
                    // Repeated ready callbacks while already playing skip the notification and the
                    // log timer.
                    if (playbackState != PlaybackStateCompat.STATE_PLAYING) {
                        Log.d("onPlayerStateChanged", "STATE_PLAYING");
                        playbackState = PlaybackStateCompat.STATE_PLAYING;
                        MediaPlaybackService.showNotification(outer);
                        // instance is set before the next line reads it.
                        MediaPlaybackService.instance = outer;
                        FirebaseLogger.startLogTimer(MediaPlaybackService.instance.getApplication());
                    }
                } else {
                    Log.d("onPlayerStateChanged", "STATE_PAUSED");
                    playbackState = PlaybackStateCompat.STATE_PAUSED;
                    MediaPlaybackService.showNotification(outer);
                    outer.stopForeground(false);
                    MediaPlaybackService.instance = null;
                }
                break;
            default:
                // Any other state is ignored in the same way as buffering.
                return;
        }
        Log.d("onPlayerStateChanged", "state == PlaybackStateCompat.STATE_PLAYING " + (playbackState == PlaybackStateCompat.STATE_PLAYING));
        if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
            PowerManager powerManager = (PowerManager) outer.getSystemService(Context.POWER_SERVICE);
            if (outer.wakeLock == null) {
                outer.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "YKPlayer::PlayingWakelock");
            }
            if (!outer.wakeLock.isHeld()) {
                // hold the lock for the rest of the track
                outer.wakeLock.acquire(outer.player.getDuration() - outer.player.getCurrentPosition());
            }
        } else if (outer.wakeLock != null && outer.wakeLock.isHeld()) {
            outer.wakeLock.release();
        }

        // The saved position is what onCreate and onPlay seek to when they rebuild the player.
        outer.mediaSession.setPlaybackState(outer.playbackStateBuilder.setState(playbackState, outer.player.getCurrentPosition(), 1.0f).build());
        AppUtils.putLong(outer.getApplicationContext(), "shared_preferences_position", outer.player.getCurrentPosition());
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        com.google.android.exoplayer2.metadata.Metadata trackMetadata;
        for (int i = 0; i < trackGroups.length; i++) {
            TrackGroup trackGroup = trackGroups.get(i);
            for (int j = 0; j < trackGroup.length; j++) {
                trackMetadata = trackGroup.getFormat(j).metadata;
                if (trackMetadata != null) {
                    Log.d("exoplayer trackMetadata", trackMetadata.toString());
                }
            }
        }
    }

}

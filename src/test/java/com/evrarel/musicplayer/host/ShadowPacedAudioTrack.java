package com.evrarel.musicplayer.host;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Test support, the host's audio output: Robolectric's AudioTrack reports every frame written as played at
 * once, so a player runs through a song in a moment and then finds nothing buffered. Here the frames play at
 * the track's sample rate by the (shadow) clock, from play() on, as an output device plays them. Float arrays
 * (ENCODING_PCM_FLOAT), which Robolectric's track drops, are taken as a device takes them, in static and
 * streaming mode. Registered for every test in robolectric.properties.
 */
@Implements(AudioTrack.class)
public class ShadowPacedAudioTrack extends ShadowAudioTrack {
    @RealObject
    private AudioTrack track;
    /** Frames played before the current stretch of playing. */
    private long played;
    /** Clock time the current stretch of playing began, or -1 while not playing. */
    private long since = -1;

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        long written = super.getPlaybackHeadPosition();
        long now = SystemClock.uptimeMillis();
        boolean playing = track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
        if (playing && since < 0) {
            since = now;
        } else if (!playing && since >= 0) {
            played = Math.min(written, played + (now - since) * track.getSampleRate() / 1000);
            since = -1;
        }
        long position = since < 0 ? played : played + (now - since) * track.getSampleRate() / 1000;
        return (int) Math.min(written, position);
    }

    @Implementation
    @Override
    protected void play() {
        super.play();
        getPlaybackHeadPosition();
    }

    @Implementation
    protected int native_write_float(float[] audioData, int offsetInFloats, int sizeInFloats, int format, boolean isBlocking) {
        ByteBuffer bytes = ByteBuffer.allocate(sizeInFloats * 4).order(ByteOrder.nativeOrder());
        bytes.asFloatBuffer().put(audioData, offsetInFloats, sizeInFloats);
        int written = native_write_byte(bytes.array(), 0, bytes.capacity(), format, isBlocking);
        return written < 0 ? written : written / 4;
    }

    @Implementation
    @Override
    protected void flush() {
        super.flush();
        played = 0;
        since = since < 0 ? -1 : SystemClock.uptimeMillis();
    }
}

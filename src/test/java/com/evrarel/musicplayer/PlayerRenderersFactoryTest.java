/*
 * Plays a 1 kHz 16-bit stereo tone at a quarter of full scale and measures what reaches
 * Robolectric's AudioTrack shadow. A listener registered in setUp appends every written byte to
 * one buffer. level reads that buffer as stereo float frames and gives the 0.6 s to 1 s window's
 * level relative to the input. Two tests feed the factory's sink directly through playTone, one
 * with default and one with convolver DSP settings. One test plays a generated WAV file through
 * the service's own player with one parametric EQ band on.
 */
package com.evrarel.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.evrarel.musicplayer.model.DspSettings;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.util.MimeTypes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import app.spline.AppUtils;

/**
 * A 16-bit stereo tone through the audio sink of the player's renderers factory, as heard by the
 * host's AudioTrack.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerRenderersFactoryTest {

    private static final int RATE = 48000;
    private MediaPlaybackService service;
    /**
     * Bytes reported by any AudioTrack write; JUnit makes a new test instance per method, so each
     * test starts with an empty buffer.
     */
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener =
            (track, data, format) -> written.write(data, 0, data.length);

    @Before
    public void setUp() {
        // These statics outlive a single test in the same JVM, so clearing them keeps one test's
        // preferences and service from leaking into the next.
        AppUtils.prefs = null;
        MediaPlaybackService.instance = null;
        service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        ShadowAudioTrack.addAudioDataListener(listener);
    }

    @After
    public void tearDown() {
        // The shadow's listener list is static, so without removal later tests would also write
        // into this instance's buffer.
        ShadowAudioTrack.removeAudioDataListener(listener);
        if (service.player != null) service.player.release();
    }

    /** Plays 1.2 s of a sine at 0.25 of full scale and returns its level in dB (0.6 s to 1 s). */
    private double playTone(double hz) throws Exception {
        AudioSink sink = new PlayerRenderersFactory(service).buildAudioSink(service, false, false, false);
        Format format = new Format.Builder().setSampleMimeType(MimeTypes.AUDIO_RAW)
                .setPcmEncoding(C.ENCODING_PCM_16BIT).setChannelCount(2).setSampleRate(RATE).build();
        sink.configure(format, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        sink.play();
        // 4800 frames make 0.1 s per chunk, and 12 chunks make 1.2 s; each frame is 4 bytes, two
        // 16-bit channels.
        int chunk = RATE / 10;
        for (int c = 0; c < 12; c++) {
            ByteBuffer buffer = ByteBuffer.allocateDirect(chunk * 4).order(ByteOrder.nativeOrder());
            for (int i = c * chunk; i < (c + 1) * chunk; i++) {
                // The index runs on across chunks, so the sine's phase stays continuous; 8192 of
                // 32768 is 0.25 of full scale.
                short s = (short) (8192 * Math.sin(2 * Math.PI * hz * i / RATE));
                buffer.putShort(s).putShort(s);
            }
            buffer.flip();
            // Presentation times go up by 100 000 µs per 0.1 s chunk; while handleBuffer refuses
            // the buffer, the looper is idled and the same buffer retried, at most 100 times.
            for (int tries = 0; !sink.handleBuffer(buffer, c * 100_000L, 1) && tries < 100; tries++) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        return level();
    }

    /** The level of the track's stereo float output from 0.6 s to 1 s, in dB of the input tone. */
    private double level() {
        ByteBuffer out = ByteBuffer.wrap(written.toByteArray()).order(ByteOrder.nativeOrder());
        double sum = 0;
        // Frames 28 800 to 48 000 lie 0.6 s to 1 s into the output.
        int from = RATE * 6 / 10, to = RATE;
        // Each output frame is two 4-byte floats, so frame * 8 reads the left channel only.
        for (int frame = from; frame < to; frame++) sum += Math.pow(out.getFloat(frame * 8), 2);
        double rms = Math.sqrt(sum / (to - from));
        // A sine of peak 0.25 has an RMS of 0.25/√2 ≈ 0.177, which maps to 0 dB; an output peak of
        // 0.5 would give 20·log10(2) ≈ +6.0 dB.
        return 20 * Math.log10(rms / (0.25 / Math.sqrt(2)));
    }

    @Test
    public void wavPlayedByTheServiceIsHeardThroughTheEq() throws Exception {
        AppUtils.putBoolean(service, "peq_button", true);
        AppUtils.putString(service, "peq_parameters",
                "[{\"type\":0,\"frequency\":1000,\"q\":1,\"gain\":6,\"ripple\":0,\"order\":2,\"isOn\":true}]");
        // Cleared together with the preferences set above, so no manager instance from an earlier
        // test is reused.
        com.evrarel.musicplayer.model.PeqParameter.PeqManager.instance = null;
        int frames = RATE * 3 / 2;
        ByteBuffer wav = ByteBuffer.allocate(44 + frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        // A 44-byte PCM WAV header: RIFF size of 36 plus the data, a 16-byte fmt chunk (format 1,
        // 2 channels, 48 kHz, 192 000 bytes/s, 4-byte frames, 16 bits), then the data size, for 72
        // 000 frames or 1.5 s.
        wav.put("RIFF".getBytes()).putInt(36 + frames * 4).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 2).putInt(RATE).putInt(RATE * 4)
                .putShort((short) 4).putShort((short) 16).put("data".getBytes()).putInt(frames * 4);
        for (int i = 0; i < frames; i++) {
            short s = (short) (8192 * Math.sin(2 * Math.PI * 1000 * i / RATE));
            wav.putShort(s).putShort(s);
        }
        File file = new File(service.getFilesDir(), "tone.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav.array());
        }
        Bundle extras = new Bundle();
        extras.putBoolean("ignore_audio_focus", true);

        service.isPlaying = true; // as the session's onPlayFromUri does
        service.playUri(Uri.fromFile(file), extras);
        // Waits until 384 000 bytes, one second of stereo float output and the end of level's
        // window, have been written, for at most 10 s of looper time; the real sleep lets the
        // player's own threads run.
        for (int t = 0; t < 10000 && written.size() < RATE * 8; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }

        // The band's +6 dB at its 1 kHz centre, less the same 0.5 dB the bypass test measures.
        assertEquals(6 - 0.5, level(), 0.1);
    }

    @Test
    public void speakerBypassLeavesTheToneButForTheHeadroomOffset() throws Exception {
        // With default settings only a 0.5 dB drop separates output from input.
        assertEquals(-0.5, playTone(1000), 0.05);
    }

    @Test
    public void convolverOnWithoutKernelPlaysTheAttenuatedDirac() throws Exception {
        DspSettings settings = new DspSettings();
        settings.setIsSpeaker(service, false);
        settings.setUseConvolver(true);
        service.dspSettingsLiveData.setValue(settings);

        // -23 dB Dirac plus 12 dB of dynamic range, then the EQ's -0.5 dB.
        assertEquals(-11.5, playTone(1000), 0.1);
    }
}

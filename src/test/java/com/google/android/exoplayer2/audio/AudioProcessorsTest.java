/*
 * Tests the app's audio processors by driving each one directly through configure, flush,
 * queueInput and getOutput, comparing float output with values computed from known input. Each
 * test starts from a freshly built MediaPlaybackService, because the processors take it as their
 * context and read its preferences and live data. headphonesWithConvolver pushes DSP settings and
 * idles the main looper so they take effect before a processor is configured. Helpers build direct
 * native-order buffers, interleaved sine waves, RMS levels and float WAV kernel files written into
 * the service's files directory.
 */
package com.google.android.exoplayer2.audio;

import com.evrarel.musicplayer.fragment.PurchaseUtil;
import com.evrarel.musicplayer.util.MediaUtil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evrarel.musicplayer.MediaPlaybackService;
import com.evrarel.musicplayer.model.DspSettings;
import com.google.android.exoplayer2.C;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Timer;

import app.spline.AppUtils;

/** The app's audio processors fed with PCM through the AudioProcessor API. */
@RunWith(RobolectricTestRunner.class)
public class AudioProcessorsTest {

    /**
     * Replaced in every setUp, so preferences and live data never carry over between tests.
     */
    private MediaPlaybackService service;

    @Before
    public void setUp() {
        // AppUtils keeps the preferences of the first application it saw; each test has a new one.
        AppUtils.prefs = null;
        // Only create() is run; the service is never bound or started.
        service = Robolectric.buildService(MediaPlaybackService.class).create().get();
    }

    /** Headphones plugged in (no DSP bypass), with the convolver switched on or off. */
    private void headphonesWithConvolver(boolean on) {
        DspSettings settings = new DspSettings();
        // Not a speaker route, so the headphone path of the DSP is used.
        settings.setIsSpeaker(service, false);
        settings.setUseConvolver(on);
        service.dspSettingsLiveData.setValue(settings);
        // The new settings reach observers only through posted work, which idling the main looper
        // runs now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ByteBuffer direct(int bytes) {
        // Native byte order matches the order the processors read floats in. Direct memory is
        // needed by the native resampler, as resamplerDropsInputItCannotConvert shows.
        return ByteBuffer.allocateDirect(bytes).order(ByteOrder.nativeOrder());
    }

    private static ByteBuffer floats(float[] samples) {
        ByteBuffer buffer = direct(samples.length * 4);
        for (float s : samples) buffer.putFloat(s);
        // Flipping sets the limit at the written end and rewinds, so the buffer reads from the
        // first sample.
        buffer.flip();
        return buffer;
    }

    /** Queues all of the input (in as many calls as the processor needs) and returns its output. */
    private static float[] run(AudioProcessor processor, ByteBuffer input) {
        // The buffer starts with as many float slots as the input has bytes and doubles when
        // output outgrows it. For a float input that is four times the samples.
        float[] out = new float[input.remaining()];
        int n = 0;
        // The call cap stops the loop when a processor leaves input unconsumed. No end of stream
        // is queued, so samples a processor still holds back, such as a resampler's delay, never
        // come out.
        for (int calls = 0; input.hasRemaining() && calls < 10000; calls++) {
            processor.queueInput(input);
            ByteBuffer output = processor.getOutput();
            while (output.hasRemaining()) {
                if (n == out.length) out = java.util.Arrays.copyOf(out, n * 2);
                out[n++] = output.getFloat();
            }
        }
        return java.util.Arrays.copyOf(out, n);
    }

    private static float[] stereoSine(int frames, int rate, double hz, float amplitude) {
        float[] s = new float[frames * 2];
        for (int i = 0; i < frames; i++) {
            // Both channels of each interleaved frame get the same sample.
            s[2 * i] = s[2 * i + 1] = (float) (amplitude * Math.sin(2 * Math.PI * hz * i / rate));
        }
        return s;
    }

    private static double rms(float[] s, int from, int to, int step) {
        double sum = 0;
        int n = 0;
        // With step 2 and an even start this reads only the left channel. An empty range divides 0
        // by 0 and gives NaN.
        for (int i = from; i < to; i += step, n++) sum += s[i] * s[i];
        return Math.sqrt(sum / n);
    }

    /** A canonical mono 32-bit float WAV as MyConvolver reads it. */
    private static void writeKernel(File file, float[] taps) throws IOException {
        // A 44-byte header plus 4 bytes per tap, for example 300 bytes for 64 taps.
        ByteBuffer wav = ByteBuffer.allocate(44 + taps.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the data.
        wav.put("RIFF".getBytes()).putInt(36 + taps.length * 4).put("WAVEfmt ".getBytes());
        // A 16-byte fmt chunk: format tag 3 (IEEE float), one channel, 48000 Hz, 192000 bytes per
        // second, 4-byte blocks, 32 bits.
        wav.putInt(16).putShort((short) 3).putShort((short) 1).putInt(48000).putInt(48000 * 4)
                .putShort((short) 4).putShort((short) 32);
        wav.put("data".getBytes()).putInt(taps.length * 4);
        for (float t : taps) wav.putFloat(t);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav.array());
        }
    }

    @Test
    public void pcmFloatProcessorScales16BitToFloat() throws Exception {
        PcmFloatProcessor processor = new PcmFloatProcessor();
        processor.configure(new AudioProcessor.AudioFormat(44100, 2, C.ENCODING_PCM_16BIT));
        processor.flush();
        ByteBuffer in = direct(8);
        in.putShort((short) 16384).putShort((short) -32768).putShort((short) 0).putShort((short) 32767).flip();

        float[] out = run(processor, in);

        // Samples are divided by 32768: 16384 gives 0.5, -32768 gives -1, and 32767 gives just
        // under 1.
        assertArrayEquals(new float[] {0.5f, -1f, 0f, 32767f / 32768f}, out, 1e-6f);
        assertTrue(processor.isActive());
    }

    @Test
    public void pcmFloatProcessorReads8BitAsUnsigned() throws Exception {
        PcmFloatProcessor processor = new PcmFloatProcessor();
        processor.configure(new AudioProcessor.AudioFormat(8000, 1, C.ENCODING_PCM_8BIT));
        processor.flush();
        ByteBuffer in = direct(3);
        // Each byte maps to (b - 128) / 128: 0xC0 (192) gives 0.5 and 0x00 gives -1.
        in.put((byte) 0x80).put((byte) 0xC0).put((byte) 0x00).flip();

        // 0x80 is the silent midpoint of unsigned 8-bit PCM.
        assertArrayEquals(new float[] {0f, 0.5f, -1f}, run(processor, in), 1e-6f);
    }

    @Test
    public void resamplerRaisesLowRatesToAWholeMultipleAsFloat() throws Exception {
        MyFfmpegResamplingAudioProcessor processor = new MyFfmpegResamplingAudioProcessor(service);
        AudioProcessor.AudioFormat out =
                processor.configure(new AudioProcessor.AudioFormat(22050, 2, C.ENCODING_PCM_16BIT));
        processor.flush();
        // 22050 Hz is raised to its double, 44100 Hz, and 16-bit input leaves as float.
        assertEquals(44100, out.sampleRate);
        assertEquals(C.ENCODING_PCM_FLOAT, out.encoding);

        // 2205 frames are 0.1 s at 22050 Hz; the amplitude 16384 is half of full scale.
        int frames = 2205;
        ByteBuffer in = direct(frames * 4);
        for (int i = 0; i < frames; i++) {
            short s = (short) (16384 * Math.sin(2 * Math.PI * 1000 * i / 22050.0));
            in.putShort(s).putShort(s);
        }
        in.flip();
        float[] result = run(processor, in);

        // Twice the frames (less the resampler's delay), the same 1 kHz tone at half scale.
        assertTrue(result.length / 2 > 2 * frames - 200 && result.length / 2 <= 2 * frames);
        // RMS of a sine of peak 0.5 is 0.5/√2, about 0.354. It is measured on the left channel
        // from interleaved index 1000 (frame 500) on, past the resampler's start-up.
        assertEquals(0.5 / Math.sqrt(2), rms(result, 1000, result.length, 2), 0.01);
    }

    @Test
    public void resamplerDropsInputItCannotConvert() throws Exception {
        MyFfmpegResamplingAudioProcessor processor = new MyFfmpegResamplingAudioProcessor(service);
        processor.configure(new AudioProcessor.AudioFormat(22050, 2, C.ENCODING_PCM_16BIT));
        processor.flush();
        // A heap buffer, which the native converter cannot address.
        ByteBuffer in = ByteBuffer.allocate(400).order(ByteOrder.nativeOrder());

        // All 400 bytes are marked consumed, yet no output appears.
        processor.queueInput(in);

        assertFalse(in.hasRemaining());
        assertFalse(processor.getOutput().hasRemaining());
    }

    @Test
    public void convolverAppliesTheSelectedHeadphoneKernel() throws Exception {
        File files = service.getFilesDir();
        try (FileOutputStream out = new FileOutputStream(new File(files, "headphone_list.json"))) {
            // A one-entry headphone list with id hp1 and version 1, matching the preferences set
            // below.
            out.write("[{\"id\":\"hp1\",\"type\":0,\"version\":1,\"eq\":[]}]".getBytes());
        }
        float[] taps = new float[64];
        taps[0] = 0.5f;
        // Taps 0.5 at 0 and 0.25 at 10, whose absolute values sum to 0.75.
        taps[10] = 0.25f;
        writeKernel(new File(files, "hp1_1_48.wav"), taps);
        AppUtils.putString(service, "headphone_selection", "hp1");
        AppUtils.putInt(service, "headphone_version", 1);
        headphonesWithConvolver(true);

        ConvolverProcessor processor = new ConvolverProcessor(service);
        processor.configure(new AudioProcessor.AudioFormat(48000, 2, C.ENCODING_PCM_FLOAT));
        processor.flush();
        // Lets work posted to the main looper during configure and flush run before input is fed.
        shadowOf(Looper.getMainLooper()).idle();
        float[] in = new float[2 * 640];
        in[2 * 100] = 1f;        // left impulse at frame 100
        in[2 * 300 + 1] = -1f;   // right impulse at frame 300
        float[] out = run(processor, floats(in));

        // The kernel is normalised by its L1 sum (0.75), less 26 dB, plus 12 dB of dynamic range.
        float gain = (float) (Math.pow(10, -14 / 20.0) / 0.75);
        // Gain is 10^(-14/20)/0.75, about 0.266, so the left impulse at frame 100 comes out as
        // about 0.133 and its echo at frame 110 as about 0.0665.
        assertEquals(in.length, out.length);
        assertEquals(0.5f * gain, out[2 * 100], 1e-4f);
        assertEquals(0.25f * gain, out[2 * 110], 1e-4f);
        assertEquals(-0.5f * gain, out[2 * 300 + 1], 1e-4f);
        assertEquals(-0.25f * gain, out[2 * 310 + 1], 1e-4f);
        // Between the taps the output is silent, and nothing leaks from left to right.
        assertEquals(0f, out[2 * 105], 1e-4f);
        assertEquals(0f, out[2 * 110 + 1], 1e-4f);
        shadowOf(Looper.getMainLooper()).idle();
        // The service's volume is the kernel gain less the 12 dB of range: about 0.266 / 3.98, or
        // 0.0668.
        assertEquals(gain, service.volumeLiveData.getValue() * (float) Math.pow(10, 12 / 20.0), 1e-4f);
    }

    @Test
    public void convolverPlaysOnWhenTheKernelFileIsCutShort() throws Exception {
        File files = service.getFilesDir();
        try (FileOutputStream out = new FileOutputStream(new File(files, "headphone_list.json"))) {
            out.write("[{\"id\":\"hp1\",\"type\":0,\"version\":1,\"eq\":[]}]".getBytes());
        }
        File kernel = new File(files, "hp1_1_48.wav");
        writeKernel(kernel, new float[64]);
        try (java.io.RandomAccessFile file = new java.io.RandomAccessFile(kernel, "rw")) {
            file.setLength(44 + 100); // 25 of the 64 taps its header announces
        }
        AppUtils.putString(service, "headphone_selection", "hp1");
        AppUtils.putInt(service, "headphone_version", 1);
        headphonesWithConvolver(true);
        ConvolverProcessor processor = new ConvolverProcessor(service);
        processor.configure(new AudioProcessor.AudioFormat(48000, 2, C.ENCODING_PCM_FLOAT));
        processor.flush();
        shadowOf(Looper.getMainLooper()).idle();

        // The kernel is read short, yet every one of the 1280 input floats yields an output float.
        assertEquals(2 * 640, run(processor, floats(new float[2 * 640])).length);
    }

    @Test
    public void convolverWithoutKernelFallsBackToTheDelayedDirac() throws Exception {
        // No headphone list or kernel file is written here, so the processor has no kernel to
        // load.
        headphonesWithConvolver(true);
        ConvolverProcessor processor = new ConvolverProcessor(service);
        processor.configure(new AudioProcessor.AudioFormat(44100, 1, C.ENCODING_PCM_FLOAT));
        processor.flush();
        shadowOf(Looper.getMainLooper()).idle();
        float[] in = new float[8192];
        in[1000] = 1f;
        float[] out = run(processor, floats(in));

        // -23 dB plus 12 dB, three samples late.
        assertEquals((float) Math.pow(10, -11 / 20.0), out[1003], 1e-4f);
        // -11 dB is about 0.282. The impulse at sample 1000 appears only at 1003.
        assertEquals(0f, out[1000], 1e-6f);

        // 8-bit PCM (unsigned, silent at 0x80) comes out as float, as the output format says.
        processor = new ConvolverProcessor(service);
        // The second processor is configured with 8-bit input, so the PCM conversion runs ahead of
        // the convolution.
        assertEquals(C.ENCODING_PCM_FLOAT,
                processor.configure(new AudioProcessor.AudioFormat(44100, 1, C.ENCODING_PCM_8BIT)).encoding);
        processor.flush();
        shadowOf(Looper.getMainLooper()).idle();
        ByteBuffer bytes = direct(8192);
        for (int i = 0; i < 8192; i++) bytes.put((byte) (i == 1000 ? 0xC0 : 0x80));
        out = run(processor, bytes.flip());
        // 0xC0 decodes to 0.5, so the delayed impulse is half as loud, about 0.141.
        assertEquals(0.5f * (float) Math.pow(10, -11 / 20.0), out[1003], 1e-4f);
        assertEquals(0f, out[1000], 1e-6f);
    }

    @Test
    public void resonanceMixesTheBuiltInKernelsWhileActive() throws Exception {
        AppUtils.putBoolean(service, "resonance_switch", true);
        // The trial as the trial pop-up's "Continue" starts it: its end, 30 s ahead, encrypted with the app's
        // key pair (in the host's key store).
        AppUtils.putString(service, "resonance_trial_end_ts", MediaUtil.encryptRsa(
                Long.toString(System.currentTimeMillis() + 30000L), PurchaseUtil.getOrCreateKeyPair().publicKey));
        headphonesWithConvolver(false);
        // A separate processor built with the two-argument constructor and true, while the
        // headphone convolver is switched off.
        ConvolverProcessor processor = new ConvolverProcessor(service, true);
        processor.configure(new AudioProcessor.AudioFormat(48000, 2, C.ENCODING_PCM_FLOAT));
        processor.flush();
        shadowOf(Looper.getMainLooper()).idle();
        float[] in = new float[2 * 1024];
        in[2 * 100] = 1f; // left only
        float[] out = run(processor, floats(in));

        // raw/reeverb2_6_lite_48: direct kernel 1.0 at 0; cross-feed 0.3 at 12 samples (0.25 ms).
        float mp = (float) Math.pow(10, 10.5 / 20);
        float cross = (float) Math.pow(10, 1 / 20.0);
        // mp is 10^(10.5/20), about 3.35, and cross is 10^(1/20), about 1.122. The left impulse
        // comes out at about 3.35, and the right channel gets about 1.128 twelve frames later.
        assertEquals(mp, out[2 * 100], 1e-3f);
        assertEquals(cross * 0.3f * mp, out[2 * 112 + 1], 1e-3f);
        // At the impulse's own frame the right channel is still silent; cross-feed arrives only
        // later.
        assertEquals(0f, out[2 * 100 + 1], 1e-4f);

        service.resonanceTimer.cancel();
        AppUtils.putBoolean(service, "resonance_switch", false);
        // With the timer cancelled and the switch off, the same processor passes the input through
        // untouched, checked with zero tolerance.
        float[] off = run(processor, floats(in));
        assertArrayEquals(in, off, 0f); // no resonance: unity and no convolution
    }

    @Test
    public void peqAppliesUserBandAfterTheFade() throws Exception {
        AppUtils.putBoolean(service, "peq_button", true);
        AppUtils.putString(service, "peq_parameters",
                "[{\"type\":0,\"frequency\":1000,\"q\":1,\"gain\":6,\"ripple\":0,\"order\":2,\"isOn\":true}]");
        // Cleared so that no instance from an earlier test is reused in place of the parameters
        // set above.
        com.evrarel.musicplayer.model.PeqParameter.PeqManager.instance = null;
        headphonesWithConvolver(false);
        MyPeqAudioProcessor processor = new MyPeqAudioProcessor(service);
        processor.configure(new AudioProcessor.AudioFormat(48000, 2, C.ENCODING_PCM_FLOAT));
        processor.flush();

        int rate = 48000;
        // One second of a 1 kHz tone, then half a second of 50 Hz, fed in that order through the
        // same processor, so the second run starts after the fade is over.
        float[] atBand = run(processor, floats(stereoSine(rate, rate, 1000, 0.25f)));
        float[] offBand = run(processor, floats(stereoSine(rate / 2, rate, 50, 0.25f)));

        // Silent for 0.4 s, then +6 dB at 1 kHz and about 0 dB at 50 Hz, both less the 0.5 dB offset.
        assertEquals(0, rms(atBand, 0, 2 * rate * 3 / 10, 2), 1e-6);
        // ref is the RMS of a sine of peak 0.25, about 0.177. The silence check above covers the
        // first 0.3 s: indices 0 to 28800, which is 14400 frames.
        double ref = 0.25 / Math.sqrt(2);
        // Measured over interleaved indices 48000 to 96000, the last half second of the 1 kHz run.
        assertEquals(6 - 0.5, 20 * Math.log10(rms(atBand, rate, 2 * rate, 2) / ref), 0.1);
        // Measured over the last quarter second of the 50 Hz run, indices 24000 to 48000.
        assertEquals(-0.5, 20 * Math.log10(rms(offBand, rate / 2, rate, 2) / ref), 0.2);
    }
}

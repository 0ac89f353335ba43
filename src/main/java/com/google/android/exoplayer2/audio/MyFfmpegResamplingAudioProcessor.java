/*
 * Converts ExoPlayer PCM audio to float samples, and where needed to another sample rate, through
 * native functions from the ffmpeg library. onConfigure picks the target rate and creates a native
 * resample context, queueInput pushes each buffer through convert, and onReset and finalize
 * release the context. The context passed in must be a MediaPlaybackService, because onConfigure
 * casts it to read whether resonance is active.
 */
package com.google.android.exoplayer2.audio;

import android.content.Context;
import android.util.Log;

import com.evrarel.musicplayer.MediaPlaybackService;
import com.google.android.exoplayer2.C;

import java.nio.ByteBuffer;

public final class MyFfmpegResamplingAudioProcessor extends BaseAudioProcessor {
    static {
        System.loadLibrary("ffmpeg");
    }

    public MyFfmpegResamplingAudioProcessor(Context context) {
        this.context = context;
    }

    public final native void releaseContext(long resampleContext);
    public final native int convert(long resampleContext, ByteBuffer outputBuffer, int frames, ByteBuffer inputBuffer, int size);
    public final native long createResampleContext(int channels, int sampleRate, int targetSampleRate, int format, int targetFormat);

    // maps a PCM encoding to the sample format id used by the native resampler
    public final int mapEncoding(int encoding) {
        switch (encoding) {
            case C.ENCODING_PCM_16BIT:
                return 1;
            case C.ENCODING_PCM_8BIT:
                return 0;
            case C.ENCODING_PCM_FLOAT:
                return 3;
            case C.ENCODING_PCM_32BIT:
                return 2;
            default:
                return -1;
        }
    }

    @Override
    public final void finalize() {
        // Releases the native context when the garbage collector finalizes the object.
        releaseContext(this.resampleContext);
    }

    @Override
    public AudioProcessor.AudioFormat onConfigure(AudioProcessor.AudioFormat inputAudioFormat) {
        int encoding = inputAudioFormat.encoding;
        int sampleRate = inputAudioFormat.sampleRate;
        // Rates that are not a whole multiple or divisor of 44100 or 48000 keep this 48000 target;
        // for example, 37800 goes to 48000.
        int targetSampleRate = 48000;
        if (sampleRate % 44100 == 0 || 44100 % sampleRate == 0 ||
                sampleRate % 48000 == 0 || 48000 % sampleRate == 0) {
            // With resonance on, the rate is halved down to at most 48000, e.g. 192000 to 96000 to
            // 48000; otherwise the input rate is kept.
            if (((MediaPlaybackService) this.context).isResonanceActive()) {
                for (targetSampleRate = sampleRate; targetSampleRate > 48000; targetSampleRate /= 2) {
                }
            } else {
                targetSampleRate = sampleRate;
            }

            if (sampleRate > 192000) {
                for (; targetSampleRate > 192000; targetSampleRate /= 2) {
                }
            }

            if (sampleRate < 44100) {
                // Low rates are raised in whole multiples of themselves until they reach 44100,
                // e.g. 22050 to 44100, and 8000 to 48000 in five steps.
                for (; targetSampleRate < 44100; targetSampleRate += sampleRate) {
                }
            }

            Log.d("MyFfmpegResamplingAudioProcessor", sampleRate + " to " + targetSampleRate);
        }

        // Input that is already float at the target rate needs no work; NOT_SET leaves this
        // processor inactive.
        if (encoding == C.ENCODING_PCM_FLOAT && sampleRate == targetSampleRate) {
            return AudioProcessor.AudioFormat.NOT_SET;
        }

        Log.d("MyFfmpegResamplingAudioProcessor", "active " + encoding + " " + sampleRate);

        // The context of an earlier configuration is released before it is replaced.
        releaseContext(this.resampleContext);
        // The target encoding is always float, so the native context converts the encoding as well
        // as the rate.
        this.resampleContext = createResampleContext(
            inputAudioFormat.channelCount,
            sampleRate,
            targetSampleRate,
            mapEncoding(encoding),
            mapEncoding(C.ENCODING_PCM_FLOAT)
        );

        if (this.resampleContext == -1L) {
            return AudioProcessor.AudioFormat.NOT_SET;
        }

        return new AudioProcessor.AudioFormat(targetSampleRate, inputAudioFormat.channelCount, C.ENCODING_PCM_FLOAT);
    }

    @Override
    public void queueInput(ByteBuffer inputBuffer) {
        int startPosition = inputBuffer.position();
        int endPosition = inputBuffer.limit();
        int inputBytes = endPosition - startPosition;
        int inputFrames = inputBytes / this.inputAudioFormat.bytesPerFrame;
        // Output frames scale by the rate ratio and are rounded up: 1024 frames going from 44100
        // to 48000 give 1114.6, so room for 1115 frames.
        int outputFrames = (int) Math.ceil(inputFrames / (double) this.inputAudioFormat.sampleRate * outputAudioFormat.sampleRate);

        ByteBuffer outputBuffer = replaceOutputBuffer(outputFrames * outputAudioFormat.bytesPerFrame);

        int convertedFrames = convert(this.resampleContext, outputBuffer, outputFrames, inputBuffer, inputFrames);
        if (convertedFrames == -1) {
            Log.e("MyFfmpegResamplingAudioProcessor", "convert fail " + convertedFrames);
            // The input is dropped and nothing is output.
            convertedFrames = 0;
        }
        // The input is consumed and the output trimmed to the frames actually written.
        inputBuffer.position(endPosition);
        outputBuffer.limit(convertedFrames * outputAudioFormat.bytesPerFrame);
    }

    @Override
    public void onReset() {
        releaseContext(this.resampleContext);
        // Zero marks that no context is held until the next configuration.
        this.resampleContext = 0;
    }

    // Instance variables
    public final Context context;
    /**
     * Native resample context handle: 0 before configuration and after reset, -1 when creation
     * failed.
     */
    public long resampleContext;
}

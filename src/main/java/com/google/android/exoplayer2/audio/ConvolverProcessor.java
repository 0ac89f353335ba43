/*
 * Runs interleaved PCM through block-based FFT convolution held in a MyConvolver built at
 * configure time, and emits float PCM. queueInput decodes input samples into the convolver's
 * overlap buffer until one block of convolveSize frames per channel is full. It then pairs that
 * block with the previous one kept in partitions and convolves when the convolver state or
 * resonance calls for it. Finally it applies a gain and writes the current block out, so calls
 * that do not complete a block give empty output. onConfigure must run before queueInput, and
 * onFlush clears the carried block so the next call rebuilds the FFT setup.
 */
package com.google.android.exoplayer2.audio;

import android.content.Context;
import android.util.Log;

import app.spline.AppUtils;
import com.evrarel.musicplayer.MyConvolver;
import com.google.android.exoplayer2.C;
import com.evrarel.musicplayer.util.MediaUtil;

import java.io.IOException;
import java.nio.ByteBuffer;

public class ConvolverProcessor extends BaseAudioProcessor {

    public Context context;
    /**
     * Passed to each new MyConvolver created in onConfigure.
     */
    public boolean useBuiltInKernel = false;
    /**
     * Replaced on every onConfigure and null before the first one; queueInput dereferences it
     * without a check, so configure must come first.
     */
    public MyConvolver convolver;

    public ConvolverProcessor(Context context) {
        this.context = context;
    }

    public ConvolverProcessor(Context context, boolean useBuiltInKernel) {
        this.context = context;
        this.useBuiltInKernel = useBuiltInKernel;
    }

    @Override
    public boolean isActive() {
        // Always active, so the processor is never bypassed, even when the chosen state applies no
        // convolution.
        return true;
    }

    @Override
    public AudioFormat onConfigure(AudioFormat inputAudioFormat) {
        // A new convolver is built on every configure; the output is float at the input's rate and
        // channel count, whatever the input encoding.
        convolver = new MyConvolver(context, inputAudioFormat.encoding, inputAudioFormat.channelCount, inputAudioFormat.sampleRate, useBuiltInKernel);
        return new AudioFormat(inputAudioFormat.sampleRate, inputAudioFormat.channelCount, C.ENCODING_PCM_FLOAT);
    }

    @Override
    public void onFlush() {
        if (convolver != null) {
            Log.d("convolver", "flush");
            // Dropping the carried previous block and zeroing blockSize makes the next queueInput
            // rebuild the spectra, FFT setup and overlap buffer and restart at kernelIndex 0, so
            // audio from before the flush never enters a later block.
            convolver.partitions = new float[convolver.channelCount][convolver.convolveSize];
            convolver.blockSize = 0;
        }
    }

    @Override
    public void queueInput(ByteBuffer inputBuffer) {
        int position = inputBuffer.position();
        int limit = inputBuffer.limit();
        int size = limit - position;

        // Capacity is twice one second of input-format bytes; a full block writes convolveSize
        // frames of 4-byte floats per channel into it.
        int resampledSize = inputAudioFormat.sampleRate * inputAudioFormat.bytesPerFrame;
        resampledSize *= 2;
        ByteBuffer buffer = replaceOutputBuffer(resampledSize);

        boolean increasedDynamicRange = AppUtils.getBooleanOr(convolver.playbackService, "increased_dynamic_range", true);
        boolean customIrEnabled = convolver.isCustomImpulseEnabled();

        // When settings are not ready, nothing is read from inputBuffer and the output buffer
        // comes back empty.
        if (convolver.settingsReady) {

            // convolver.encoding selects the input sample width here and in the read loop below:
            // float input reads floats, 8-bit reads unsigned bytes centred on 128 and scaled by
            // 1/128, anything else reads 16-bit shorts scaled by 1/32768.
            int bytesPerSample;
            switch (convolver.encoding) {
                case C.ENCODING_PCM_FLOAT:
                    bytesPerSample = 4;
                    break;
                case C.ENCODING_PCM_8BIT:
                    bytesPerSample = 1;
                    break;
                default:
                    bytesPerSample = 2;
            }
            int sampleNum = size / bytesPerSample;
            // Take no more samples than fit before the current block is full; e.g. convolveSize
            // 1024 and channelCount 2 give 2048 per block, so with kernelIndex 1500 at most 548
            // are taken. Unread bytes stay in inputBuffer for the next call.
            sampleNum = Math.min(sampleNum, convolver.convolveSize * convolver.channelCount - convolver.kernelIndex);
            int i;

            boolean kernelChanged = false;
            // A pending kernel change reloads the kernel and forces the spectra below to be
            // rebuilt even if the FFT size is unchanged; an IOException is only logged.
            if (convolver.kernelDirty) {
                kernelChanged = true;
                convolver.kernelDirty = false;
                try {
                    convolver.loadKernel(convolver.playbackService, convolver.sampleRate, convolver.channelCount);
                } catch (IOException e) {
                    Log.d("IOException", "" + e.getMessage());
                }
            }

            // Smallest power of two not below 2*convolveSize-1, the length a linear convolution of
            // a block with the kernel needs; e.g. convolveSize 1024 gives log2(2047) of about
            // 10.999, ceil 11, so fftSize 2048.
            int fftSize = (int) Math.pow(2D, Math.ceil(Math.log(convolver.convolveSize * 2 - 1) / Math.log(2D)));

            if (kernelChanged || convolver.blockSize != fftSize) {
                convolver.blockSize = fftSize;
                Log.d("convolver", "sampleNum " + Integer.toString(sampleNum));
                Log.d("convolver", "fftSize " + Integer.toString(convolver.blockSize));

                // pre-process impulse response
                convolver.leftKernelSpectrum = new float[fftSize * 2];
                // Kernel taps fill the first convolveSize slots, and the rest of the fftSize*2
                // array stays zero as padding.
                System.arraycopy(convolver.leftKernel, 0, convolver.leftKernelSpectrum, 0, convolver.convolveSize);
                // The old native setup is released before a new one replaces it; a handle of 0
                // means none exists yet.
                if (convolver.fftSetupHandle != 0)
                    convolver.pffftDestroySetup(convolver.fftSetupHandle);
                convolver.fftSetupHandle = convolver.pffftNewSetup(fftSize);
                convolver.leftKernelSpectrum = convolver.pffftTransform(convolver.fftSetupHandle, convolver.leftKernelSpectrum, fftSize, true);
                if (convolver.useBuiltInKernel) {
                    convolver.rightKernelSpectrum = new float[fftSize * 2];
                    System.arraycopy(convolver.rightKernel, 0, convolver.rightKernelSpectrum, 0, convolver.convolveSize);
                    convolver.rightKernelSpectrum = convolver.pffftTransform(convolver.fftSetupHandle, convolver.rightKernelSpectrum, fftSize, true);
                }

                // Fresh overlap buffers and a reset kernelIndex discard any partly filled block
                // built for the old kernel or size.
                convolver.overlapBuffer = convolver.allocatePartitions();
                if (convolver.useBuiltInKernel)
                    convolver.crossFeedBuffer = convolver.allocatePartitions();

                convolver.kernelIndex = 0;
            }

            // Samples are counted across channels, so the frame index is
            // (kernelIndex+k)/channelCount; e.g. 2 channels, kernelIndex 4 and k 2 store at
            // convolveSize+3. The first convolveSize slots of each channel stay free for the
            // previous block.
            for (int k = 0; k < sampleNum; k += convolver.channelCount) {
                for (int channel = 0; channel < convolver.channelCount; ++channel) {
                    float x;
                    switch (convolver.encoding) {
                        case C.ENCODING_PCM_FLOAT:
                            x = inputBuffer.getFloat();
                            break;
                        case C.ENCODING_PCM_8BIT:
                            x = ((inputBuffer.get() & 0xFF) - 128) * 0.0078125f;
                            break;
                        default:
                            x = inputBuffer.getShort() * 3.0517578e-05f;
                            break;
                    }
                    convolver.overlapBuffer[channel % convolver.channelCount][convolver.convolveSize + (convolver.kernelIndex + k) / convolver.channelCount] = x;
                }
            }

            convolver.kernelIndex += sampleNum;
            // Only a completely full block is processed; a partial one waits for more input and
            // this call outputs nothing.
            if (convolver.kernelIndex >= convolver.convolveSize * convolver.channelCount) {
                // shift out
                for (i = 0; i < convolver.channelCount; ++i) {
                    // Overlap-save step, in this order: the previous block is read from partitions
                    // into the front half before partitions is overwritten with the new block,
                    // which starts at kernelIndex/channelCount, equal to convolveSize when full.
                    System.arraycopy(convolver.partitions[i], 0, convolver.overlapBuffer[i], 0, convolver.convolveSize);
                    System.arraycopy(convolver.overlapBuffer[i], convolver.kernelIndex / convolver.channelCount, convolver.partitions[i], 0, convolver.convolveSize);
                    // With the built-in kernel, a copy of both halves is kept for convolution with
                    // the second kernel.
                    if (convolver.useBuiltInKernel)
                        System.arraycopy(convolver.overlapBuffer[i], 0, convolver.crossFeedBuffer[i], 0, convolver.overlapBuffer[i].length);
                }
                boolean resonanceEnabled = convolver.useBuiltInKernel && convolver.playbackService.isResonanceActive();
                // Convolution runs only in convolver state 2 without the built-in kernel, or with
                // resonance on the built-in kernel; otherwise the samples pass through with gain
                // only.
                if ((!convolver.useBuiltInKernel && convolver.dspSettings.getConvolverState(convolver.playbackService) == 2) || resonanceEnabled) {
                    for (i = 0; i < convolver.channelCount; i++) {
                        convolver.overlapBuffer[i] = convolver.pffftConvolve(convolver.fftSetupHandle, convolver.overlapBuffer[i], convolver.leftKernelSpectrum, convolver.blockSize);
                        if (convolver.useBuiltInKernel)
                            convolver.crossFeedBuffer[i] = convolver.pffftConvolve(convolver.fftSetupHandle, convolver.crossFeedBuffer[i], convolver.rightKernelSpectrum, convolver.blockSize);
                    }
                }

                convolver.dspSettings.getLimiterState(convolver.playbackService);
                float mp;
                // Gain depends on state: 2 is the convolved case, 1 uses a capped or
                // headphone-offset gain, 0 is unity and any other value mutes.
                switch (convolver.dspSettings.getConvolverState(convolver.playbackService)) {
                    case 2:
                        if (customIrEnabled)
                            mp = MediaUtil.dbToLinear(MediaUtil.toDecibels(convolver.amplitudeMultiplier)); // use as-is
                        else if (increasedDynamicRange)
                            mp = MediaUtil.dbToLinear(MediaUtil.toDecibels(convolver.amplitudeMultiplier) + 12f);
                        else
                            mp = MediaUtil.dbToLinear(12f);
                        break;
                    case 1:
                        if (customIrEnabled)
                            mp = MediaUtil.dbToLinear(MediaUtil.toDecibels(Math.min(convolver.amplitudeMultiplier, 1f)));
                        else {
                            float headPhoneGain = 0f;
                            if (convolver.headphone != null) {
                                headPhoneGain = convolver.headphone.getNoDspOffsetDb();
                            }
                            if (increasedDynamicRange)
                                mp = MediaUtil.dbToLinear(MediaUtil.toDecibels(convolver.amplitudeMultiplier) + headPhoneGain - 0.5f);
                            else
                                mp = MediaUtil.dbToLinear(headPhoneGain);
                        }
                        break;
                    case 0:
                        mp = 1;
                        break;
                    default:
                        mp = 0;
                        break;
                }
                // The built-in kernel overrides the state-based gain: 10.5 dB with resonance,
                // unity otherwise.
                if (convolver.useBuiltInKernel)
                    if (resonanceEnabled)
                        mp = MediaUtil.dbToLinear(10.5f); // larger gain with resonance on
                    else
                        mp = 1;
                // Only the second half, the current block, is written, interleaved back frame by
                // frame. With resonance, each channel also gets the next channel's cross-feed
                // result scaled by 1 dB, so channel 0 takes channel 1 and the last channel wraps
                // to channel 0.
                for (i = 0; i < convolver.kernelIndex; i += convolver.channelCount) {
                    for (int j = 0; j < convolver.channelCount; ++j) {
                        float x = mp * convolver.overlapBuffer[j][convolver.convolveSize + i / convolver.channelCount];
                        if (convolver.useBuiltInKernel && resonanceEnabled)
                            x += MediaUtil.dbToLinear(1f) * (convolver.crossFeedBuffer[(j + 1) % convolver.channelCount][convolver.convolveSize + i / convolver.channelCount] * mp);
                        buffer.putFloat(x);
                    }
                }
                // New zeroed overlap buffers keep this block's convolution results out of the next
                // block.
                convolver.kernelIndex = 0;
                convolver.overlapBuffer = convolver.allocatePartitions();
            }

        }
        // Exposes what was written; without a full block this is an empty buffer.
        buffer.flip();
    }
}

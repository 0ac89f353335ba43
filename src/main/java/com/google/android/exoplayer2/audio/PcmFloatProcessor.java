/*
 * Converts 8-, 16-, 24- and 32-bit integer PCM to 32-bit float by placing each sample in the top
 * bits of an int and scaling that int to about [-1, 1]. onConfigure requests float output only
 * when the input is not already float, and queueInput consumes the whole input buffer on each
 * call, throwing for any other encoding.
 */
package com.google.android.exoplayer2.audio;

import com.google.android.exoplayer2.C;

import java.nio.ByteBuffer;

/**
 * An {@link AudioProcessor} that converts PCM audio: it can scale to normalized float.
 */
public final class PcmFloatProcessor extends BaseAudioProcessor {

    /**
     * Bit pattern of the canonical NaN, checked in putScaledFloatBits.
     */
    public static final int FLOAT_NAN_BITS = Float.floatToIntBits(Float.NaN);

    @Override
    public void queueInput(ByteBuffer inputBuffer) {
        int position = inputBuffer.position();
        int limit = inputBuffer.limit();
        int size = limit - position;

        ByteBuffer buffer;
        switch (inputAudioFormat.encoding) {
            case C.ENCODING_PCM_24BIT:
                // Three input bytes become one four-byte float; the absolute get(i) reads leave
                // the input position unchanged.
                buffer = replaceOutputBuffer((size / 3) * 4);
                for (int i = position; i < limit; i += 3) {
                    // Little-endian bytes fill bits 8-31 with the low byte left zero, so the
                    // sample's sign lands in bit 31.
                    int pcm24Bit =
                            ((inputBuffer.get(i) & 0xFF) << 8)
                                    | ((inputBuffer.get(i + 1) & 0xFF) << 16)
                                    | ((inputBuffer.get(i + 2) & 0xFF) << 24);
                    putScaledFloatBits(pcm24Bit, buffer);
                }
                break;
            case C.ENCODING_PCM_32BIT:
                buffer = replaceOutputBuffer(size);
                for (int i = position; i < limit; i += 4) {
                    // A little-endian 32-bit value is used as-is, so output size equals input
                    // size.
                    int pcm32BitInt =
                            ((inputBuffer.get(i) & 0xFF))
                                    | ((inputBuffer.get(i + 1) & 0xFF) << 8)
                                    | ((inputBuffer.get(i + 2) & 0xFF) << 16)
                                    | ((inputBuffer.get(i + 3) & 0xFF) << 24);
                    putScaledFloatBits(pcm32BitInt, buffer);
                }
                break;
            case C.ENCODING_PCM_16BIT:
                buffer = replaceOutputBuffer((size / 2) * 4);
                for (int i = position; i < limit; i += 2) {
                    // Low byte goes to bits 16-23 and high byte to 24-31; e.g. bytes 0x00, 0x40
                    // give 0x40000000, which scales to about 0.5.
                    int pcm16Bit =
                            ((inputBuffer.get(i) & 0xFF) << 16)
                                    | ((inputBuffer.get(i + 1) & 0xFF) << 24);
                    putScaledFloatBits(pcm16Bit, buffer);
                }
                break;
            case C.ENCODING_PCM_8BIT:
                buffer = replaceOutputBuffer(size * 4);
                for (int i = position; i < limit; i++) {
                    // Each unsigned byte, centred on 128, fills the top 8 bits; output is four bytes
                    // per input byte.
                    int pcm8Bit = ((inputBuffer.get(i) & 0xFF) - 128) << 24;
                    putScaledFloatBits(pcm8Bit, buffer);
                }
                break;
            default:
                throw new IllegalStateException("" + inputAudioFormat.encoding);
        }

        // The loops read by absolute index, so the input is marked consumed here.
        inputBuffer.position(inputBuffer.limit());
        buffer.flip();
    }

    @Override
    public AudioFormat onConfigure(AudioFormat inputAudioFormat) {

        // Returning NOT_SET for float input leaves the processor inactive, because
        // BaseAudioProcessor treats a NOT_SET output format as inactive.
        return inputAudioFormat.encoding != C.ENCODING_PCM_FLOAT
                ? new AudioFormat(
                inputAudioFormat.sampleRate,
                inputAudioFormat.channelCount,
                C.ENCODING_PCM_FLOAT)
                : AudioFormat.NOT_SET;
    }

    public static void putScaledFloatBits(int pcmInt, ByteBuffer buffer) {
        // scale by 1 / Integer.MAX_VALUE
        float float32 = (float) (pcmInt * 4.656612875245797e-10);
        int intBits = Float.floatToIntBits(float32);
        // A result whose bits equal the canonical NaN is written as 0 instead.
        if (intBits == FLOAT_NAN_BITS) {
            intBits = Float.floatToIntBits(0f);
        }
        buffer.putInt(intBits);
    }
}

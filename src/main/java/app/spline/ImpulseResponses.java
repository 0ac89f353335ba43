/*
 * Builds parametric EQ band sets and turns them into a magnitude response for plotting, optionally
 * combined with a headphone impulse response read from a WAV file. buildFilters gathers the band
 * matrices that computeResponse passes to the native EQ. computeResponse feeds either the kernel
 * samples or a unit impulse through that EQ and runs a forward FFT on two seconds of output. It
 * returns {frequency in Hz, level in dB} pairs from 0 Hz to Nyquist. getFrequencies lazily builds
 * a fixed 1051-point frequency grid and caches it in a static array.
 */
package app.spline;

import static com.google.android.exoplayer2.audio.MyPeqAudioProcessor.freeEq;
import static com.google.android.exoplayer2.audio.MyPeqAudioProcessor.initializeEq;
import static com.google.android.exoplayer2.audio.MyPeqAudioProcessor.processSignal;
import static com.evrarel.musicplayer.util.MediaUtil.bytesToLongLE;
import static com.evrarel.musicplayer.util.MediaUtil.dbToLinear;
import static com.evrarel.musicplayer.util.MediaUtil.readLittleEndianShort;
import static com.evrarel.musicplayer.util.MediaUtil.toDecibels;
import static com.evrarel.musicplayer.util.MediaUtil.toUnitFloat;
import static app.spline.AppUtils.getBoolean2;
import static app.spline.AppUtils.getInt2;
import static app.spline.AppUtils.getSelectedHeadphone;
import static app.spline.AppUtils.getString2;
import static app.spline.AppUtils.putFloat;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.audio.MyPeqAudioProcessor;
import com.evrarel.musicplayer.MainActivity;
import com.evrarel.musicplayer.model.DspSettings;
import com.evrarel.musicplayer.model.Headphone;
import com.evrarel.musicplayer.model.PeqParameter;
import com.evrarel.musicplayer.util.MediaUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import org.jtransforms.fft.FloatFFT_1D;

public class ImpulseResponses {

    /**
     * Returns five empty bands unless PEQ is forced or "peq_button" is on, and null while DSP
     * settings are not loaded yet. When the convolver is active with a non-custom headphone and
     * mergeEq is set, only band set 0 is replaced by the result of mergeHeadphoneEq.
     */
    public static float[][][] buildFilters(MainActivity activity, PeqParameter.PeqManager peqManager, boolean forceEq, boolean mergeEq) {
        // The outer length of five matches the five band-set arguments that computeResponse passes
        // to initializeEq.
        float[][][] filters = new float[5][0][0];
        if (forceEq || getBoolean2(activity, "peq_button")) {
            filters = peqManager.convertToEqMatrix();
        }
        DspSettings dspSettings = MediaUtil.getPurchaseViewModel(activity).getDspSettings().getValue();
        if (dspSettings == null) {
            return null;
        }
        boolean useHeadphoneEq = dspSettings.isConvolverActive(activity) && !"custom_impulse".equals(getString2(activity, "headphone_selection"));
        if (useHeadphoneEq && mergeEq) {
            filters[0] = MyPeqAudioProcessor.mergeHeadphoneEq(activity, filters[0], useHeadphoneEq, null);
        }
        return filters;
    }

    /**
     * Filled by the first getFrequencies call and returned unchanged by every later call, so all
     * callers share one array.
     */
    public static float[] frequencies;

    public synchronized static float[] getFrequencies() {
        if (frequencies != null) return frequencies;
        // 対数間隔 2 - 500 Hz
        float[] freqs = new float[1051];
        freqs[0] = 2f;
        int total = 50;
        for (int i = 1; i < 51; i++) {
            // Index i follows 2^(1 + (log2 500 − 1)·i/50), so i = 1 gives about 2.23 Hz and i = 50
            // gives exactly 500 Hz.
            double freq = Math.pow(2.0, (Math.log(500.0) / Math.log(2.0) - Math.log(2.0) / Math.log(2.0)) * i / total + Math.log(2.0) / Math.log(2.0));
            freqs[i] = (float) freq;
        }
        // 線形補間 500 - 20000 Hz
        for (int i = 51; i < freqs.length; i++) {
            // (i − 50)/1000 runs from 0.001 to 1 in steps of 19.5 Hz, e.g. i = 51 gives 500 +
            // 19500·0.001 = 519.5 Hz and i = 1050 gives 20000 Hz.
            float freq = 500f + (20000f - 500f) * (i - 50) / 1000f;
            freqs[i] = freq;
        }
        frequencies = freqs;
        return freqs;
    }

    public static float[] logFrequencies;

    /**
     * peqConfig must hold at least five band sets, because indices 0 to 4 are passed straight to
     * initializeEq, so a null result from buildFilters cannot be used here; the native handle is
     * released by freeEq before returning.
     */
    public static ArrayList<float[]> computeResponse(Context context, int sampleRate, boolean convolverActive, float[][][] peqConfig) {
        final long eq = initializeEq(sampleRate, 1, 4096, new float[]{0f, 0f, 0f, 0f}, peqConfig[0], peqConfig[1], peqConfig[2], peqConfig[3], peqConfig[4], true);
        // Holds sampleRate·2 float samples, i.e. two seconds; at 48 kHz that is 96000 floats or
        // 384000 bytes, later filled with kernel samples or a unit impulse.
        ByteBuffer x = ByteBuffer.allocateDirect(sampleRate * 2 * Float.BYTES).order(ByteOrder.nativeOrder());
        if (convolverActive) {
            try {
                // A null headphone, an unsupported rate, null or inactive DSP settings and a
                // missing kernel file all end as a NullPointerException, which the catch below
                // turns into a unit impulse.
                Headphone headphone = getSelectedHeadphone(context);
                String id = headphone.getId();
                Log.d("setKernel", " " + sampleRate + " " + id);
                if (sampleRate != 96000 && sampleRate != 48000 && sampleRate != 44100 && sampleRate != 88200 && sampleRate != 192000)
                    throw new NullPointerException("fs not supported");
                if (context instanceof final MainActivity activity) {
                    DspSettings dspSettings = MediaUtil.getPurchaseViewModel(activity).getDspSettings().getValue();
                    if (!dspSettings.isConvolverActive(context)) throw new NullPointerException("convolver off");
                }

                final String filesDir = context.getFilesDir().toString();
                int version;
                byte[] buffer = new byte[4];
                // Integer division drops the remainder, so 44100 maps to "44" and 88200 to "88" in
                // the file name.
                String fs = sampleRate / 1000 + "";
                DataInputStream dis = null;
                if ("custom_impulse".equals(id) && getBoolean2(context, "develop_mode")) {
                    String uriString = getString2(context, "custom_impulse_path");
                    var externalDocumentUri = Uri.parse(uriString);
                    try {
                        dis = new DataInputStream(context.getContentResolver().openInputStream(externalDocumentUri));
                    } catch (FileNotFoundException e) {
                    }
                } else if (id == null || id.isEmpty()) {
                    // 端末IDなし: カーネルファイルなし
                } else {
                    // 新しいバージョンから順に探す
                    version = getInt2(context, "headphone_version");
                    // The do-while tries the stored version first even when it is 0 or less, then
                    // counts down; with version 3 it tries the _3_, _2_ and _1_ files and stops
                    // once one opens or the count reaches 0.
                    do {
                        File ldirFile = new File(filesDir, id + "_" + version + "_" + fs + ".wav");
                        try {
                            dis = new DataInputStream(new FileInputStream(ldirFile));
                        } catch (FileNotFoundException e) {
                        }
                        version--;
                    } while (dis == null && version > 0);
                }
                if (dis == null) throw new NullPointerException("no kernel file");
                //読込
                float y = 0;
                short formatTag, channels;
                Log.d("dis.available()", Integer.toString(dis.available()));
                // Offsets follow the standard WAV layout with a 16-byte fmt chunk: 20 bytes of
                // RIFF header and fmt id/size lead to the format tag and channel count, and 12
                // more bytes lead to the data chunk id at offset 36.
                dis.skip(20);
                formatTag = readLittleEndianShort(dis);
                channels = readLittleEndianShort(dis);
                Log.d("formatTag", Short.toString(formatTag));
                Log.d("channels", Short.toString(channels));
                dis.skip(12);
                Log.d("chunkID", "" + (char) dis.readByte() + (char) dis.readByte() + (char) dis.readByte() + (char) dis.readByte());
                dis.read(buffer);
                long fileSize = bytesToLongLE(buffer);
                Log.d("File size (data)", Long.toString(fileSize));
                float d = 0;  //値の大きさ
                // Every sample is read as 4 bytes and only the first channel is stored, e.g. a
                // 19200-byte stereo data chunk gives 19200/4/2 = 2400 frames; other format tags
                // store nothing.
                for (int i = 0; i < (int) fileSize / 4 / channels; i++) {
                    if (formatTag == 0x0001) {  //PCM 整数
                        int val = Integer.reverseBytes(dis.readInt());
                        d = toUnitFloat(val);
                        x.putFloat(d);
                    } else if (formatTag == 0x0003) { //IEEE float
                        int val = Integer.reverseBytes(dis.readInt());
                        d = Float.intBitsToFloat(val);
                        x.putFloat(d);
                    } else {
                        d = 0;
                    }
                    if (channels == 2) dis.readInt(); //右スキップ
                    y += Math.abs(d);
                }
                dis.close();

                //音量調整  -26
                float effect = 1 / y;
                dbToLinear(toDecibels(effect) + -26.0f);
                Log.d("DspUtil", "AMPLITUDE_UPWARD_OFFSET_KEY -12.0 db");
                // A loaded kernel records a −12 dB upward offset, while the fallback below records
                // 0.
                putFloat(context, "amplitude_upward_offset", -12.0f);
            } catch (NullPointerException | IOException e) {
                // カーネルなし: 単位インパルス (samples read before a failure are dropped)
                x = ByteBuffer.allocateDirect(x.capacity()).order(ByteOrder.nativeOrder());
                // Byte offset limit()/2 is float index sampleRate, the buffer's middle; at 48 kHz
                // the 1.0 lands on sample 48000.
                x.putFloat(x.limit() / 2, 1);
                x.position(0);
                putFloat(context, "amplitude_upward_offset", 0f);
            }
        } else {
            // The same centred unit impulse as the fallback, so only the EQ is measured.
            x.putFloat(x.limit() / 2, 1);
        }
        // Rewinds x, because the relative putFloat calls on the kernel path advanced its position.
        x.position(0);
        ByteBuffer y = ByteBuffer.allocateDirect(sampleRate * 2 * Float.BYTES).order(ByteOrder.nativeOrder());
        processSignal(eq, sampleRate * 2, x, 0, y, 0);
        // Caps reading of y at one block of sampleRate·2 floats past its current position.
        y.limit(y.position() + sampleRate * 2 * Float.BYTES);

        // 実部のみの複素配列 (虚部 0)
        float[] m = new float[2 * sampleRate * 2];
        for (int i = 0; i < m.length / 2; i++) {
            m[i * 2] = y.getFloat();
        }

        // The transform length is m.length/2 = 2·sampleRate complex points, matching the number of
        // samples written.
        FloatFFT_1D fft = new FloatFFT_1D(m.length / 2);
        fft.complexForward(m, 0);

        // Keeps bins 0 through Nyquist, 2·sampleRate/2 + 1 = sampleRate + 1 of them, each
        // magnitude being sqrt(re² + im²).
        int L = sampleRate * 2 / 2 + 1;
        float[] X = new float[L];
        for (int i = 0; i < X.length; i += 1) {
            int I = 2 * i;
            X[i] = (float) Math.sqrt(Math.pow(m[I], 2) + Math.pow(m[I + 1], 2));
        }
        ArrayList<float[]> xy = new ArrayList<>();
        for (int i = 0; i < X.length; i += 1) {
            // Bin spacing is sampleRate/(2·sampleRate) = 0.5 Hz, so at 48 kHz bin 2 is 1 Hz and
            // bin 48000 is 24000 Hz.
            float x1 = ((float) sampleRate) / (sampleRate * 2) * i;
            float y1 = toDecibels(Math.abs(X[i]));
            xy.add(new float[]{x1, y1});
        }
        freeEq(eq);
        return xy;
    }
}

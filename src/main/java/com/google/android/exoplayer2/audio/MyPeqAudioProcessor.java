/*
 * Applies a native parametric equalizer to 4-byte float samples in ExoPlayer's processor chain,
 * rebuilding its band sets from app settings whenever the service's DSP settings LiveData emits.
 * The processor is its own LifecycleOwner, kept STARTED so the observer stays active until
 * finalize moves it to DESTROYED. On each emission the observer builds peak, pass and shelf band
 * matrices, compares them with the stored ones and, on a change, rebuilds the native filter and
 * starts a fade-in. onConfigure rebuilds the filter for each new format, and queueInput applies
 * fade and gain in place before handing whole frames to processSignal. Both sides synchronize on
 * the instance.
 */
package com.google.android.exoplayer2.audio;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.Observer;

import com.evrarel.musicplayer.MediaPlaybackService;
import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.model.DspSettings;
import com.evrarel.musicplayer.model.EqTarget;
import com.evrarel.musicplayer.model.Headphone;
import com.evrarel.musicplayer.model.PeqParameter;
import com.evrarel.musicplayer.util.MediaUtil;

import app.di.EqualizerSettings;
import app.spline.AppUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class MyPeqAudioProcessor extends BaseAudioProcessor implements LifecycleOwner {

    /**
     * Four levels handed to initializeEq with the band sets; each settings change leaves the first
     * three at zero.
     */
    public float[] eqLevels;
    /**
     * Band sets with one row per band: a peaking row holds three numbers, as the fixed resonance
     * rows show, and a shelf row holds two.
     */
    public float[][] peqBands;
    public float[][] lowPassBands;
    public float[][] highPassBands;
    public float[][] lowShelfBands;
    public float[][] highShelfBands;
    /**
     * Multiplied into every sample after MediaUtil.dbToLinear; each settings change resets it to
     * -0.5 before the selected target may overwrite it.
     */
    public float amplitudeOffset;
    public LifecycleRegistry lifecycleRegistry;
    /**
     * Fade-in time left. For 4-byte samples each frame subtracts channels×4/(rate×bytesPerFrame),
     * which is 1/rate, so it counts seconds: 0.5 lasts half a second, and the first 0.4 of it is
     * muted.
     */
    public float fadeRemaining;
    /**
     * Native filter handle from initializeEq, replaced by onConfigure and by settings changes once
     * a format is configured.
     */
    public long eqHandle;
    /**
     * Set on each settings change; it gates the headphone and target bands that mergeHeadphoneEq
     * adds.
     */
    public boolean convolverActive;
    public Context context;

    static {
        System.loadLibrary("native-lib");
    }

    public native static void freeEq(long handle);

    public native static long initializeEq(int sampleRate, int channelCount,
                                           int inputSize,
                                           float[] levels,
                                           float[][] peq,
                                           float[][] lowPass,
                                           float[][] highPass,
                                           float[][] lowShelf,
                                           float[][] highShelf,
                                           boolean flag);

    public native static void processSignal(long handle, int frameCount, ByteBuffer input,
                                            int inputOffset, ByteBuffer output, int outputOffset);

    /**
     * Appends the selected headphone's bands, then the target bands for its headphone type, then
     * the bands EqualizerSettings computes for that type when the default target is chosen. When
     * not active, when develop EQ is disabled or when no headphone is selected, the input comes
     * back unchanged. A null processor only skips copying the target's amplitude offset.
     */
    public static float[][] mergeHeadphoneEq(Context context,
                                             float[][] bands,
                                             boolean active,
                                             MyPeqAudioProcessor processor) {
        boolean developEqDisabled = AppUtils.isDevelopEqDisabled(context);
        Headphone headphone =
                AppUtils.getSelectedHeadphone(context);
        if (active && !developEqDisabled && headphone != null) {
            // 先合并耳机均衡器数值
            bands = MediaUtil.concatMatrices(bands, headphone.getEq());
            Log.d("PEQ", "selectedHeadphone " + headphone.getId());
            // 再合并与耳机种类相关的目标均衡器数值
            EqTarget eqTarget = EqTarget.getSelectedEqTarget(context, headphone.getHeadphoneType());
            if (eqTarget != null) {
                bands = MediaUtil.concatMatrices(bands, eqTarget.getEq());
                Log.d("PEQ", "eqTarget " + eqTarget.getId() + eqTarget.getType());
                if (processor != null) processor.amplitudeOffset = eqTarget.getAmplitudeOffset();
            }
            if (EqTarget.isDefault(context))
                bands = MediaUtil.concatMatrices(bands,
                        EqualizerSettings.forType(headphone.getHeadphoneType()).computeBands(context));
        }
        return bands;
    }

    public MyPeqAudioProcessor(Context context) {
        this.context = context;
        this.eqLevels = new float[4];
        // Empty band sets let onConfigure build a filter before the first settings emission.
        this.peqBands = new float[0][];
        this.lowPassBands = new float[0][];
        this.highPassBands = new float[0][];
        this.lowShelfBands = new float[0][];
        this.highShelfBands = new float[0][];
        this.lifecycleRegistry = new LifecycleRegistry(this);
        // The constructor has to run on the main thread; LiveData.observe requires it too.
        // Moving to STARTED before observing makes the observer active at once, so an existing
        // settings value is delivered during construction.
        this.lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
        ((MediaPlaybackService) context).dspSettingsLiveData.observe(this, new Observer<DspSettings>() {
            @Override
            public void onChanged(DspSettings settings) {
                // A null emission leaves every band set and the filter as they are.
                if (settings == null) {
                    return;
                }
                // The audio thread reads the filter, bands, offset and fade under the same lock.
                synchronized (MyPeqAudioProcessor.this) {
                    // The convolver counts as active only when the settings say so and the
                    // headphone selection is not a custom impulse.
                    MyPeqAudioProcessor.this.convolverActive = settings.isConvolverActive(context)
                            && !"custom_impulse".equals(AppUtils.getString2(context, "headphone_selection"));
                    boolean developEqDisabled = AppUtils.isDevelopEqDisabled(MyPeqAudioProcessor.this.context);
                    MyPeqAudioProcessor.this.amplitudeOffset = -0.5F;
                    String[] keys = {"eq_bass", "eq_treble"};
                    int[] defaults = {R.integer.eq_bass_default, R.integer.eq_treble_default};
                    for (int i = 0; i < 2; i++) {
                        float target = 0.0F;
                        float level = AppUtils.getInt2(MyPeqAudioProcessor.this.context, keys[i]) / 2.0F;
                        float defaultLevel = MyPeqAudioProcessor.this.context.getResources().getInteger(defaults[i]) / 2.0F;
                        if (!AppUtils.getBoolean2(MyPeqAudioProcessor.this.context, "eq_switch")) {
                            level = defaultLevel;
                        }
                        if (MyPeqAudioProcessor.this.convolverActive && EqTarget.isDefault(MyPeqAudioProcessor.this.context)) {
                            target = level;
                        }
                        if (MyPeqAudioProcessor.this.eqLevels[i] != target) {
                            MyPeqAudioProcessor.this.eqLevels[i] = target;
                        }
                    }
                    MyPeqAudioProcessor.this.eqLevels[0] = 0.0F;
                    MyPeqAudioProcessor.this.eqLevels[1] = 0.0F;
                    MyPeqAudioProcessor.this.eqLevels[2] = 0.0F;
                    // The peak bands start from the headphone and target bands, or from an empty
                    // matrix when those don't apply.
                    float[][] peq =
                            MyPeqAudioProcessor.mergeHeadphoneEq(MyPeqAudioProcessor.this.context,
                                    new float[0][0], MyPeqAudioProcessor.this.convolverActive, MyPeqAudioProcessor.this);
                    float[][] lowPass = new float[0][];
                    float[][] highPass = new float[0][];
                    float[][] lowShelf = new float[0][];
                    float[][] highShelf = new float[0][];
                    // User PEQ bands apply only when the peq_button setting is on and develop EQ
                    // is not disabled.
                    boolean peqEnabled = AppUtils.getBoolean2(MyPeqAudioProcessor.this.context, "peq_button");
                    if (!developEqDisabled && peqEnabled) {
                        // Element 0 holds the user's peak bands, which are appended; elements 1 to
                        // 4 replace the low-pass, high-pass, low-shelf and high-shelf sets.
                        float[][][] peqParameters = PeqParameter.getPeqParameters(MyPeqAudioProcessor.this.context).convertToEqMatrix();

                        peq = MediaUtil.concatMatrices(peq, peqParameters[0]);
                        lowPass = peqParameters[1];
                        highPass = peqParameters[2];
                        lowShelf = peqParameters[3];
                        highShelf = peqParameters[4];
                        Log.d("PEQ", "eq " + Arrays.deepToString(peq));
                        Log.d("PEQ", "lowPassNew " + Arrays.deepToString(lowPass));
                        Log.d("PEQ", "highPassNew " + Arrays.deepToString(highPass));
                        Log.d("PEQ", "lowShelfNew " + Arrays.deepToString(lowShelf));
                        Log.d("PEQ", "highShelfNew " + Arrays.deepToString(highShelf));
                    }
                    // Resonance mode appends thirteen fixed peak bands and one high-shelf row on
                    // top of whatever was built so far.
                    if (((MediaPlaybackService) MyPeqAudioProcessor.this.context).isResonanceActive()) {
                        peq = MediaUtil.concatMatrices(peq, new float[][]{
                                {20.0F, -4.1F, 1.0F},
                                {34.85F, -1.5F, 2.168F},
                                {57.4F, -3.9F, 1.0F},
                                {123.5F, -4.0F, 1.0F},
                                {277.0F, -3.9F, 1.0F},
                                {601.0F, -3.0F, 1.08F},
                                {1117.0F, -3.0F, 2.217F},
                                {4500.0F, -3.5F, 4.938F},
                                {4973.0F, -4.3F, 4.719F},
                                {5623.0F, -4.6F, 4.969F},
                                {6322.0F, -4.6F, 4.999F},
                                {11704.0F, -4.8F, 3.126F},
                                {17842.0F, -5.2F, 3.58F}});
                        highShelf = MediaUtil.concatMatrices(highShelf, new float[][]{
                                {7000.0F, 4.0F}
                        });
                    }
                    // Each set is replaced only when its contents differ, so an emission that
                    // changes nothing rebuilds no filter and starts no fade.
                    boolean changed = false;
                    if (!Arrays.deepEquals(MyPeqAudioProcessor.this.peqBands, peq)) {
                        MyPeqAudioProcessor.this.peqBands = peq;
                        changed = true;
                    }
                    if (!Arrays.deepEquals(MyPeqAudioProcessor.this.lowPassBands, lowPass)) {
                        MyPeqAudioProcessor.this.lowPassBands = lowPass;
                        changed = true;
                    }
                    if (!Arrays.deepEquals(MyPeqAudioProcessor.this.highPassBands, highPass)) {
                        MyPeqAudioProcessor.this.highPassBands = highPass;
                        changed = true;
                    }
                    if (!Arrays.deepEquals(MyPeqAudioProcessor.this.lowShelfBands, lowShelf)) {
                        MyPeqAudioProcessor.this.lowShelfBands = lowShelf;
                        changed = true;
                    }
                    if (!Arrays.deepEquals(MyPeqAudioProcessor.this.highShelfBands, highShelf)) {
                        MyPeqAudioProcessor.this.highShelfBands = highShelf;
                        changed = true;
                    }
                    if (changed) {
                        Log.d("PEQ useDspLiveData change", "eqLevel " + MyPeqAudioProcessor.this.eqLevels[0] + " " + MyPeqAudioProcessor.this.eqLevels[1] + " " + MyPeqAudioProcessor.this.eqLevels[2] + MyPeqAudioProcessor.this.eqLevels[3]);
                        // Before the first configuration the format is unset and onConfigure builds
                        // the filter; after it, the old filter is freed and replaced.
                        if (MyPeqAudioProcessor.this.inputAudioFormat != AudioFormat.NOT_SET) {
                            MyPeqAudioProcessor.freeEq(MyPeqAudioProcessor.this.eqHandle);
                            MyPeqAudioProcessor.this.eqHandle = MyPeqAudioProcessor.initializeEq(MyPeqAudioProcessor.this.inputAudioFormat.sampleRate, MyPeqAudioProcessor.this.inputAudioFormat.channelCount, 4096, MyPeqAudioProcessor.this.eqLevels, MyPeqAudioProcessor.this.peqBands, MyPeqAudioProcessor.this.lowPassBands, MyPeqAudioProcessor.this.highPassBands, MyPeqAudioProcessor.this.lowShelfBands, MyPeqAudioProcessor.this.highShelfBands, false);
                        }
                        // fade the output back in after the filters changed
                        MyPeqAudioProcessor.this.fadeRemaining = 0.5F;
                    }
                    Log.d("PEQ", "isActive " + MyPeqAudioProcessor.this.convolverActive);
                }
            }
        });
    }

    @Override
    public synchronized void queueInput(ByteBuffer inputBuffer) {
        int position = inputBuffer.position();
        int limit = inputBuffer.limit();
        int size = limit - position;
        int bytesPerFrame = this.inputAudioFormat.bytesPerFrame;
        // Rounded down to whole frames: 4100 bytes of stereo float, at 8 bytes a frame, give 4096.
        int frameBytes = size / bytesPerFrame * bytesPerFrame;
        ByteBuffer outputBuffer = replaceOutputBuffer(frameBytes);
        // scans for leading zero levels and zero gains; the results are not used
        for (int i = 0; i < this.eqLevels.length && this.eqLevels[i] == 0.0F; i++) {
        }
        if (this.peqBands != null) {
            for (int i = 0; i < this.peqBands.length && this.peqBands[i][1] == 0.0F; i++) {
            }
        }
        // Fade and offset are written back into the input buffer one 4-byte float at a time. The
        // fade factor max((0.5 - 5r)/0.5, 0) is 0 for r at or above 0.1 and rises to 1 as r
        // reaches 0; for example, r = 0.05 gives 0.5.
        while (inputBuffer.position() + 4 <= limit) {
            float sample = inputBuffer.getFloat();
            if (this.fadeRemaining > 0.0F) {
                sample = sample * Math.max((0.5F - this.fadeRemaining * 5.0F) / 0.5F, 0.0F);
                this.fadeRemaining = this.fadeRemaining - 4.0F / (this.inputAudioFormat.sampleRate * this.inputAudioFormat.bytesPerFrame);
            }
            inputBuffer.putFloat(inputBuffer.position() - 4, MediaUtil.dbToLinear(this.amplitudeOffset) * sample);
        }
        // Rewinds so processSignal reads the scaled samples from the start; its offsets are
        // counted in floats, hence the division by 4.
        inputBuffer.position(position);
        processSignal(this.eqHandle, size / this.inputAudioFormat.bytesPerFrame, inputBuffer, position / 4, outputBuffer, outputBuffer.position() / 4);
        // Only whole frames are consumed, and the output limit covers exactly that many bytes.
        inputBuffer.position(position + frameBytes);
        int outputPosition = outputBuffer.position();
        outputBuffer.limit(outputBuffer.position() + frameBytes);
        outputBuffer.position(outputPosition);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        freeEq(this.eqHandle);
        this.lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
    }

    @Override
    public Lifecycle getLifecycle() {
        return this.lifecycleRegistry;
    }

    @Override
    public synchronized AudioProcessor.AudioFormat onConfigure(AudioProcessor.AudioFormat inputAudioFormat) {
        Log.d("PEQ onConfigure", "channelCount " + inputAudioFormat.channelCount);
        // A fresh native filter is built from the current band sets whenever the format is
        // configured; the one it replaces is freed.
        freeEq(this.eqHandle);
        this.eqHandle = initializeEq(inputAudioFormat.sampleRate, inputAudioFormat.channelCount, 4096, this.eqLevels, this.peqBands, this.lowPassBands, this.highPassBands, this.lowShelfBands, this.highShelfBands, false);
        Log.d("PEQ onConfigure", " " + this.eqHandle);
        return inputAudioFormat;
    }

    // cancels a pending fade-in
    @Override
    public synchronized void onReset() {
        this.fadeRemaining = 0.0F;
    }

    @Override
    public boolean isActive() {
        return true;
    }
}

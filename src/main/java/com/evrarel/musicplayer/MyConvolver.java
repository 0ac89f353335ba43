/*
 * Builds the left and right impulse-response kernels for a convolution effect and keeps them in
 * step with the playback service's DSP settings. The constructor posts an observer on
 * dspSettingsLiveData to the main thread. That observer records the selected headphone and the
 * custom impulse path, sets kernelDirty when either changes, and sets settingsReady after its
 * first delivery. loadKernel then uses that state to choose a kernel source, which is a custom WAV
 * by content Uri, a bundled raw resource, a per-headphone WAV in the files directory, or a unit
 * impulse. From that source it sets convolveSize, partitions and amplitudeMultiplier. The native
 * pffft methods do the transforms, and finalize releases the setup handle.
 */
package com.evrarel.musicplayer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import com.evrarel.musicplayer.model.DspSettings;
import com.evrarel.musicplayer.model.Headphone;
import com.evrarel.musicplayer.util.MediaUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import androidx.lifecycle.Observer;
import androidx.lifecycle.LifecycleOwner;
import app.spline.AppUtils;

public class MyConvolver implements LifecycleOwner {
    public final int encoding;
    /**
     * Kernel length in samples per channel, set by loadKernel.
     */
    public int convolveSize;
    public int blockSize;
    public final int channelCount;
    public final int sampleRate;
    public int kernelIndex;
    public float[][] partitions;
    public float[] leftKernelSpectrum;
    public float[][] overlapBuffer;

    public float[] leftKernel;
    public float[] rightKernel;
    public final MediaPlaybackService playbackService;

    public static final int DEFAULT_MODE = 0;
    public final boolean useBuiltInKernel;
    public DspSettings dspSettings;
    public Headphone headphone;
    public String headphoneId;
    public float[][] crossFeedBuffer;
    /**
     * Starts true, and the settings observer sets it again whenever the headphone id or the custom
     * impulse path changes.
     */
    public boolean kernelDirty;
    public float[] rightKernelSpectrum;
    public long fftSetupHandle;
    /**
     * Linear gain taken from the kernel's summed magnitude plus a fixed dB offset, and also posted
     * to volumeLiveData when the built-in kernel is not in use.
     */
    public float amplitudeMultiplier;
    public LifecycleRegistry lifecycleRegistry;
    public boolean settingsReady;
    public String customImpulsePath;

    static {
        // The native pffft methods below resolve against this library, so it must load before any
        // instance calls them.
        System.loadLibrary("convolver");
    }

    public MyConvolver(Context context, int encoding, int channelCount, int sampleRate, boolean useBuiltInKernel) {
        this.encoding = encoding;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.useBuiltInKernel = useBuiltInKernel;
        kernelDirty = true;
        settingsReady = false;
        lifecycleRegistry = new LifecycleRegistry(this);
        playbackService = (MediaPlaybackService) context;
        // This holds the current value until the observer delivers, so it is null if nothing was
        // set yet.
        dspSettings = playbackService.dspSettingsLiveData.getValue();

        // LiveData.observe must run on the main thread, and the constructor may be called from
        // another thread. That is why registration is posted, along with the move to STARTED,
        // which lets the observer become active and receive the current value.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
                playbackService.dspSettingsLiveData.observe(MyConvolver.this, new Observer() {
                    @Override
                    public void onChanged(Object value) {
                        DspSettings dspSettings = (DspSettings) value;
                        headphone = AppUtils.getSelectedHeadphone(context);
                        // A missing headphone becomes the empty string. Because headphoneId starts
                        // null, the first delivery always counts as a change.
                        String headphoneSelection = headphone != null ? headphone.getId() : "";
                        Log.d("MyConvolver", "dsp onChange headphoneSelection=" + headphoneSelection);
                        if (!headphoneSelection.equals(headphoneId)) {
                            headphoneId = headphoneSelection;
                            kernelDirty = true;
                        }
                        final String newPath = AppUtils.getString2(playbackService, "custom_impulse_path");
                        if (!newPath.equals(customImpulsePath)) {
                            customImpulsePath = newPath;
                            kernelDirty = true;
                        }
                        MyConvolver.this.dspSettings = dspSettings;

                        // This is set only after the headphone id, the impulse path and the
                        // settings are stored, so a reader that sees it true also sees those
                        // values.
                        settingsReady = true;
                    }
                });
            }
        });
    }

    public final native long pffftNewSetup(int size);
    public final native float[] pffftTransform(long setup, float[] input, int size, boolean forward);
    public final native float[] pffftConvolve(long setup, float[] input, float[] kernel, int size);
    public final native void pffftDestroySetup(long setup);
    /**
     * Each channel gets a row of twice blockSize, so blockSize must be set before this is called.
     */
    public final float[][] allocatePartitions() {
        return new float[channelCount][blockSize * 2];
    }


    /**
     * The headphoneId, customImpulsePath and dspSettings left by the observer must already be set.
     * Otherwise the first switch case dereferences a null dspSettings.
     */
    public final void loadKernel(Context context, int sampleRate, int channelCount) throws IOException {
        Log.d("setKernel", "" + sampleRate + "" + headphoneId);
        // Only these five rates are flagged as supported, and the flag is posted back through the
        // service's LiveData either way.
        switch (sampleRate) {
            case 44100:
            case 48000:
            case 88200:
            case 96000:
            case 192000:
                dspSettings.setSampleRateSupported(true);
                break;
            default:
                dspSettings.setSampleRateSupported(false);
                break;
        }
        playbackService.dspSettingsLiveData.postValue(dspSettings);

        DataInputStream dis = null;
        int readCount = 0;

        final byte[] bytes = new byte[4];     // byte保存用配列
        long fileSize;

        String chunkID = "";
        short formatTag = 0;
        short channels = 0;
        // The custom path wins over the others. If the Uri cannot be opened, dis stays null and
        // the unit-impulse branch runs.
        final boolean isCustomImpulseEnabled = isCustomImpulseEnabled();
        if (isCustomImpulseEnabled) {
            final Uri fileUri = Uri.parse(customImpulsePath);
            try {
                dis = new DataInputStream(playbackService.getContentResolver().openInputStream(fileUri));
            } catch (FileNotFoundException e) {
            }
        } else if (useBuiltInKernel) {
            // Every rate other than 48000 uses the 44 kHz resource.
            int resourceId = sampleRate != 48000 ?  R.raw.reeverb2_6_lite_44 : R.raw.reeverb2_6_lite_48;
            AssetFileDescriptor fd = context.getResources().openRawResourceFd(resourceId);
            dis = new DataInputStream(fd.createInputStream());
        } else {
            // Integer division gives a file-name suffix such as 44 for 44100 or 88 for 88200.
            final String rateKhz = "" + sampleRate / 1000;
            int kernelFileOffset = 0;
            if (headphoneId != null && !headphoneId.isEmpty()) {
                int headphoneVersion = AppUtils.getInt2(playbackService, "headphone_version");
                // fall back to older headphone versions until a kernel file exists
                do {
                    // This tries the stored version first, then older ones down to 1. With version
                    // 3 it tries _3_, _2_ and _1_, then stops when 3 - 3 is no longer above 0. If
                    // the version is 0 or below, only one file is tried.
                    File kernelFile = new File(playbackService.getFilesDir().toString(), headphoneId + "_" + (headphoneVersion - kernelFileOffset) + "_" + rateKhz + ".wav");
                    try {
                        dis = new DataInputStream(new FileInputStream(kernelFile));
                    } catch (FileNotFoundException e) {
                        dis = null;
                    }
                    kernelFileOffset++;
                } while (dis == null && headphoneVersion - kernelFileOffset > 0);
            }
        }

        if (dis != null) {
            // The stream is closed also when the file ends before its header says.
            try {
                Log.d("dis.available()", Integer.toString(dis.available()));
                // WAV header: skip to the format tag
                readCount = (int) dis.skip(20);
                // Offset 20 of a canonical WAV header holds the format tag and offset 22 the
                // channel count, both little-endian.
                formatTag = MediaUtil.readLittleEndianShort(dis);
                channels = MediaUtil.readLittleEndianShort(dis);
                Log.d("formatTag", Short.toString(formatTag));
                Log.d("channels", Short.toString(channels));
                // Skipping 12 bytes reaches offset 36, where the data chunk ID sits when the fmt
                // chunk has 16 bytes.
                readCount = (int) dis.skip(12);
                chunkID = "" + (char) dis.readByte() + (char) dis.readByte() + (char) dis.readByte() + (char) dis.readByte();
                Log.d("chunkID", chunkID);
                readCount = 4;

                // The 4-byte little-endian data-chunk size follows the chunk ID.
                dis.read(bytes, 0, readCount);
                fileSize = MediaUtil.bytesToLongLE(bytes);
                Log.d("File size (data)", Long.toString(fileSize));

                // Each sample is read as 4 bytes, so for example 65536 data bytes in 2 channels
                // give 8192 samples per channel. With 0 channels this division throws
                // ArithmeticException.
                convolveSize = (int) fileSize / 4 / channels;
                leftKernel = new float[convolveSize];
                rightKernel = new float[convolveSize];
                // Allocated before the samples are read, so a kernel cut short still matches
                // convolveSize.
                partitions = new float[channelCount][convolveSize];
                float amplitude = 0;
                for (int i = 0; i < convolveSize; i++) {

                    // A format tag of 1 is integer PCM, which is scaled to a float, and 3 is IEEE
                    // float. Any other tag leaves the sample at 0.
                    if (formatTag == 1) {
                        leftKernel[i] = MediaUtil.toUnitFloat(Integer.reverseBytes(dis.readInt()));
                    } else if (formatTag == 3) {
                        leftKernel[i] = Float.intBitsToFloat(Integer.reverseBytes(dis.readInt()));
                    }

                    // In a mono file both channels use leftKernel, and rightKernel stays all
                    // zeros.
                    if (channels == 2) {
                        if (formatTag == 1) {
                            rightKernel[i] = MediaUtil.toUnitFloat(Integer.reverseBytes(dis.readInt()));
                        } else if (formatTag == 3) {
                            rightKernel[i] = Float.intBitsToFloat(Integer.reverseBytes(dis.readInt()));
                        }
                    }

                    // Only the left channel feeds the normalising sum, and an all-zero kernel
                    // makes 1 / amplitude infinite.
                    amplitude += Math.abs(leftKernel[i]);
                }

                if (isCustomImpulseEnabled) {
                    amplitudeMultiplier = MediaUtil.dbToLinear(MediaUtil.toDecibels(1 / amplitude));
                } else {
                    // Per-headphone kernels are lowered by 26 dB on top of the normalisation,
                    // while the bundled kernel gets no offset.
                    final float gainMultiplier = useBuiltInKernel ? 0f: -26f;
                    amplitudeMultiplier = MediaUtil.dbToLinear(MediaUtil.toDecibels(1 / amplitude) + gainMultiplier);
                }
            } finally {
                dis.close();
            }
        } else {
            Log.d("setKernel", "no kernel file");
            // The fallback is a single impulse at index 3, which passes the signal through
            // unchanged apart from a 3-sample delay.
            leftKernel = new float[8192];
            rightKernel = new float[8192];
            // dirac impulse
            leftKernel[3] = MediaUtil.dbToLinear(0f);
            rightKernel[3] = MediaUtil.dbToLinear(0f);

            // Half the 8192-sample array, so 4096.
            convolveSize = leftKernel.length / 2;
            // Here the non-built-in case uses -23 dB and not -26 dB, because there is no measured
            // amplitude to normalise.
            float gainMultiplier = useBuiltInKernel ? 0f: -23f;
            amplitudeMultiplier = MediaUtil.dbToLinear(gainMultiplier + 0f);

            partitions = new float[channelCount][convolveSize];
        }

        // This gain is posted only for headphone and custom kernels.
        if (!useBuiltInKernel) {
            ((MediaPlaybackService) context).volumeLiveData.postValue(amplitudeMultiplier);
        }
        Log.d("amplitudeMultiplier", "" + MediaUtil.toDecibels(amplitudeMultiplier));
        Log.d("convolverKernel", Integer.toString(leftKernel.length));
        Log.d("convolveSize", Integer.toString(convolveSize));
    }

    /**
     * Custom impulses need both the "custom_impulse" headphone id and the develop_mode preference.
     * Otherwise loadKernel falls through to the other sources.
     */
    public final boolean isCustomImpulseEnabled() {
        return "custom_impulse".equals(headphoneId) && AppUtils.getBoolean2(playbackService, "develop_mode");
    }

    @Override
    public void finalize() throws Throwable {
        // finalize can run on the finalizer thread, so the lifecycle change is posted to the main
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // lifecycle 2.8 refuses DESTROYED from INITIALIZED (a convolver whose start never ran)
                if (lifecycleRegistry.getCurrentState().isAtLeast(Lifecycle.State.CREATED))
                    lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
            }
        });
        // A zero handle means no native setup was created, so there is nothing to free.
        if (fftSetupHandle != 0) {
            pffftDestroySetup(fftSetupHandle);
        }
        super.finalize();
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }
}

/*
 * Describes an equalizer profile for a headphone type as parallel arrays indexed by band, and
 * turns that profile into per-band numbers. forType picks one of three fixed profiles: type 0 has
 * three bands, types 1 and 2 have four, and any other type gives null. computeBands reads each
 * band's level, falls back to the resource default when the eq_switch check fails, and emits one
 * {frequency, level, weight} row per band. The keys, defaultValues, minValues, frequencies and
 * weights arrays must share one length, because computeBands indexes all of them with the same
 * band index.
 */
package app.di;

import android.content.Context;

import com.evrarel.musicplayer.R;

import app.spline.AppUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * A headphone type's EQ profile: forType fills the fields with parallel arrays, one entry per band.
 */
public class EqualizerSettings
{
    /**
     * Resource ids of each band's maximum level, in the same order as keys.
     */
    public int[] maxValues;
    /**
     * Resource ids rather than values; computeBands resolves them with Resources.getInteger.
     */
    public int[] defaultValues;
    public int[] minValues;
    /**
     * For each band, a table of weights indexed by how many steps the level sits above that band's
     * minimum; the last entry covers every higher step.
     */
    public float[][] weights;
    /**
     * Each band's frequency, copied unchanged into element 0 of that band's computed row.
     */
    public float[] frequencies;
    /**
     * Preference keys that hold each band's saved level; their order sets the band order for every
     * other array.
     */
    public String[] keys;
    // The string-array resource with one description per band
    public int descriptionRes;


    /**
     * Callers must check for null before calling computeBands. Types 1 and 2 share frequencies and
     * weights and differ only in keys and resource ids; their middle bands are listed at 3000 then
     * 2000, so the frequencies are not sorted.
     */
    public static EqualizerSettings forType(final int type) {
        final EqualizerSettings equalizerSettings = new EqualizerSettings();
        if (type == 1) {
            equalizerSettings.keys = new String[] { "over_ear_open_back_bass", "over_ear_open_back_mid_brightness", "over_ear_open_back_mid_thickness", "over_ear_open_back_treble" };
            equalizerSettings.defaultValues = new int[] { R.integer.over_ear_open_back_bass_default, R.integer.over_ear_open_back_mid_brightness_default, R.integer.over_ear_open_back_mid_thickness_default, R.integer.over_ear_open_back_treble_default };
            equalizerSettings.frequencies = new float[] { 60.0f, 3000.0f, 2000.0f, 7500.0f };
            equalizerSettings.weights = new float[][] { { 0.5f }, { 1.0f }, { 1.0f }, { 1.6f, 1.3f, 1.1f, 0.96f, 0.86f } };
            equalizerSettings.descriptionRes = R.array.over_ear_open_back_eq_descriptions;
            equalizerSettings.minValues = new int[] { R.integer.over_ear_open_back_bass_min, R.integer.over_ear_open_back_mid_brightness_min, R.integer.over_ear_open_back_mid_thickness_min, R.integer.over_ear_open_back_treble_min };
            equalizerSettings.maxValues = new int[] { R.integer.over_ear_open_back_bass_max, R.integer.over_ear_open_back_mid_brightness_max, R.integer.over_ear_open_back_mid_thickness_max, R.integer.over_ear_open_back_treble_max };
            return equalizerSettings;
        }
        if (type == 2) {
            equalizerSettings.keys = new String[] { "over_ear_closed_back_bass", "over_ear_closed_back_mid_brightness", "over_ear_closed_back_mid_thickness", "over_ear_closed_back_treble" };
            equalizerSettings.defaultValues = new int[] { R.integer.over_ear_closed_back_bass_default, R.integer.over_ear_closed_back_mid_brightness_default, R.integer.over_ear_closed_back_mid_thickness_default, R.integer.over_ear_closed_back_treble_default };
            equalizerSettings.frequencies = new float[] { 60.0f, 3000.0f, 2000.0f, 7500.0f };
            equalizerSettings.weights = new float[][] { { 0.5f }, { 1.0f }, { 1.0f }, { 1.6f, 1.3f, 1.1f, 0.96f, 0.86f } };
            equalizerSettings.descriptionRes = R.array.over_ear_closed_back_eq_descriptions;
            equalizerSettings.minValues = new int[] { R.integer.over_ear_closed_back_bass_min, R.integer.over_ear_closed_back_mid_brightness_min, R.integer.over_ear_closed_back_mid_thickness_min, R.integer.over_ear_closed_back_treble_min };
            equalizerSettings.maxValues = new int[] { R.integer.over_ear_closed_back_bass_max, R.integer.over_ear_closed_back_mid_brightness_max, R.integer.over_ear_closed_back_mid_thickness_max, R.integer.over_ear_closed_back_treble_max };
            return equalizerSettings;
        }
        if (type == 0) {
            equalizerSettings.keys = new String[] { "in_ear_bass", "in_ear_mid", "in_ear_treble" };
            equalizerSettings.defaultValues = new int[] { R.integer.in_ear_bass_default, R.integer.in_ear_mid_default, R.integer.in_ear_treble_default };
            equalizerSettings.frequencies = new float[] { 60.0f, 3000.0f, 7500.0f };
            // In-ear treble has eight weights, so its weight keeps changing for levels up to seven
            // steps above the minimum.
            equalizerSettings.weights = new float[][] { { 0.6f }, { 0.5f }, { 1.7f, 1.7f, 1.7f, 1.7f, 1.4f, 1.2f, 1.0f, 0.9f } };
            equalizerSettings.descriptionRes = R.array.in_ear_eq_descriptions;
            equalizerSettings.minValues = new int[] { R.integer.in_ear_bass_min, R.integer.in_ear_mid_min, R.integer.in_ear_treble_min };
            equalizerSettings.maxValues = new int[] { R.integer.in_ear_bass_max, R.integer.in_ear_mid_max, R.integer.in_ear_treble_max };
            return equalizerSettings;
        }
        return null;
    }

    /**
     * Returns one row per band in key order; an instance from the no-argument constructor yields
     * an empty array.
     */
    public float[][] computeBands(final Context context) {
        final ArrayList list = new ArrayList();
        for (int i = 0; i < this.keys.length; ++i) {
            // The resource default is passed to AppUtils.getIntOr as the fallback argument.
            float level = AppUtils.getIntOr(context, this.keys[i], context.getResources().getInteger(this.defaultValues[i]));
            final float defaultLevel = (float)context.getResources().getInteger(this.defaultValues[i]);
            // When AppUtils.getBoolean2 returns false for eq_switch, the saved level is discarded,
            // but a row is still produced for every band.
            if (!AppUtils.getBoolean2(context, "eq_switch")) {
                level = defaultLevel;
            }
            final int minLevel = context.getResources().getInteger(this.minValues[i]);
            // The rounded distance from the band minimum. For example, a treble level of 5 with a
            // minimum of 2 gives step 3 and in-ear weight 1.7, and step 10 is capped to index 7,
            // giving 0.9. Math.min caps only the upper end, so the index is valid only while the
            // level is at or above the minimum.
            final int step = Math.round(level) - minLevel;
            final float[][] bandWeights = this.weights;
            final float weight = bandWeights[i][Math.min(step, bandWeights[i].length - 1)];
            final float frequency = this.frequencies[i];
            // The row layout is fixed: index 0 is the frequency, 1 the level and 2 the weight.
            final float[] band = { frequency, level, weight };
            list.add(band);
        }
        return (float[][])list.toArray(new float[0][0]);
    }

    /**
     * Starts every array at zero length, so an unfilled instance stays consistent and computeBands
     * loops zero times.
     */
    public EqualizerSettings() {
        this.keys = new String[0];
        this.defaultValues = new int[0];
        this.frequencies = new float[0];
        this.weights = new float[0][0];
        this.descriptionRes = 0;
        this.minValues = new int[0];
        this.maxValues = new int[0];
    }
}

package com.evrarel.musicplayer.util;

/** Float helper: maps a value by offset, scale and base. */
public final class MathUtil {
    /** Returns (value - offset) * scale + base; e.g. rescale(1.125f, 1f, 2f, 1f) = 1.25f. */
    public static float rescale(float value, float offset, float scale, float base) {
        return (value - offset) * scale + base;
    }
}

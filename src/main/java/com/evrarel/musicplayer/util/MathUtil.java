package j;

/** Float helper: maps a value by offset, scale and base. */
public final class b_2 {
    /** Returns (value - offset) * scale + base; e.g. a(1.125f, 1f, 2f, 1f) = 1.25f. */
    public static float a(float value, float offset, float scale, float base) {
        return (value - offset) * scale + base;
    }
}

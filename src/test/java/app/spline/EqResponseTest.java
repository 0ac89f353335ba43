package app.spline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.evrarel.musicplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.di.EqualizerSettings;

/** The EQ curve maths behind the visualizers and the band list of the headphone EQ. */
@RunWith(RobolectricTestRunner.class)
public class EqResponseTest {

    private Context context;

    @Before
    public void setUp() {
        AppUtils.prefs = null;
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void responseCurveShowsEachBandAtItsFrequency() {
        // One +6 dB peak at 1 kHz, a 4th-order 8 kHz low-pass, and a shelf above Nyquist (left out).
        float[][][] filters = {{{1000f, 6f, 1f}}, {{8000f, 0f, 4f}}, {}, {}, {{20000f, 3f}}};

        ArrayList<float[]> curve = ImpulseResponses.computeResponse(context, 32000, false, filters);

        assertEquals(32001, curve.size()); // 0 Hz to 16 kHz in 0.5 Hz steps
        assertArrayEquals(new float[] {1000f, 6f}, curve.get(2000), 0.05f);
        assertArrayEquals(new float[] {8000f, -2.95f}, curve.get(16000), 0.05f); // corner, -3 dB + the peak's skirt
        assertEquals(0f, curve.get(100)[1], 0.05f);      // 50 Hz
        assertEquals(-30.6f, curve.get(24000)[1], 0.1f); // 12 kHz: 80 dB/decade, prewarped
    }

    @Test
    public void globalEqBandFrequenciesAreLogThenLinear() {
        float[] f = ImpulseResponses.getFrequencies();

        assertEquals(1051, f.length);
        assertEquals(2f, f[0], 0f);
        assertEquals(2f * (float) Math.pow(250, 1 / 50.0), f[1], 1e-4f);
        assertEquals(500f, f[50], 1e-3f);
        assertEquals(519.5f, f[51], 1e-3f);
        assertEquals(20000f, f[1050], 0f);
    }

    @Test
    public void splineControlPointsJoinSegmentsSmoothly() {
        float[] knots = {0f, 3f, 1f, 4f, 2f};
        NaturalCubicSpline.ControlPointSolver solver = new NaturalCubicSpline.ControlPointSolver(4);
        float[] second = new float[4];
        float[] first = new float[4];

        solver.solve(knots, second, first);

        for (int i = 0; i < 3; i++) {
            // Same slope and the same curvature where segments i and i+1 meet.
            assertEquals(2 * knots[i + 1], second[i] + first[i + 1], 1e-5f);
            assertEquals(first[i] - 2 * second[i], second[i + 1] - 2 * first[i + 1], 1e-5f);
        }
        // Natural ends: no curvature at the first and last knot.
        assertEquals(0f, knots[0] - 2 * first[0] + second[0], 1e-5f);
        assertEquals(0f, first[3] - 2 * second[3] + knots[4], 1e-5f);

        // One segment (two knots) is a straight line: its control points sit at the thirds.
        new NaturalCubicSpline.ControlPointSolver(1).solve(new float[] {0f, 3f}, second, first);
        assertEquals(1f, first[0], 1e-5f);
        assertEquals(2f, second[0], 1e-5f);
    }

    @Test
    public void headphoneEqBandsTakeLevelAndWeightFromSettings() {
        int bassMin = context.getResources().getInteger(R.integer.in_ear_bass_min);
        int trebleMin = context.getResources().getInteger(R.integer.in_ear_treble_min);
        AppUtils.putBoolean(context, "eq_switch", true);
        AppUtils.putInt(context, "in_ear_bass", bassMin + 1);
        AppUtils.putInt(context, "in_ear_treble", trebleMin + 2);

        float[][] bands = EqualizerSettings.forType(0).computeBands(context);

        assertEquals(3, bands.length);
        assertArrayEquals(new float[] {60f, bassMin + 1, 0.6f}, bands[0], 0f);
        assertArrayEquals(new float[] {7500f, trebleMin + 2, 1.7f}, bands[2], 0f);

        AppUtils.putBoolean(context, "eq_switch", false);
        float[][] defaults = EqualizerSettings.forType(0).computeBands(context);
        assertEquals(context.getResources().getInteger(R.integer.in_ear_bass_default), defaults[0][1], 0f);
    }
}

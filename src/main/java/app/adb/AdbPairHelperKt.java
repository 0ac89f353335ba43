package app.adb;

import android.content.Context;

import og.k0_2;
import og.v0_2;

/**
 * Helper class for ADB pairing.
 */
public final class AdbPairHelperKt {
    public static final void pair(Context context, int port, String password, o3.n_2<Throwable> result) {
        vb.g_2.r(v0_2.m, k0_2.b, null, (new PairTask(context, result, port, password, null)), 2, null);
    }

    public static final void grantDumpPermission(Context context, int port, o3.n_2<Throwable> result) {
        vb.g_2.r(v0_2.m, k0_2.b, null, (new ShellGrantTask(context, result, port, null)), 2, null);
    }
}

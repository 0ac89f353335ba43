package app.adb;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import java.net.Inet4Address;

@zf.e_2(c = "com.example.musicplayer.util.adb.AdbPairHelper$Companion$shell$1", f = "AdbPairHelper.kt", l = {}, m = "invokeSuspend")
public final class ShellGrantTask extends zf.i_2 implements eg.p_2 {
    public final o3.n_2<Throwable> $callback;
    public final Context $context;
    public final int $port;

    public ShellGrantTask(Context $context, o3.n_2<Throwable> $callback, int $port, xf.d_2<? super ShellGrantTask> $completion) {
        super(2, (xf.d_2) $completion);
        this.$context = $context;
        this.$callback = $callback;
        this.$port = $port;
    }

    @Override
    public final xf.d_2<uf.m_2> e(Object value, xf.d_2<?> completion) {
        return (xf.d_2<uf.m_2>) (xf.d_2) new ShellGrantTask(this.$context, this.$callback, this.$port, (xf.d_2) completion);
    }

    @Override
    public Object A(Object scope, Object completion) {
        return ((ShellGrantTask) e(scope, (xf.d_2) completion)).g(uf.m_2.a);
    }

    @Override
    public final Object g(Object $result) {
        a8.b_2.C($result);

        AdbCrypto crypto;
        String host = Inet4Address.getLoopbackAddress().getHostName();

        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences($context);
            SharedPreferencesKeyStore keyStore = new SharedPreferencesKeyStore(sharedPreferences);
            crypto = new AdbCrypto(keyStore, "sampleapp");
        } catch (Throwable e) {
            e.printStackTrace();
            $callback.l(new AdbWrapperException(e));
            return uf.m_2.a;
        }
        Log.d("adb", "AdbClient host " + host + " port " + $port);
        AdbShell adbShell = new AdbShell(host, $port, crypto);
        Object result;
        try {
            adbShell.connect();
            adbShell.command("pm grant com.example.musicplayer android.permission.DUMP", OutputLogger.INSTANCE);
            adbShell.close();
            result = uf.m_2.a;
        } catch (Throwable e) {
            result = a8.b_2.p(e);
        }
        o3.n_2<Throwable> failureCallback = $callback;
        Throwable error = uf.g_2.a(result);
        if (error != null) {
            error.printStackTrace();
            failureCallback.l(error);
        }
        o3.n_2<Throwable> successCallback = $callback;
        if (!(result instanceof uf.g_2.a_2)) {
            successCallback.l(null);
        }
        return uf.m_2.a;
    }

    /** Logs each chunk of shell output. */
    public static final class OutputLogger extends fg.k_2 implements eg.l_2 {
        public static final OutputLogger INSTANCE = new OutputLogger();

        public OutputLogger() {
            super(1);
        }

        @Override
        public Object G(Object value) {
            byte[] it = (byte[]) value;
            Log.d("adb", "AdbClient " + it);
            return uf.m_2.a;
        }
    }
}

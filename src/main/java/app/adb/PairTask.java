package app.adb;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.net.Inet4Address;

@zf.e_2(c = "com.example.musicplayer.util.adb.AdbPairHelper$Companion$pair$1", f = "AdbPairHelper.kt", l = {}, m = "invokeSuspend")
public final class PairTask extends zf.i_2 implements eg.p_2 {
    public final o3.n_2<Throwable> $callback;
    public final Context $context;
    public final int $port;
    public final String $tlsPairingCode;

    public PairTask(Context $context, o3.n_2<Throwable> $callback, int $port, String $tlsPairingCode, xf.d_2<? super PairTask> $completion) {
        super(2, (xf.d_2) $completion);
        this.$context = $context;
        this.$callback = $callback;
        this.$port = $port;
        this.$tlsPairingCode = $tlsPairingCode;
    }

    @Override
    public final xf.d_2<uf.m_2> e(Object value, xf.d_2<?> completion) {
        return (xf.d_2<uf.m_2>) (xf.d_2) new PairTask(this.$context, this.$callback, this.$port, this.$tlsPairingCode, (xf.d_2) completion);
    }

    @Override
    public Object A(Object scope, Object completion) {
        return ((PairTask) e(scope, (xf.d_2) completion)).g(uf.m_2.a);
    }

    @Override
    public final Object g(Object $result) {
        AdbCrypto crypto;
        a8.b_2.C($result);

        String host = Inet4Address.getLoopbackAddress().getHostName();
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.$context);
            SharedPreferencesKeyStore keyStore = new SharedPreferencesKeyStore(sharedPreferences);
            crypto = new AdbCrypto(keyStore, "sampleapp");
        } catch (Throwable e) {
            e.printStackTrace();
            this.$callback.l(new AdbWrapperException(e));
            return uf.m_2.a;
        }

        PairingClient pairingClient = new PairingClient(host, this.$port, this.$tlsPairingCode, crypto);
        Object result;
        try {
            result = pairingClient.start();
        } catch (Throwable e) {
            result = a8.b_2.p(e);
        }
        o3.n_2<Throwable> failureCallback = this.$callback;
        Throwable error = uf.g_2.a(result);
        if (error != null) {
            failureCallback.l(error);
            error.printStackTrace();

        }
        o3.n_2<Throwable> successCallback = this.$callback;
        // Only a successful pairing that reported true clears the error
        if (!(result instanceof uf.g_2.a_2) && (Boolean) result) {
            successCallback.l(null);
        }
        return uf.m_2.a;
    }
}

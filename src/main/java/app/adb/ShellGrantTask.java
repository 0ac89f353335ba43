/*
 * Connects to the ADB daemon on this device over loopback and runs pm grant of
 * android.permission.DUMP for this app's package. Setup matches the pairing task: key store from
 * default shared preferences, then AdbCrypto, with a setup failure posted wrapped in
 * AdbWrapperException. The shell is connected, the command run with its output logged chunk by
 * chunk, and the shell closed; the LiveData gets the error on any throw, otherwise null.
 */
package app.adb;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import java.net.Inet4Address;

@kotlin.coroutines.jvm.internal.DebugMetadata(c = "com.example.musicplayer.util.adb.AdbPairHelper$Companion$shell$1", f = "AdbPairHelper.kt", l = {}, m = "invokeSuspend")
public final class ShellGrantTask extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    // Outcome sink; postValue is used because this runs on an IO thread.
    public final androidx.lifecycle.MutableLiveData<Throwable> $callback;
    public final Context $context;
    // Port the shell connects to on the loopback host.
    public final int $port;

    public ShellGrantTask(Context $context, androidx.lifecycle.MutableLiveData<Throwable> $callback, int $port, kotlin.coroutines.Continuation<? super ShellGrantTask> $completion) {
        super(2, (kotlin.coroutines.Continuation) $completion);
        this.$context = $context;
        this.$callback = $callback;
        this.$port = $port;
    }

    @Override
    public final kotlin.coroutines.Continuation<kotlin.Unit> create(Object value, kotlin.coroutines.Continuation<?> completion) {
        // Copies the captured values into a fresh instance bound to the new completion.
        return (kotlin.coroutines.Continuation<kotlin.Unit>) (kotlin.coroutines.Continuation) new ShellGrantTask(this.$context, this.$callback, this.$port, (kotlin.coroutines.Continuation) completion);
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        // Builds a new instance and runs its body straight away with Unit as the input.
        return ((ShellGrantTask) (kotlin.coroutines.Continuation) create(scope, (kotlin.coroutines.Continuation) completion)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        // Rethrows if the coroutine was resumed with a failure before the body ran.
        kotlin.ResultKt.throwOnFailure($result);

        AdbCrypto crypto;
        String host = Inet4Address.getLoopbackAddress().getHostName();

        // A setup error ends the task early, before any connection is opened.
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences($context);
            SharedPreferencesKeyStore keyStore = new SharedPreferencesKeyStore(sharedPreferences);
            crypto = new AdbCrypto(keyStore, "sampleapp");
        } catch (Throwable e) {
            e.printStackTrace();
            $callback.postValue(new AdbWrapperException(e));
            return kotlin.Unit.INSTANCE;
        }
        Log.d("adb", "AdbClient host " + host + " port " + $port);
        AdbShell adbShell = new AdbShell(host, $port, crypto);
        Object result;
        try {
            // connect must come before command, and close follows so the connection is released
            // before the outcome is posted.
            adbShell.connect();
            // Output only goes to the logger; this method reads no result from it.
            adbShell.command("pm grant " + $context.getPackageName() + " android.permission.DUMP", OutputLogger.INSTANCE);
            adbShell.close();
            result = kotlin.Unit.INSTANCE;
        } catch (Throwable e) {
            result = kotlin.ResultKt.createFailure(e);
            // the shell's connection is closed on failure too
            try {
                adbShell.close();
            } catch (Throwable closeError) {
                closeError.printStackTrace();
            }
        }
        androidx.lifecycle.MutableLiveData<Throwable> failureCallback = $callback;
        Throwable error = result instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) result).exception : null;
        if (error != null) {
            error.printStackTrace();
            failureCallback.postValue(error);
        }
        androidx.lifecycle.MutableLiveData<Throwable> successCallback = $callback;
        // Unit marks success, so null is posted to clear any earlier error.
        if (!(result instanceof kotlin.Result.Failure)) {
            successCallback.postValue(null);
        }
        return kotlin.Unit.INSTANCE;
    }

    /** Logs each chunk of shell output. */
    public static final class OutputLogger extends kotlin.jvm.internal.Lambda<Object> implements kotlin.jvm.functions.Function1<Object, Object> {
        /**
         * One shared instance serves every call, since the logger keeps no state.
         */
        public static final OutputLogger INSTANCE = new OutputLogger();

        public OutputLogger() {
            super(1);
        }

        @Override
        public Object invoke(Object value) {
            // Each chunk is decoded as UTF-8 on its own, so a multi-byte character split across
            // chunks shows as replacement characters.
            byte[] it = (byte[]) value;
            Log.d("adb", "AdbClient " + new String(it, java.nio.charset.StandardCharsets.UTF_8));
            return kotlin.Unit.INSTANCE;
        }
    }
}

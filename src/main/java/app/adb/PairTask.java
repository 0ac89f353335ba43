/*
 * Pairs with the ADB daemon on this device over loopback using a pairing code, then reports the
 * outcome. It loads the key store from default shared preferences, builds AdbCrypto, runs
 * PairingClient.start and posts to the LiveData: an AdbWrapperException if setup fails, the thrown
 * error if pairing throws, or null when pairing returns true. Nothing is posted when pairing
 * returns false.
 */
package app.adb;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.net.Inet4Address;

@kotlin.coroutines.jvm.internal.DebugMetadata(c = "com.example.musicplayer.util.adb.AdbPairHelper$Companion$pair$1", f = "AdbPairHelper.kt", l = {}, m = "invokeSuspend")
public final class PairTask extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    // Outcome sink; postValue is used because the body runs on an IO thread, not the main thread.
    public final androidx.lifecycle.MutableLiveData<Throwable> $callback;
    public final Context $context;
    public final int $port;
    // Pairing code handed unchanged to PairingClient.
    public final String $tlsPairingCode;

    public PairTask(Context $context, androidx.lifecycle.MutableLiveData<Throwable> $callback, int $port, String $tlsPairingCode, kotlin.coroutines.Continuation<? super PairTask> $completion) {
        super(2, (kotlin.coroutines.Continuation) $completion);
        this.$context = $context;
        this.$callback = $callback;
        this.$port = $port;
        this.$tlsPairingCode = $tlsPairingCode;
    }

    @Override
    public final kotlin.coroutines.Continuation<kotlin.Unit> create(Object value, kotlin.coroutines.Continuation<?> completion) {
        // Copies the captured values into a fresh instance bound to the new completion, so each
        // run has its own state.
        return (kotlin.coroutines.Continuation<kotlin.Unit>) (kotlin.coroutines.Continuation) new PairTask(this.$context, this.$callback, this.$port, this.$tlsPairingCode, (kotlin.coroutines.Continuation) completion);
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        // Builds a new instance and runs its body straight away with Unit as the input.
        return ((PairTask) (kotlin.coroutines.Continuation) create(scope, (kotlin.coroutines.Continuation) completion)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        AdbCrypto crypto;
        // Rethrows if the coroutine was resumed with a failure before the body ran.
        kotlin.ResultKt.throwOnFailure($result);

        // The loopback host means the daemon on this same device is the target.
        String host = Inet4Address.getLoopbackAddress().getHostName();
        // A setup error ends the task early with a wrapped error, before any connection is tried.
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.$context);
            SharedPreferencesKeyStore keyStore = new SharedPreferencesKeyStore(sharedPreferences);
            crypto = new AdbCrypto(keyStore, "sampleapp");
        } catch (Throwable e) {
            e.printStackTrace();
            this.$callback.postValue(new AdbWrapperException(e));
            return kotlin.Unit.INSTANCE;
        }

        PairingClient pairingClient = new PairingClient(host, this.$port, this.$tlsPairingCode, crypto);
        Object result;
        try {
            // A normal return is read as a Boolean below; a throw becomes a Result.Failure so both
            // paths meet in one check.
            result = pairingClient.start();
        } catch (Throwable e) {
            result = kotlin.ResultKt.createFailure(e);
        }
        androidx.lifecycle.MutableLiveData<Throwable> failureCallback = this.$callback;
        Throwable error = result instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) result).exception : null;
        // The success branch below excludes failures, so at most one value is posted per run.
        if (error != null) {
            failureCallback.postValue(error);
            error.printStackTrace();

        }
        androidx.lifecycle.MutableLiveData<Throwable> successCallback = this.$callback;
        // Only a successful pairing that reported true clears the error
        if (!(result instanceof kotlin.Result.Failure) && (Boolean) result) {
            successCallback.postValue(null);
        }
        return kotlin.Unit.INSTANCE;
    }
}

/*
 * Static entry points that start ADB pairing or a shell permission grant on the IO dispatcher and
 * report back through a LiveData of Throwable. Each call launches a global-scope coroutine and
 * returns at once; the task later posts null on success or the error on failure.
 */
package app.adb;

import android.content.Context;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

/**
 * Helper class for ADB pairing.
 */
public final class AdbPairHelperKt {
    /**
     * The launched Job is dropped, so the caller can only observe the outcome through result.
     */
    public static final void pair(Context context, int port, String password, androidx.lifecycle.MutableLiveData<Throwable> result) {
        kotlinx.coroutines.BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), kotlinx.coroutines.CoroutineStart.DEFAULT, (new PairTask(context, result, port, password, null)));
    }

    public static final void grantDumpPermission(Context context, int port, androidx.lifecycle.MutableLiveData<Throwable> result) {
        kotlinx.coroutines.BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), kotlinx.coroutines.CoroutineStart.DEFAULT, (new ShellGrantTask(context, result, port, null)));
    }
}

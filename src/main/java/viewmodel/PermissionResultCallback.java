package viewmodel;

import android.util.Log;

import androidx.activity.result.ActivityResultCallback;

import com.evrarel.musicplayer.MainActivity;

/** Answer to the storage permission request: the library is loaded once it is granted. */
public class PermissionResultCallback implements ActivityResultCallback<Boolean> {
    public final MainActivity activity;

    public PermissionResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Boolean granted) {
        Log.d("MainActivity", "storage permission granted " + granted);
        if (granted != null && granted) {
            activity.loadAppData();
        }
    }
}

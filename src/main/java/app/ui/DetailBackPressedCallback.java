package app.ui;

import android.util.Log;

import com.evrarel.musicplayer.fragment.DetailFragment;

public class DetailBackPressedCallback extends backpress.BackPressedCallback {

    public final DetailFragment fragment;

    public DetailBackPressedCallback(DetailFragment fragment, boolean enabled){
        super(enabled);
        this.fragment = fragment;
    }

    @Override
    public void handleOnBackPressed() {
        Log.d("handleOnBackPressed", "a");
        fragment.playerController.H("");
        fragment.searchView.e();
        // Detaches this callback, so the next back press goes to other handlers.
        remove();
        fragment.actionMode = null;
    }
}

/*
 * One-shot back handler for the detail screen. It clears the player controller's search keyword
 * and collapses the search view. It then unregisters itself and drops the fragment's reference to
 * it, so the next back press goes to other handlers.
 */
package app.ui;

import android.util.Log;

import com.evrarel.musicplayer.fragment.DetailFragment;

public class DetailBackPressedCallback extends androidx.activity.OnBackPressedCallback {

    public final DetailFragment fragment;

    public DetailBackPressedCallback(DetailFragment fragment, boolean enabled){
        super(enabled);
        this.fragment = fragment;
    }

    @Override
    public void handleOnBackPressed() {
        Log.d("handleOnBackPressed", "a");
        fragment.playerController.setSearchKeyword("");
        fragment.searchView.onActionViewCollapsed();

        remove();
        fragment.searchCallback = null;
    }
}

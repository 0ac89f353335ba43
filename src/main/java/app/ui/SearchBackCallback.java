/*
 * Handles back while a search is open: clears the keyword, collapses the search view, removes
 * itself so later back presses go elsewhere, and clears the fragment's reference to it.
 */
package app.ui;

import android.util.Log;

import com.evrarel.musicplayer.fragment.SearchableFragment;

public class SearchBackCallback extends androidx.activity.OnBackPressedCallback {
    public final SearchableFragment fragment;

    public SearchBackCallback(SearchableFragment fragment, boolean enabled) {
        super(enabled);
        this.fragment = fragment;
    }

    @Override
    public void handleOnBackPressed() {
        Log.d("handleOnBackPressed", "a");
        fragment.searchViewModel.setSearchKeyword("");
        fragment.searchView.onActionViewCollapsed();
        this.remove();

        fragment.backPressedCallback = null;
    }
}

/*
 * Back-press callback for the headphone list search. It clears the shared view model's search
 * query, collapses the fragment's search view, then unregisters itself and drops the fragment's
 * searchCallback reference, so later back presses go to other handlers.
 */
package app.ui;

import android.util.Log;

import androidx.activity.OnBackPressedCallback;

import com.evrarel.musicplayer.fragment.HeadphoneListFragment;
import com.evrarel.musicplayer.util.MediaUtil;

import app.media.browse.MusicViewModel;

public class HeadphoneBackCallback extends OnBackPressedCallback {
  public final HeadphoneListFragment fragment;
  public HeadphoneBackCallback(HeadphoneListFragment fragment, boolean enabled) {
    super(enabled);
    this.fragment = fragment;
  }
  @Override
  public void handleOnBackPressed() {
    Log.d("HeadphoneListFragment", "handleOnBackPressed");
    MusicViewModel viewModel =
            MediaUtil.getPurchaseViewModel(fragment.getActivity());
    viewModel.setSearchQuery("");
    fragment.searchView.onActionViewCollapsed();
    this.remove();
    fragment.searchCallback = null;
  }
}

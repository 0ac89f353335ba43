package app.ui;

import android.util.Log;

import b.g_2;

import com.evrarel.musicplayer.fragment.HeadphoneListFragment;
import com.evrarel.musicplayer.util.MediaUtil;

import app.media.browse.MusicViewModel;

public class HeadphoneBackCallback extends g_2 {
  public final HeadphoneListFragment fragment;
  public HeadphoneBackCallback(HeadphoneListFragment fragment, boolean enabled) {
    super(enabled);
    this.fragment = fragment;
  }
  @Override
  public void d() {
    Log.d("HeadphoneListFragment", "handleOnBackPressed");
    MusicViewModel viewModel =
            MediaUtil.getPurchaseViewModel(fragment.getActivity());
    viewModel.setSearchQuery("");
    fragment.searchView.e();
    this.e();
    fragment.searchCallback = null;
  }
}

/*
 * Hosts the DSP page in the default pager layout and clears the options menu. On each resume it
 * publishes R.id.dsp into the player view model's position LiveData, creating that LiveData when
 * it is missing.
 */
package com.evrarel.musicplayer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.util.MediaUtil;

import app.media.browse.PlayerViewModel;

public class DspPagerFragment extends Fragment {
   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      menu.clear();
      super.onCreateOptionsMenu(menu, inflater);
   }

   @Nullable
   @Override
   public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      return inflater.inflate(R.layout.default_pager, container, false);
   }

   @Override
   public void onResume() {
      super.onResume();
      // The options menu is turned off on each resume.
      setHasOptionsMenu(false);
      PlayerViewModel playerModel = MediaUtil.getPlayerViewModel(requireActivity());
      // Created lazily so the value can be set on the first resume.
      if (playerModel.position == null) {
         playerModel.position = new androidx.lifecycle.MutableLiveData<>();
      }
      // Observers of position learn that the DSP page is the current one.
      playerModel.position.setValue(R.id.dsp);
   }
}

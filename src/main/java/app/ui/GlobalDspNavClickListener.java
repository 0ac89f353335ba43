/*
 * Navigates from the DSP screen to the global DSP app list when a preference is clicked.
 */
package app.ui;

import androidx.preference.Preference;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.DspFragment;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.Navigation;

public class GlobalDspNavClickListener implements Preference.OnPreferenceClickListener {

    public final DspFragment fragment;

    public GlobalDspNavClickListener(DspFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        var request = new ActionOnlyNavDirections(R.id.action_dspFragment_to_globalDspAppListFragment);
        // Unlike the other DSP navigation listeners, the controller is looked up on the activity's
        // dsp_nav_host view. That view must exist and hold a NavController, or the lookup throws.
        Navigation.findNavController(fragment.requireActivity(), R.id.dsp_nav_host).navigate(
                request);
        return true;
    }
}

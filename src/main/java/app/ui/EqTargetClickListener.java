/*
 * When a preference is clicked, navigates from the DSP screen to the EQ target list. It uses the
 * nav controller that DspFragment.getNavController returns and reports the click as handled.
 */
package app.ui;

import androidx.preference.Preference;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.DspFragment;

import androidx.navigation.ActionOnlyNavDirections;

public class EqTargetClickListener implements Preference.OnPreferenceClickListener {

    public final DspFragment fragment;

    public EqTargetClickListener(DspFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        var request = new ActionOnlyNavDirections(R.id.action_dspFragment_to_eqTargetListFragment);
        DspFragment.getNavController(this.fragment).navigate(request);
        return true;
    }
}

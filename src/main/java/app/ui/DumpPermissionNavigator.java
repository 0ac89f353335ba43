/*
 * Opens the dump-permission screen when its preference is clicked, navigating through the
 * controller of the nav_host_fragment view in the fragment's activity.
 */
package app.ui;

import androidx.preference.Preference;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.DspFragment;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.Navigation;

public class DumpPermissionNavigator implements Preference.OnPreferenceClickListener {
	public final DspFragment fragment;
	
	public DumpPermissionNavigator(DspFragment f) {fragment = f;}
	
	@Override
	public boolean onPreferenceClick(Preference p) {
		ActionOnlyNavDirections request = new ActionOnlyNavDirections(R.id.action_playingFragment_to_dumpPermissionFragment);
		// navigate throws IllegalArgumentException if the action is not valid from the host's
		// current destination.
		Navigation
				.findNavController(fragment.requireActivity(), R.id.nav_host_fragment)
				.navigate(request);
		return true;
	}
}

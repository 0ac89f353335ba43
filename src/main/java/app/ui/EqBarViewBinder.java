/*
 * Wires the equalizer bar preview into its fragment: when the custom preference layout is bound,
 * the four BarVisualizerView widgets are looked up from the holder and stored in fields of
 * EqBarPreferenceFragment, each gets a default percent of one half, and the fragment is then asked
 * to redraw the bars.
 */
package app.ui;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.EqBarPreferenceFragment;
import com.evrarel.musicplayer.view.BarVisualizerView;
import com.evrarel.musicplayer.view.CustomLayoutPreference;

import androidx.preference.PreferenceViewHolder;

public class EqBarViewBinder implements CustomLayoutPreference.PreferenceBinder {
	
	public final EqBarPreferenceFragment fragment;
	
	public EqBarViewBinder(EqBarPreferenceFragment eqBarPreferenceFragment) { this.fragment = eqBarPreferenceFragment;}
	
	@Override
	public void bind(PreferenceViewHolder preferenceHolder) {
		fragment.bassBar = (BarVisualizerView) preferenceHolder.findViewById(R.id.bar_visualizer_bass_extension);
		fragment.midBar = (BarVisualizerView) preferenceHolder.findViewById(R.id.bar_visualizer_resolution);
		fragment.midThicknessBar = (BarVisualizerView) preferenceHolder.findViewById(R.id.bar_visualizer_sound_field);
		fragment.trebleBar = (BarVisualizerView) preferenceHolder.findViewById(R.id.bar_visualizer_treble_extension);
		fragment.bassBar.setDefaultPercent(0.5f);
		fragment.midBar.setDefaultPercent(0.5f);
		fragment.midThicknessBar.setDefaultPercent(0.5f);
		fragment.trebleBar.setDefaultPercent(0.5f);
		// Runs last, once all four fields point at this holder's views.
		fragment.updateEqBars();
	}
}

/*
 * Redraws PlayingFragment's DSP tab title whenever the background color changes, pairing the new
 * color with the DspSettings currently held in the shared live data.
 */
package app.ui;

import com.evrarel.musicplayer.fragment.PlayingFragment;
import com.evrarel.musicplayer.model.DspSettings;

import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;

public class DspTitleColorObserver implements Observer<Integer> {
	public final PlayingFragment fragment;
	public final MutableLiveData valueSource;
	
	public DspTitleColorObserver(PlayingFragment playingFragment, MutableLiveData liveData) {
		this.fragment = playingFragment;
		this.valueSource = liveData;
	}
	
	@Override
	public void onChanged(Integer programmedBackgroundColor) {
		final DspSettings settings = (DspSettings) this.valueSource.getValue();
		// Nothing is drawn until settings have been published, so a color that arrives earlier is
		// skipped.
		if(settings != null)
			PlayingFragment.updateDspTabTitle(fragment, settings, programmedBackgroundColor);
	}
}

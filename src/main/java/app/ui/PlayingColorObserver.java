package app.ui;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.PlayingFragment;
import com.evrarel.musicplayer.model.DspSettings;

import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;

public class PlayingColorObserver implements Observer<DspSettings> {
	public final PlayingFragment fragment;
	public final MutableLiveData valueSource;
	
	public PlayingColorObserver(PlayingFragment playingFragment, MutableLiveData liveData) {
		this.fragment = playingFragment;
		this.valueSource = liveData;
	}
	
	@Override
	public void onChanged(DspSettings dspSettings) {
		// If no color has been published yet, colorAccent is used. Paired with
		// DspTitleColorObserver, so a change to either value redraws the title.
		final Integer backgroundColor = (Integer) valueSource.getValue();
		PlayingFragment.updateDspTabTitle(fragment, dspSettings, backgroundColor != null ? backgroundColor :
				fragment.getContext().getColor(R.color.colorAccent));
	}
}

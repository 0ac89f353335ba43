/*
 * Toggles playback from the play/pause button using the state held in the purchase view model:
 * while playing it pauses through MainActivity, and in any other state it resumes.
 */
package app.ui;

import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;

import com.evrarel.musicplayer.MainActivity;
import com.evrarel.musicplayer.fragment.PlayingFragment;
import com.evrarel.musicplayer.util.MediaUtil;

import listener.ClickListener;

public class PlayPauseClickListener extends ClickListener {
	public final PlayingFragment fragment;
	
	public PlayPauseClickListener(PlayingFragment f) {fragment = f;}
	
	@Override
	public void onClicked(View playPauseButton) {
		final MainActivity activity = (MainActivity) fragment.getActivity();
		final PlaybackStateCompat playback = (PlaybackStateCompat) MediaUtil.getPurchaseViewModel(activity).getPlaybackState().getValue();
		// When no state has been published yet, the click does nothing.
		if(playback == null) return;
		if(playback.getState() == PlaybackStateCompat.STATE_PLAYING)
			activity.pauseMusic();
		else
			activity.resumeMusic();
	}
}

/*
 * Swaps the play/pause button icon whenever the observed playback state changes.
 */
package app.ui;

import android.support.v4.media.session.PlaybackStateCompat;

import androidx.appcompat.widget.AppCompatImageButton;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.PlayingFragment;

// Effect on play state changes
public class PlayStateObserver implements androidx.lifecycle.Observer {
    public final AppCompatImageButton playPauseButton;
    public PlayStateObserver(PlayingFragment fragment, AppCompatImageButton playPauseButton){
        this.playPauseButton = playPauseButton;
    }

    @Override
    public void onChanged(Object newPlaybackState) {
        var playState = ((PlaybackStateCompat) newPlaybackState).getState();
        // Only STATE_PLAYING shows the pause icon. Every other state, such as paused, buffering or
        // stopped, shows the play arrow.
        boolean playing =
                playState == PlaybackStateCompat.STATE_PLAYING;
        this.playPauseButton.setImageResource(playing
                ? R.drawable.ic_baseline_pause_24
                : R.drawable.ic_baseline_play_arrow_24);
    }
}

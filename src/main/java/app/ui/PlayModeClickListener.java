/*
 * Toggles shuffle on a click. It flips and saves the shared PlaybackState flag, tells the media
 * session through a custom action, then redraws the shuffle button held in view.
 */
package app.ui;

import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;

import com.evrarel.musicplayer.MainActivity;
import com.evrarel.musicplayer.fragment.PlayingFragment;

import java.util.Objects;

import playback.PlaybackState;

public class PlayModeClickListener extends listener.ClickListener {

    public final PlayingFragment fragment;
    public final View view;

    public PlayModeClickListener(PlayingFragment fragment, View view){
        super();
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onClicked(View shuffleButton) {
        var settings = PlaybackState.getInstance(fragment.getContext());
        settings.shuffle = !settings.shuffle;
        settings.save();
        MainActivity activity = ((MainActivity) this.fragment.getActivity());
        // Throws a NullPointerException here if the fragment is no longer attached to an activity.
        Objects.requireNonNull(activity);
        MediaControllerCompat mediaControllerCompat =
                MediaControllerCompat.getMediaController(activity);
        Bundle bundle = new Bundle();
        // The bundle is empty, so the action itself carries no mode; the new value is saved before
        // the action is sent.
        mediaControllerCompat
                .getTransportControls()
                .sendCustomAction("set play mode", bundle);
        fragment.updateShuffleButton(this.view);
    }
}

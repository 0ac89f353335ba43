package app.ui;

import com.evrarel.musicplayer.fragment.PlayingFragment;

/**
 * Holds only the fragment reference. No callback method is overridden here.
 */
public class PlayingFragmentCallback implements widget.Callbacks.Listener {

    public final PlayingFragment fragment;

    public PlayingFragmentCallback(PlayingFragment fragment){
        this.fragment = fragment;
    }
}

/*
 * Observer that shows the fragment's headphoneUnplugged preference only when the emitted
 * DspSettings report a speaker, and hides it otherwise.
 */
package app.ui;

import com.evrarel.musicplayer.fragment.DspFragment;
import com.evrarel.musicplayer.model.DspSettings;

import androidx.lifecycle.Observer;

public class DspSpeakerListener implements Observer {

    public final DspFragment fragment;

    public DspSpeakerListener(DspFragment fragment) {
        this.fragment = fragment;
    }

    /** Shows switch for headphone plugged if speaker. */
    @Override
    public void onChanged(Object value) {
        // Any emitted value that is not DspSettings throws ClassCastException here.
        DspSettings settings = (DspSettings) value;
        fragment.headphoneUnplugged.setVisible(
                settings.isSpeaker(fragment.getContext()));
    }

}

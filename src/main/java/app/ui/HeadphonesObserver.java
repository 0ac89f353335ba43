/*
 * Passes each new headphone array straight to DspFragment.setupHeadphoneListHelper for the held
 * fragment, so the list is rebuilt whenever the observed data changes.
 */
package app.ui;

import com.evrarel.musicplayer.fragment.DspFragment;
import com.evrarel.musicplayer.model.Headphone;

public class HeadphonesObserver implements androidx.lifecycle.Observer<Headphone[]> {
    public final DspFragment fragment;

    public HeadphonesObserver(DspFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Headphone[] list) {
        DspFragment.setupHeadphoneListHelper(fragment, list);
    }
}

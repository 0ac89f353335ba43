/*
 * Rebuilds the headphone list whenever the observed value changes, ignoring that value and reading
 * the current headphones array from the view model returned by getPurchaseViewModel, then handing
 * it to setupHeadphoneListHelper.
 */
package app.ui;

import com.evrarel.musicplayer.fragment.DspFragment;
import com.evrarel.musicplayer.model.Headphone;
import com.evrarel.musicplayer.util.MediaUtil;

public class HeadphonesRefreshObserver implements androidx.lifecycle.Observer {
    public final DspFragment fragment;

    public HeadphonesRefreshObserver(DspFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object expanded) {
        DspFragment.setupHeadphoneListHelper(fragment,
                (Headphone[]) MediaUtil.getPurchaseViewModel(fragment.getActivity())
                        .getHeadphones().getValue());
    }
}

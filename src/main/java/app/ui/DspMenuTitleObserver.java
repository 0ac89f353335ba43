/*
 * Whenever the observed DspSettings change, sets the title of the second bottom-navigation item to
 * the DSP label followed by on or off.
 */
package app.ui;

import android.text.TextUtils;

import app.spline.AppUtils;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.PlayingFragment;
import com.evrarel.musicplayer.model.DspSettings;

public class DspMenuTitleObserver implements androidx.lifecycle.Observer {
    public final PlayingFragment fragment;

    public DspMenuTitleObserver(PlayingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object o) {
        DspSettings settings = (DspSettings) o;
        // Any one of three conditions counts as on: convolver state 2, a positive
        // limiter_offset_db, or peq_button set. Example: state 0, offset 3 and peq off gives on;
        // state 0, offset 0 and peq off gives off.
        if (settings.getConvolverState(fragment.getContext()) == 2
                || AppUtils.getInt2(fragment.getContext(), "limiter_offset_db") > 0
                || AppUtils.getBoolean2(fragment.getContext(), "peq_button")) {
            fragment.bottomNavigation.getMenu().getItem(1).setTitle(
                    TextUtils.concat(fragment.getString(R.string.dsp), fragment.getString(R.string.on)));
        } else {
            fragment.bottomNavigation.getMenu().getItem(1).setTitle(
                    TextUtils.concat(fragment.getString(R.string.dsp), fragment.getString(R.string.off)));
        }
    }
}

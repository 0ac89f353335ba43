package app.ui;

import androidx.preference.Preference;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.DspFragment;
import com.evrarel.musicplayer.fragment.dialog.FillWidthDialogFragment;
import com.evrarel.musicplayer.model.DspSettings;
import com.evrarel.musicplayer.util.MediaUtil;

import app.media.browse.MusicViewModel;
import app.spline.AppUtils;

/**
 * Limiter preference listener: resets the stored limiter offset and reapplies the DSP settings.
 */
public class DspLimiterChangeListener implements Preference.OnPreferenceChangeListener {
    public final DspFragment fragment;

    public DspLimiterChangeListener(DspFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Any toggle resets the offset.
        boolean on = (boolean) newValue;
        // The offset is reset to 0 whether the switch turns on or off, and 0 + "dB" gives the
        // summary "0dB".
        AppUtils.putInt(fragment.getContext(), "limiter_offset_db", 0);
        fragment.limiterSwitch.setSummary(0 + "dB");

        // Only show limiter - offset definition dialog when toggle on
        if (on) {
            new FillWidthDialogFragment(R.layout.limiter_setup, false)
                    .show(fragment.getParentFragmentManager(), "setupLimiter");
        }

        MusicViewModel viewModel = MediaUtil.getPurchaseViewModel(fragment.getActivity());
        viewModel.applyDspSettings((DspSettings) viewModel.getDspSettings().getValue());
        // Returning true lets the preference keep the new value.
        return true;
    }
}

/*
 * Binds a click handler to the clickable_area_1 view of a custom preference row on the DSP screen.
 * A click turns the fragment's limiter switch on and opens the limiter_setup layout in a
 * FillWidthDialogFragment tagged setupLimiter.
 */
package app.ui;

import android.view.View;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.DspFragment;
import com.evrarel.musicplayer.fragment.dialog.FillWidthDialogFragment;
import com.evrarel.musicplayer.view.CustomLayoutPreference;

import listener.ClickListener;
import androidx.preference.PreferenceViewHolder;

public class LimiterSetupListener implements CustomLayoutPreference.PreferenceBinder {

    public final DspFragment fragment;

    public LimiterSetupListener(DspFragment f) {
        this.fragment = f;
    }

    @Override
    public void bind(PreferenceViewHolder holder) {
        ClickListener setupClicked = new ClickListener() {
            @Override
            public void onClicked(View v) {
                // The switch is checked before the dialog opens, so the limiter is already on when
                // the setup dialog appears.
                fragment.limiterSwitch.setChecked(true);
                new FillWidthDialogFragment(R.layout.limiter_setup, false).show(fragment.getParentFragmentManager(), "setupLimiter");
            }
        };

        holder.findViewById(R.id.clickable_area_1).setOnClickListener(setupClicked);
    }
}

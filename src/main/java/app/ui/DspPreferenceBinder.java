package app.ui;

import android.view.View;

import androidx.annotation.NonNull;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.DspFragment;
import com.evrarel.musicplayer.view.CustomLayoutPreference;

import androidx.preference.PreferenceViewHolder;
import listener.ClickListener;

/** Toggles the switch preference or enables the EQ when its area is clicked. */
public class DspPreferenceBinder implements CustomLayoutPreference.PreferenceBinder {

    public final DspFragment fragment;

    public DspPreferenceBinder(DspFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void bind(@NonNull PreferenceViewHolder holder) {
        // If customCategory is visible, it is hidden. Otherwise the EQ switch is turned on
        // when needed and restartEqSetup runs.
        ClickListener l = new ClickListener() {
            @Override
            public void onClicked(View view) {
                if (fragment.customCategory.isVisible()) {
                    fragment.customCategory.setVisible(false);
                } else {
                    // setEqSwitch is skipped when eqSwitch is already checked. restartEqSetup
                    // still runs in that case.
                    if (!fragment.eqSwitch.isChecked()) {
                        DspFragment.setEqSwitch(fragment, true);
                    }
                    DspFragment.restartEqSetup(fragment);
                }
            }
        };
        // A new listener is built on each bind and replaces any earlier one on the view.
        holder.findViewById(R.id.clickable_area_1)
                .setOnClickListener(l);
    }
}

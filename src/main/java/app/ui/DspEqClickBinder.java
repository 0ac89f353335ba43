/*
 * Binds a click handler to the clickable_area_1 view of a custom-layout preference. A click
 * navigates from the DSP screen to the custom PEQ screen through the fragment's navigation
 * controller. The fragment is stored at construction and used at click time, not at bind time.
 */
package app.ui;

import android.view.View;

import androidx.annotation.NonNull;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.DspFragment;
import com.evrarel.musicplayer.view.CustomLayoutPreference;

import androidx.preference.PreferenceViewHolder;
import listener.ClickListener;
import androidx.navigation.ActionOnlyNavDirections;

/** Handles clicks on preference area. */
public class DspEqClickBinder implements CustomLayoutPreference.PreferenceBinder {

    public final DspFragment fragment;

    public DspEqClickBinder(DspFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void bind(@NonNull PreferenceViewHolder holder) {
        // Each click builds new directions for action_dspFragment_to_peqCustomFragment and passes
        // them to the fragment's navigation controller.
        ClickListener l = new ClickListener() {
            @Override
            public void onClicked(View view) {
                ActionOnlyNavDirections action =
                        new ActionOnlyNavDirections(R.id.action_dspFragment_to_peqCustomFragment);
                DspFragment.getNavController(fragment).navigate(action);
            }
        };
        // The layout must contain clickable_area_1, otherwise findViewById returns null and this
        // call throws.
        holder.findViewById(R.id.clickable_area_1)
                .setOnClickListener(l);
    }
}

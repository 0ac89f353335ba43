/*
 * Shows a preference screen for the limiter offset inside a FillWidthDialogFragment parent. After
 * the view is created, it snapshots the offset preference's value and installs a binder. The
 * binder wires the Cancel and Apply buttons in that preference's custom layout: Cancel puts the
 * snapshot back, and both buttons dismiss the parent dialog. When the fragment is destroyed, the
 * view model's current DSP settings are applied again.
 */
package com.evrarel.musicplayer.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceViewHolder;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.dialog.FillWidthDialogFragment;
import com.evrarel.musicplayer.model.DspSettings;
import com.evrarel.musicplayer.view.CustomLayoutPreference;
import com.evrarel.musicplayer.view.LimiterOffsetPreference;

import listener.ClickListener;

@Keep
public class LimiterSetupFragment extends PreferenceFragmentCompat {
    private LimiterOffsetPreference limiterOffsetDb;
    private int startOffsetDb;
    /**
     * The parent fragment must be a FillWidthDialogFragment, or the cast throws.
     */
    private void back() {
        ((FillWidthDialogFragment)getParentFragment()).dismiss();
    }
    private void setupLimiterPreferences() {
        // The snapshot is taken once, when setup runs, so Cancel reverts any number of later
        // changes to this value.
        startOffsetDb = limiterOffsetDb.getValue();
        limiterOffsetDb.binder = new CustomLayoutPreference.PreferenceBinder() {
            @Override
            public void bind(PreferenceViewHolder holder) {
                Button cancel = (Button) holder.findViewById(R.id.limiter_cancel);
                Button apply = (Button) holder.findViewById(R.id.limiter_apply);
                cancel.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        // restore the offset the preference had when the screen was opened
                        limiterOffsetDb.setValue(startOffsetDb);
                        back();
                    }
                });
                apply.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        // Apply keeps whatever value the preference already holds and only closes
                        // the dialog.
                        back();
                    }
                });
            }
        };
    }
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.limiter_setup_preference, rootKey);
    }
    @Override
    public void onDestroy() {
        // Reads the view model's current DSP settings and passes them back to applyDspSettings, so
        // the settings held at teardown are applied whichever button closed the screen.
        DspSettings settings = com.evrarel.musicplayer.util.MediaUtil.getPurchaseViewModel(getActivity()).getDspSettings().getValue();
        com.evrarel.musicplayer.util.MediaUtil.getPurchaseViewModel(getActivity()).applyDspSettings(settings);
        super.onDestroy();
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The key must match the XML resource; if it does not, findPreference gives null and the
        // setup call below dereferences it.
        limiterOffsetDb = findPreference("limiter_offset_db");
        setupLimiterPreferences();
    }
}

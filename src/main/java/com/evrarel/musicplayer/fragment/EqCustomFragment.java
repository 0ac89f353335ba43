/*
 * Shows the custom equalizer as a preference screen of seek-bar bars that are grouped into steps,
 * with one bar set for each headphone type. onViewCreated finds the step-button and category
 * preferences. loadEqSteps then swaps in the bars and binders for the current headphone type, and
 * restoreStep shows the saved step. Both calls run again whenever the view model's DspSettings
 * change. selectStep keeps only one step's bars visible and saves the step for each headphone
 * type.
 */
package com.evrarel.musicplayer.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import app.di.EqualizerSettings;
import app.spline.AppUtils;
import app.ui.EqBarViewBinder;
import app.ui.EqStepButtonsBinder;
import app.ui.SeekBarBinder;

import com.evrarel.musicplayer.MainActivity;
import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.model.DspSettings;
import com.evrarel.musicplayer.util.MediaUtil;
import com.evrarel.musicplayer.view.CustomLayoutPreference;
import com.evrarel.musicplayer.view.CustomLayoutSeekBarPreference;

import java.util.ArrayList;

public class EqCustomFragment extends EqBarPreferenceFragment {
    public static final int DEFAULT_INDEX = 0;

    public CustomLayoutPreference stepButtons;

    /**
     * Currently selected headphone type.
     */
    public int selectedHeadphoneType = -1;

    /**
     * Preference category of the custom eq.
     */
    public PreferenceCategory customCategory;

    /**
     * Last step saved by selectStep. The next requested step is compared with it to tell a
     * backward move from a forward one.
     */
    public int currentStep;

    /**
     * Rebuilt by loadEqSteps for each new headphone type. On any change it pushes the view model's
     * current DspSettings to MainActivity and returns true, so the new value is kept.
     */
    public Preference.OnPreferenceChangeListener dspChangeListener;

    public final void loadEqSteps() {
        ArrayList<CustomLayoutSeekBarPreference> stepPreferences = new ArrayList<>();
        int newSelectedHeadphoneType = AppUtils.getSelectedHeadphoneType(getContext());
        Log.d("loadEqSteps", "selectedHeadphoneType " + selectedHeadphoneType + " newSelectedHeadphoneType " + newSelectedHeadphoneType);
        // selectedHeadphoneType starts at -1, so the first call rebuilds unless the stored type is
        // also -1. The field is updated before the profile lookup, so a type with no profile keeps
        // the old barPreferences and is not retried until the type changes.
        if (selectedHeadphoneType != newSelectedHeadphoneType) {
            selectedHeadphoneType = newSelectedHeadphoneType;
            EqualizerSettings currentProfile = EqualizerSettings.forType(selectedHeadphoneType);
            if (currentProfile == null)
                return;

            // The profile's key order becomes the bar index used by selectStep and by each
            // SeekBarBinder.
            for (String key : currentProfile.keys) {
                stepPreferences.add((CustomLayoutSeekBarPreference) findPreference(key));
            }
            // Hides the previous type's bars so only the new set can appear. barPreferences is
            // null on the first build.
            if (barPreferences != null) {
                for (CustomLayoutSeekBarPreference seekBar : barPreferences) {
                    seekBar.setVisible(false);
                }
            }
            barPreferences = stepPreferences.toArray(new CustomLayoutSeekBarPreference[0]);

            Log.d("loadEqSteps", "eqStepPreferences " + barPreferences.length);

            dspChangeListener = new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Log.d("EqCustomFragment", "notifyDspUpdate useconvolver");
                    ((MainActivity) getActivity()).applyDspSettings(MediaUtil.getPurchaseViewModel(getActivity()).getDspSettings().getValue());
                    return true;
                }
            };

            EqualizerSettings initialProfileSettings = EqualizerSettings.forType(selectedHeadphoneType);
            int[] defaults = initialProfileSettings.defaultValues;
            for (int i = 0; i < barPreferences.length; i++) {
                CustomLayoutSeekBarPreference seekBar = barPreferences[i];
                seekBar.binder = new SeekBarBinder(this, seekBar, defaults, i, initialProfileSettings);
            }
            // stepButtons must already be set by onViewCreated, or this assignment throws.
            stepButtons.binder = new EqStepButtonsBinder(this);

            CustomLayoutPreference eqBar = (CustomLayoutPreference) findPreference("eq_bar");
            eqBar.binder = new EqBarViewBinder(this);
        }
    }


    /**
     * Takes effect only after loadEqSteps has set barPreferences, because selectStep returns early
     * while it is null.
     */
    public void restoreStep() {
        selectStep(AppUtils.getInt2(getContext(),"eq_step" + AppUtils.getSelectedHeadphoneType(getContext())));
    }

    /**
     * A bar with an empty title belongs to the nearest titled bar before it. A step out of range
     * passes false to every bar and is still saved.
     */
    public final void selectStep(int step) {
        if (barPreferences == null)
            return;
        // With titles [A, "", B] and currentStep 0, selectStep(1) is a forward move: bar 1 is
        // hidden, step becomes 2, then B is shown and 2 is saved. With currentStep 2 instead, bars
        // 1 and 0 are shown and 0 is saved.
        for (int i = 0; i < barPreferences.length; i++) {
            if (i == step) {
                if (!TextUtils.isEmpty(barPreferences[i].getTitle())) {
                    barPreferences[i].setVisible(true);
                    // Setting i = j skips the outer loop past the untitled run just shown, so the
                    // else branch does not hide those bars again.
                    for (int j = i + 1; barPreferences.length > j && TextUtils.isEmpty(barPreferences[j].getTitle()); i = j, j++) {
                        barPreferences[j].setVisible(true);
                    }
                } else if (step <= currentStep) {
                    barPreferences[i].setVisible(true);
                    // Walks back while the bar at step is untitled, showing each earlier bar and
                    // lowering step. Step therefore ends on the titled head of the group.
                    for (int j = step - 1; j >= 0 && TextUtils.isEmpty(barPreferences[step].getTitle()); j--, step--) {
                        barPreferences[j].setVisible(true);
                    }
                } else {
                    barPreferences[i].setVisible(false);
                    // A forward move onto an untitled bar pushes the target to the next index. The
                    // loop reaches that index next and handles it the same way.
                    step++;
                }
            } else {
                barPreferences[i].setVisible(false);
            }
        }
        AppUtils.putInt(getContext(), "eq_step" + AppUtils.getSelectedHeadphoneType(getContext()), step);
        currentStep = step;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.eq_custom_preference, rootKey);

    }


    @Override
    public void onResume() {
        Log.d("EqCustomFragment", "onResume");
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView();

        // Both lookups come before loadEqSteps, which assigns a binder to stepButtons.
        stepButtons = (CustomLayoutPreference) findPreference("eq_step_buttons");
        customCategory = (PreferenceCategory) findPreference("eq_custom_category");

        loadEqSteps();
        restoreStep();
        // loadEqSteps rebuilds only when the headphone type changed. restoreStep always reapplies
        // that type's saved step.
        MediaUtil.getPurchaseViewModel(getActivity()).getDspSettings().observe(getViewLifecycleOwner(), new androidx.lifecycle.Observer<DspSettings>() {
            @Override
            public void onChanged(DspSettings dspSettings) {
                loadEqSteps();
                restoreStep();
            }
        });
    }

}

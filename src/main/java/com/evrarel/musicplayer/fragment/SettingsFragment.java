/*
 * Settings screen built from the settings_preference XML. Once the view exists, onViewCreated
 * looks up preferences by key and attaches a separate listener object to each one, and every
 * listener is given this fragment. Five of the preferences are held in public fields and the
 * others in locals. The fragment also makes sure the player view model's expanded LiveData exists,
 * seeding it with true, before observing it with the custom impulse path observer.
 */
package com.evrarel.musicplayer.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.util.MediaUtil;
import com.evrarel.musicplayer.util.ViewUtil;
import app.media.browse.PlayerViewModel;
import androidx.lifecycle.MutableLiveData;

import app.ui.CustomImpulsePathClickListener;
import app.ui.CustomImpulsePathObserver;
import app.ui.VolumeChangeListener;
import app.ui.DspSettingsApplyListener;
import app.ui.GlobalEqNavListener;
import app.ui.SettingsChangeListener;
import app.ui.AlbumViewClickListener;
import app.ui.OssLicensesClickListener;
import app.ui.CopyrightClickListener;
import app.ui.DarkModeClickListener;
import app.ui.FolderVisibilityClickListener;
import app.ui.PasswordPreferenceListener;
import app.ui.TestToneListener;
import app.ui.DevelopModeChangeListener;

public class SettingsFragment extends PreferenceFragmentCompat {

    public static final int SETTINGS_DEFAULT = 0;
    public Preference customImpulsePathPreference;
    public Preference globalDspAppListPreference;
    public SwitchPreferenceCompat disableEqPreference;
    public SwitchPreferenceCompat increasedDynamicRangePreference;
    public SwitchPreferenceCompat developModePreference;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied at creation and to the whole activity, not only to this fragment's view.
        ViewUtil.setFullscreenUi(requireActivity());
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // rootKey selects a nested screen within the same XML; null shows the root screen.
        setPreferencesFromResource(R.xml.settings_preference, rootKey);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView listView = getListView();
        // Each reported bottom inset becomes the list's bottom padding, with left, top and right
        // padding set to 0.
        ViewUtil.applyBottomInset(listView, (insetView, inset) -> listView.setPadding(0, 0, 0, inset));
        ViewUtil.setupToolbar(this, (ViewGroup) view, true);

        // Every key looked up here must exist in settings_preference, because findPreference
        // returns null for an unknown key and each result is dereferenced without a check.
        SwitchPreferenceCompat useRoomDbSwitch = findPreference("use_room_db");
        useRoomDbSwitch.setOnPreferenceChangeListener(new SettingsChangeListener(this));

        developModePreference = findPreference("develop_mode");
        customImpulsePathPreference = findPreference("custom_impulse_path");
        increasedDynamicRangePreference = findPreference("increased_dynamic_range");
        disableEqPreference = findPreference("disable_eq");
        globalDspAppListPreference = findPreference("global_dsp_app_list");

        developModePreference.setOnPreferenceChangeListener(new DevelopModeChangeListener(this));

        customImpulsePathPreference.setOnPreferenceClickListener(new CustomImpulsePathClickListener(this));

        PlayerViewModel playerViewModel = MediaUtil.getPlayerViewModel(getActivity());
        // The LiveData is created on first use and seeded with TRUE, so the observer attached
        // below receives an initial value once the view lifecycle is active.
        if (playerViewModel.expanded == null) {
            playerViewModel.expanded = new MutableLiveData<>();
            playerViewModel.expanded.setValue(Boolean.TRUE);
        }
        // Observing with the view lifecycle owner stops delivery when the view is destroyed, so a
        // recreated view does not pile up observers.
        playerViewModel.expanded.observe(getViewLifecycleOwner(), new CustomImpulsePathObserver(this));

        increasedDynamicRangePreference.setOnPreferenceChangeListener(new VolumeChangeListener(this));

        disableEqPreference.setOnPreferenceChangeListener(new DspSettingsApplyListener(this));

        globalDspAppListPreference.setOnPreferenceClickListener(new GlobalEqNavListener(this));

        Preference sineWaveGeneratorPreference = findPreference("sine_wave_generator");
        sineWaveGeneratorPreference.setOnPreferenceClickListener(new TestToneListener(this));

        SwitchPreferenceCompat useTestTrackPreference = findPreference("use_test_track");
        // Unlike the other listeners, which get only the fragment, this one also receives the
        // switch itself.
        useTestTrackPreference.setOnPreferenceClickListener(new PasswordPreferenceListener(this, useTestTrackPreference));

        Preference hiddenFoldersPreference = findPreference("hidden_folders");
        hiddenFoldersPreference.setOnPreferenceClickListener(new FolderVisibilityClickListener(this));

        Preference darkModePreference = findPreference("dark_mode");
        darkModePreference.setOnPreferenceClickListener(new DarkModeClickListener(this));

        Preference ossLicensesPreference = findPreference("copyright");
        ossLicensesPreference.setOnPreferenceClickListener(new OssLicensesClickListener(this));

        Preference copyrightPreference = findPreference("copyright2");
        copyrightPreference.setOnPreferenceClickListener(new CopyrightClickListener(this));

        Preference albumTwoColumns = findPreference("album_two_columns");
        albumTwoColumns.setOnPreferenceClickListener(new AlbumViewClickListener(this));
    }
}

/*
 * On a settings preference click, shows a single-choice dark-mode dialog whose checked row comes
 * from DarkMode.getDarkModeIndex. It stores the chosen row under "dark_mode" and then calls
 * DarkMode.apply.
 */
package app.ui;

import android.app.AlertDialog;

import androidx.preference.Preference;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.SettingsFragment;

import app.spline.AppUtils;
import theme.DarkMode;

public class DarkModeClickListener implements Preference.OnPreferenceClickListener {

    public final SettingsFragment fragment;

    public DarkModeClickListener(SettingsFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
        builder.setTitle(R.string.dark_mode);
        builder.setSingleChoiceItems(R.array.dark_mode_type,
                DarkMode.getDarkModeIndex(fragment.getContext()), (dialog, which) -> {
                    // The row index is stored before DarkMode.apply runs, so the stored value
                    // already holds the new choice when apply is called.
                    AppUtils.putInt(fragment.getContext(), "dark_mode", which);
                    dialog.dismiss();
                    DarkMode.apply(fragment.getContext());
                }
        );
        AlertDialog alert = builder.create();
        alert.show();
        return true;
    }
}

/*
 * On a settings preference click, shows a full-width dialog fragment built from the
 * choose_folder_visibility layout. The dialog goes on the parent fragment manager under the tag
 * "chooseFolderVisibility", by which the manager can find it again.
 */
package app.ui;

import androidx.preference.Preference;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.SettingsFragment;
import com.evrarel.musicplayer.fragment.dialog.FillWidthDialogFragment;

public class FolderVisibilityClickListener implements Preference.OnPreferenceClickListener {

    public final SettingsFragment fragment;

    public FolderVisibilityClickListener(SettingsFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        new FillWidthDialogFragment(R.layout.choose_folder_visibility, false)
                .show(fragment.getParentFragmentManager(),
                        "chooseFolderVisibility");

        return true;
    }
}

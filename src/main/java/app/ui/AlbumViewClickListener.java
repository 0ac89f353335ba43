/*
 * Shows a single-choice dialog for the album layout when a settings preference is clicked. The
 * choice is written both to stored app preferences under "album_two_columns" and to the purchase
 * view model's live value, so the stored setting and the live value observers see agree.
 */
package app.ui;

import android.app.AlertDialog;

import androidx.preference.Preference;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.SettingsFragment;
import com.evrarel.musicplayer.util.MediaUtil;

import androidx.lifecycle.MutableLiveData;
import app.spline.AppUtils;

public class AlbumViewClickListener implements Preference.OnPreferenceClickListener {

    public final SettingsFragment fragment;

    public AlbumViewClickListener(SettingsFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        var builder = new AlertDialog.Builder(fragment.getContext());
        builder.setTitle(R.string.change_album_view);
        var viewModel = MediaUtil.getPurchaseViewModel(fragment.requireActivity());
        // The checked row comes from the current live value: true checks row 1 and false checks
        // row 0, matching the which == 1 test below.
        builder.setSingleChoiceItems(R.array.album_view_type,
                ((Boolean) viewModel.getAlbumTwoColumns().getValue())? 1:0,
                (dialog, which) -> {
                    boolean twoColumns = which == 1;
                    // Creates the live value when it is absent, so the setValue call below has a
                    // target.
                    if (viewModel.albumTwoColumns == null) {
                        (viewModel.albumTwoColumns = new MutableLiveData<>()).setValue(Boolean.FALSE);
                    }
                    AppUtils.putBoolean(viewModel.appContext, "album_two_columns", twoColumns);
                    viewModel.albumTwoColumns.setValue(twoColumns);
                    dialog.dismiss();
                }
        );
        var alert = builder.create();
        alert.show();

        return true;
    }
}

/*
 * Asks for confirmation before a preset is deleted. The deletion itself belongs to the
 * DeletePresetClickListener on the dialog's OK button.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.DeletePresetClickListener;
import com.evrarel.musicplayer.fragment.PeqCustomFragment;
import com.evrarel.musicplayer.util.ViewUtil;

import java.util.Objects;

public final class DeleteClickListener implements View.OnClickListener {
    public final PeqCustomFragment.PeqSaveLoadDialogFragment.PresetAdapter holder;
    public final int position;

    @Override
    public final void onClick(View view) {
        // A null holder throws NullPointerException here, before any dialog is built.
        Objects.requireNonNull(holder);

        // Cancel has a null listener, so it only closes the dialog. OK receives the position given
        // at construction.
        ViewUtil.showDialog(new AlertDialog.Builder(holder.dialogFragment.getContext())
                .setMessage(R.string.delete_warning)
                .setPositiveButton(android.R.string.ok, new DeletePresetClickListener(holder, position))
                .setNegativeButton(android.R.string.cancel, null));
    }

    public DeleteClickListener(PeqCustomFragment.PeqSaveLoadDialogFragment.PresetAdapter holder, int position) {
        this.holder = holder;
        this.position = position;
    }
}

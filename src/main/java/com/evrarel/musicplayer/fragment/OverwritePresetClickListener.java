package com.evrarel.musicplayer.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.model.PeqPreset;
import com.evrarel.musicplayer.util.ViewUtil;

/**
 * Asks the user whether he wants to overwrite the selected Preset with the current parameter values.
 */
public class OverwritePresetClickListener extends listener.ClickListener {
	public final PeqCustomFragment.PeqSaveLoadDialogFragment.PresetAdapter adapter;
	public final int presetIndex;

	public OverwritePresetClickListener(final PeqCustomFragment.PeqSaveLoadDialogFragment.PresetAdapter adapter, final int presetIndex) {
		this.adapter = adapter;
		this.presetIndex = presetIndex;
	}

	@Override
	public void onClicked(final View view) {
		// The preset is overwritten only after OK. Cancel closes the dialog without changing
		// anything.
		ViewUtil.showDialog(new AlertDialog.Builder(adapter.dialogFragment.getContext())
				.setMessage(R.string.overwrite_warning)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int whichButton) {
						// Same index shift as deletion: presetIndex 3 overwrites preset 2.
						// The dialog is dismissed only after the overwrite call.
						PeqPreset.overwritePreset(adapter.dialogFragment.getContext(), presetIndex - 1);
						adapter.dialogFragment.dismiss();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
		);
	}
}

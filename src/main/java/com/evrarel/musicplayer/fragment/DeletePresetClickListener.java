/*
 * Dialog button handler that deletes one preset and then refreshes the preset adapter; the button
 * value it receives is ignored.
 */
package com.evrarel.musicplayer.fragment;

import android.content.DialogInterface;

import com.evrarel.musicplayer.model.PeqPreset;

/**
 * Deletes a preset from the presets list.
 */
public class DeletePresetClickListener implements DialogInterface.OnClickListener {
	public final PeqCustomFragment.PeqSaveLoadDialogFragment.PresetAdapter adapter;
	public final int presetIndex;

	public DeletePresetClickListener(final PeqCustomFragment.PeqSaveLoadDialogFragment.PresetAdapter adapter, final int presetIndex) {
		this.adapter = adapter;
		this.presetIndex = presetIndex;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// presetIndex is one above the preset index used here, so presetIndex 3 deletes preset 2.
		PeqPreset.deletePreset(adapter.dialogFragment.getContext(), presetIndex - 1);

		adapter.notifyDataSetChanged();
	}
}

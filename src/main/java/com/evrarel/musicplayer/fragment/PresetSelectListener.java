/*
 * The preset is found by presetIndex - 1 and the PeqManager instance is reached through the
 * dialog's context.
 */
package com.evrarel.musicplayer.fragment;

import android.view.View;

import com.evrarel.musicplayer.model.PeqParameter;
import com.evrarel.musicplayer.model.PeqPreset;

import listener.ClickListener;

/**
 * Loads the chosen preset into the shared PEQ manager, saves it, then refreshes the parent list
 * and dismisses the dialog.
 */
public class PresetSelectListener extends ClickListener
{
	public final PeqCustomFragment.PeqSaveLoadDialogFragment.PresetAdapter adapter;
	public final int presetIndex;

	public PresetSelectListener(
			PeqCustomFragment.PeqSaveLoadDialogFragment.PresetAdapter adapter,
			int presetIndex)
	{
		this.adapter = adapter;
		this.presetIndex = presetIndex;
	}

	@Override
	public void onClicked(View view)
	{
		PeqParameter.PeqManager manager = PeqParameter.PeqManager.getInstance(adapter.dialogFragment.getContext());
		// presetIndex is treated as one-based: row 1 loads preset 0, and presetIndex 0 would ask
		// for index -1.
		manager.parameters = PeqPreset.getPeqParameters(adapter.dialogFragment.getContext(), presetIndex - 1);
		manager.savePeqParameters();
		// An empty preset leaves no active parameter at all rather than one left over from the
		// previous set; otherwise the first parameter becomes active.
		if (manager.getParameterCount() > 0) {
			manager.setActiveParameter(manager.getParameter(0));
		} else {
			manager.setActiveParameter(null);
		}
		// The parent list is refreshed before dismiss(), so it already reflects the new parameters
		// when the dialog closes.
		adapter.dialogFragment.parentAdapter.notifyDataSetChanged();
		adapter.dialogFragment.dismiss();
	}
}

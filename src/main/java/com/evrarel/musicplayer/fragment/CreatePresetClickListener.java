package com.evrarel.musicplayer.fragment;

import android.view.View;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.model.PeqPreset;
import com.evrarel.musicplayer.util.ViewUtil;

/**
 * Asks for a name and adds a new preset under that name.
 */
public class CreatePresetClickListener extends listener.ClickListener {
	public final PeqCustomFragment.PeqSaveLoadDialogFragment.PresetAdapter adapter;

	public CreatePresetClickListener(final PeqCustomFragment.PeqSaveLoadDialogFragment.PresetAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClicked(final View v) {
		// On confirm, the entered text is passed to addPeqPreset unchecked and notifyDataSetChanged() runs on the
		// adapter. The other callback does nothing.
		ViewUtil.InputDialogFragment.InputCallback inputCallback = new ViewUtil.InputDialogFragment.InputCallback() {

			@Override
			public void onInput(final String input) {

				PeqPreset.addPeqPreset(adapter.dialogFragment.getContext(), input);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onCancel() {
			}
		};

		// The dialog is shown through the child fragment manager under the tag "newPreset".
		new ViewUtil.InputDialogFragment(
				adapter.dialogFragment.getContext(),
				adapter.dialogFragment.getString(R.string.create_new_preset),
				adapter.dialogFragment.getString(R.string.preset),
				inputCallback
		).show( adapter.dialogFragment.getChildFragmentManager(), "newPreset");
	}
}

package app.ui;

import android.view.View;

import com.evrarel.musicplayer.fragment.EditBarFragment;

import listener.ClickListener;

public class EditBarClickListener extends ClickListener {
	public final EditBarFragment fragment;
	
	public EditBarClickListener(EditBarFragment f) {fragment = f;}
	
	/**
	 * Every click goes to playingController.handleOnBackPressed(); the clicked view is ignored.
	 */
	@Override
	public void onClicked(View view) {fragment.playingController.handleOnBackPressed();}
}

package app.ui;

import android.view.View;

import com.evrarel.musicplayer.fragment.EditBarFragment;

import app.listener.ClickListener;

public class EditBarClickListener extends ClickListener {
	public final EditBarFragment fragment;
	
	public EditBarClickListener(EditBarFragment f) {fragment = f;}
	
	/**
	 * Every click goes to playingController.d(); the clicked view is ignored.
	 */
	@Override
	public void handleClick(View p1) {fragment.playingController.d();}
}

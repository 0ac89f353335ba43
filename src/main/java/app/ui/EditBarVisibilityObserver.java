/*
 * Switches EditBarFragment between its normal and edit layouts from a Boolean: true hides the
 * title bar and tabs, stops pager swiping, shows the editor bar with its own menu and title, and
 * registers playingController for back presses; false restores the views and removes that
 * callback.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.evrarel.musicplayer.fragment.EditBarFragment;

import androidx.lifecycle.Observer;

public class EditBarVisibilityObserver implements Observer<Boolean> {
	
	public final int titleRes;
	public final EditBarFragment fragment;
	public final int menuRes;
	public final Toolbar.OnMenuItemClickListener menuListener;
	
	
	public EditBarVisibilityObserver(EditBarFragment fragment, int menuRes, Toolbar.OnMenuItemClickListener menuListener, int titleRes) {
		this.fragment = fragment;
		this.menuRes = menuRes;
		this.menuListener = menuListener;
		this.titleRes = titleRes;
	}
	
	@Override
	public void onChanged(Boolean value) {
		
		fragment.pager.setUserInputEnabled(!value);
		fragment.titleBar.setVisibility(value ?
										View.GONE : View.VISIBLE);
		fragment.tabLayout.setVisibility(value ?
										View.GONE : View.VISIBLE);
		fragment.editorBar.setVisibility(value ?
										 View.VISIBLE : View.GONE);
		if(value) {
			// The menu is cleared first because inflateMenu adds to whatever items the menu
			// already holds, so repeated true values would stack duplicates.
			fragment.editorBar.getMenu().clear();
			fragment.editorBar.inflateMenu(menuRes);
			fragment.editorBar.setOnMenuItemClickListener(menuListener);
			fragment.requireActivity().getOnBackPressedDispatcher().addCallback(fragment.getViewLifecycleOwner(), fragment.playingController);
		}
		else fragment.playingController.remove();
		// A titleRes of 0 clears the title instead of being looked up as a resource.
		if(titleRes == 0) fragment.editorBar.setTitle((CharSequence) null);
		else fragment.editorBar.setTitle(titleRes);
	}
	
}

/*
 * Insets listener that sets the view's layout height to the size it receives; the adapter given to
 * the constructor is not kept.
 */
package com.evrarel.musicplayer.fragment;

import android.view.View;

import com.evrarel.musicplayer.util.ViewUtil;

public class ViewHeightSetter implements ViewUtil.InsetsListener
{
	public ViewHeightSetter(PlayQueueFragment.PlayQueueAdapter context) {}

	@Override
	public void applyInset(View view, int size)
	{
		view.getLayoutParams().height = size;
	}
}

/*
 * When run, notifies the given ParameterAdapter that the single item at the stored position
 * changed, passing a null payload.
 */
package com.evrarel.musicplayer.fragment;

public class AdapterItemUpdateRunnable implements Runnable {
	public final PeqCustomFragment.ParameterAdapter adapter;
	public final int position;

	public AdapterItemUpdateRunnable(final PeqCustomFragment.ParameterAdapter adapter, final int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void run() {
		adapter.notifyItemRangeChanged(position, 1, null);
	}
}

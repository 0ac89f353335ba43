package com.evrarel.musicplayer.fragment;

import android.util.Log;

import com.evrarel.musicplayer.model.PlayQueue;

/**
 * Applies a new play queue to the queue fragment's adapter.
 */
public class PlayQueueObserver implements androidx.lifecycle.Observer
{
	public final PlayQueueFragment queueFragment;

	public PlayQueueObserver(PlayQueueFragment queueFragment)
	{
		this.queueFragment = queueFragment;
	}

	@Override
	public void onChanged(Object o)
	{
		PlayQueue newQueue = (PlayQueue)o;
		Log.d("playqueue", "onChanged");
		// The reference is always replaced, so the adapter holds the newest queue even when
		// playingLayout.isEnabled() is false and no refresh happens.
		queueFragment.queueAdapter.queue = newQueue;
		if (queueFragment.playingLayout.isEnabled()) {
			queueFragment.queueAdapter.notifyDataSetChanged();
		}
		if (queueFragment.playingLayout.isEnabled()) {
			queueFragment.scrollToPlayingItem();
		}
	}
}

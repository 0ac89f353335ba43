/*
 * Handles a tap on a queue row's add-to-playlist control by storing the row's media item in the
 * activity's player view model and then opening a PlayQueueDialogFragment tagged "addToPlaylist".
 */
package com.evrarel.musicplayer.fragment;

import android.support.v4.media.MediaBrowserCompat;
import android.view.View;

import com.evrarel.musicplayer.fragment.dialog.PlayQueueDialogFragment;
import com.evrarel.musicplayer.util.MediaUtil;

import listener.ClickListener;

public class AddToPlaylistClickListener extends ClickListener
{
	public final PlayQueueFragment.PlayQueueAdapter holder;
	public final MediaBrowserCompat.MediaItem mediaItem;

	public AddToPlaylistClickListener(PlayQueueFragment.PlayQueueAdapter holder, MediaBrowserCompat.MediaItem mediaItem)
	{
		this.holder = holder;
		this.mediaItem = mediaItem;
	}

	@Override
	public void onClicked(View view)
	{
		// The item is stored before the dialog is created, so currentMediaItem already holds it
		// when show() is called.
		MediaUtil.getPlayerViewModel(holder.queueFragment.getActivity()).currentMediaItem = mediaItem;
		new PlayQueueDialogFragment().show(holder.queueFragment.getActivity().getSupportFragmentManager(), "addToPlaylist");
	}
}

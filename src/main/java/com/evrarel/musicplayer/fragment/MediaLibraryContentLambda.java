/*
 * Three-argument callback that receives a navigation entry, a composer and an int it does not
 * keep. After passing the entry to qc.t_2.l, it calls ComposeTestFragment.showMediaPage with the
 * captured fragment, padding, spacing, items and a combined flag value. NavHostBuilderLambda
 * registers it for the "medialibrary" route.
 */
package com.evrarel.musicplayer.fragment;

import android.support.v4.media.MediaBrowserCompat;

import java.util.List;

public final class MediaLibraryContentLambda extends fg.k_2 implements eg.q_2
{
	public final ComposeTestFragment composeFragment;
	public final y.x_2 contentPadding;
	public final float spacing;
	public final List<MediaBrowserCompat.MediaItem> mediaItems;
	public final int changedFlags;
	public final int extraFlags;

	public MediaLibraryContentLambda(ComposeTestFragment composeFragment,
			y.x_2 contentPadding, float spacing,
			List<? extends MediaBrowserCompat.MediaItem> mediaItems, int changedFlags, int extraFlags)
	{
		super(3);
		this.composeFragment = composeFragment;
		this.contentPadding = contentPadding;
		this.spacing = spacing;
		// A cast makes no copy, so later changes to the caller's list are seen here.
		this.mediaItems = (List<MediaBrowserCompat.MediaItem>)mediaItems;
		this.changedFlags = changedFlags;
		this.extraFlags = extraFlags;
	}

	@Override
	public Object z(Object obj, Object obj2, Object obj3)
	{
		y3.f_2 entry = (y3.f_2)obj;
		i0.g_2 composer = (i0.g_2)obj2;
		((Number)obj3).intValue();
		qc.t_2.l(entry, "it");
		// Combines changedFlags & 14, a fixed 512 and (extraFlags << 6) & 7168; e.g. changedFlags
		// 3 and extraFlags 16 give 2 | 512 | 1024 = 1538.
		ComposeTestFragment.showMediaPage(composeFragment, contentPadding, spacing, mediaItems, composer, (changedFlags & 14) | 512 | extraFlags << 6 & 7168);
		return uf.m_2.a;
	}
}

/*
 * Two-argument composable callback that hosts the navigation graph. When it renders, it calls
 * androidx.navigation.compose.a_2.a with the captured navController, the start route
 * "medialibrary" and a NavHostBuilderLambda that carries the fragment, padding, spacing, items and
 * flags. Otherwise it calls composer.e().
 */
package com.evrarel.musicplayer.fragment;

import android.support.v4.media.MediaBrowserCompat;

import java.util.List;

public final class NavHostComposable extends fg.k_2 implements eg.p_2
{
	public final y3.t_2 navController;
	public final ComposeTestFragment composeFragment;
	public final y.x_2 contentPadding;
	public final float spacing;
	public final List<MediaBrowserCompat.MediaItem> mediaItems;
	public final int changedFlags;
	public final int extraFlags;

	public NavHostComposable(y3.t_2 navController,
			ComposeTestFragment composeFragment, y.x_2 contentPadding,
			float spacing, List<? extends MediaBrowserCompat.MediaItem> mediaItems, int changedFlags, int extraFlags)
	{
		super(2);
		this.navController = navController;
		this.composeFragment = composeFragment;
		this.contentPadding = contentPadding;
		this.spacing = spacing;
		this.mediaItems = (List<MediaBrowserCompat.MediaItem>)mediaItems;
		this.changedFlags = changedFlags;
		this.extraFlags = extraFlags;
	}

	@Override
	public Object A(Object obj, Object obj2)
	{
		boolean render;
		i0.g_2 composer = (i0.g_2)obj;
		// This is the same test the other content callbacks use; e.g. a flag value of 10 gives 10
		// & 11 = 10, which is not 2, so it always renders.
		if (((((Number)obj2).intValue() & 11) ^ 2) == 0 && composer.A()) {
			render = false;
		} else {
			render = true;
		}
		if (render) {
			androidx.navigation.compose.a_2.a(navController, "medialibrary", null, null,
					new NavHostBuilderLambda(composeFragment, contentPadding, spacing, mediaItems, changedFlags, extraFlags),
					composer, 56, 12);
		} else {
			composer.e();
		}
		return uf.m_2.a;
	}
}

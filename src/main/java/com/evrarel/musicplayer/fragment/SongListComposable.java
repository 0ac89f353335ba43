/*
 * Two-argument composable callback that reads the data view model's song LiveData and holds its
 * latest value in a remembered state slot. It shows the list through showMediaList once that value
 * is non-null. The four composer.f calls have four composer.E calls matching them in this order.
 * When the skip test passes, it only calls composer.e().
 */
package com.evrarel.musicplayer.fragment;

import android.support.v4.media.MediaBrowserCompat;

import androidx.lifecycle.LiveData;

import i0.h2_2;

import java.util.List;

import com.evrarel.musicplayer.util.MediaUtil;

public final class SongListComposable extends fg.k_2 implements eg.p_2
{
	public final ComposeTestFragment composeFragment;

	public SongListComposable(
			ComposeTestFragment composeFragment)
	{
		super(2);
		this.composeFragment = composeFragment;
	}

	@Override
	public Object A(Object obj, Object obj2)
	{
		boolean render;
		i0.g_2 composer = (i0.g_2)obj;
		if (((((Number)obj2).intValue() & 11) ^ 2) == 0 && composer.A()) {
			render = false;
		} else {
			render = true;
		}
		if (render) {
			LiveData<List<MediaBrowserCompat.MediaItem>> songs = MediaUtil.getDataViewModel(composeFragment.getActivity()).getSongs();
			qc.t_2.k(songs, "getDataViewModel(activity).songs");
			// Observe the song list as remembered compose state
			qc.t_2.l(songs, "<this>");
			composer.f(-2027639486);
			Object marker = i0.s_2.a;
			o3.i_2 lifecycleOwner = composer.I(l1.q_2.c_4);
			composer.f(-3687241);
			Object remembered = composer.g();
			int compoundKey = i0.g_2.a_5;
			Object empty = i0.g_2.a_2.b;
			// A new h2_2.d state is created and handed to composer.x only when composer.g()
			// returns the empty marker.
			if (remembered == empty) {
				remembered = h2_2.d(null, null, 2);
				composer.x(remembered);
			}
			composer.E();
			i0.x0_2 valueState = (i0.x0_2)remembered;
			q0.c_2 effect = new q0.c_2(songs, lifecycleOwner, valueState);
			qc.t_2.l(effect, "effect");
			composer.f(592132916);
			composer.f(-3686552);
			// The single | operator makes both composer.L calls run every time; the effect is
			// stored again when either reports true or the slot is empty.
			boolean changed = composer.L(songs) | composer.L(lifecycleOwner);
			Object cached = composer.g();
			if (changed || cached == empty) {
				composer.x(new i0.f0_2(effect));
			}
			composer.E();
			composer.E();
			composer.E();
			List value = (List)valueState.getValue();
			// A null value skips showMediaList, so no list is drawn on that pass.
			if (value != null) {
				composeFragment.showMediaList(value, composer, 8);
			}
		} else {
			composer.e();
		}
		return uf.m_2.a;
	}
}

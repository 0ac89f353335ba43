/*
 * Two-argument callback that takes a composer and an int flag value, then either renders a
 * SongListComposable bound to the fragment through t7.n_2.a or calls composer.e(); it returns
 * uf.m_2.a.
 */
package com.evrarel.musicplayer.fragment;

public final class ComposeContentLambda extends fg.k_2 implements eg.p_2
{
	public final ComposeTestFragment composeFragment;

	public ComposeContentLambda(ComposeTestFragment composeFragment)
	{
		super(2);
		this.composeFragment = composeFragment;
	}

	@Override
	public Object A(Object obj, Object obj2)
	{
		boolean render;
		i0.g_2 composer = (i0.g_2)obj;
		// Rendering is skipped only when (flags & 11) equals 2 and composer.A() returns true; e.g.
		// 6 & 11 = 2 passes the first test, while 3 & 11 = 3 always renders.
		if (((((Number)obj2).intValue() & 11) ^ 2) == 0 && composer.A()) {
			render = false;
		} else {
			render = true;
		}
		if (render) {
			t7.n_2.a(false, false, (eg.p_2)g.a_2.o(composer, -819893681, true,
					new SongListComposable(composeFragment)
			), composer, 384, 3);
		} else {
			composer.e();
		}
		return uf.m_2.a;
	}
}

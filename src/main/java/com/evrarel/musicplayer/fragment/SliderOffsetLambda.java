/*
 * Offset callback that reads sliderValue's value through its e field as a float and returns a
 * c2.g_2 built from c2.a_2.b(0, hg.b_2.c of that value).
 */
package com.evrarel.musicplayer.fragment;

import e0.m5_2;

public final class SliderOffsetLambda extends fg.k_2 implements eg.l_2
{
	public final m5_2<Integer> sliderValue;

	public SliderOffsetLambda(
			m5_2<Integer> sliderValue)
	{
		super(1);
		this.sliderValue = sliderValue;
	}

	@Override
	public Object G(Object obj)
	{
		c2.c_2 receiver = (c2.c_2)obj;
		qc.t_2.l(receiver, "$this$offset");
		long offset = c2.a_2.b(0, hg.b_2.c(((Number)this.sliderValue.e.getValue()).floatValue()));
		return new c2.g_2(offset);
	}
}

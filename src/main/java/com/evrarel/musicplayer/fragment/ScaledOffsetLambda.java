/*
 * Offset callback that multiplies scaleState's value by factorState's value, divides the product
 * by widthState's value and passes it through hg.b_2.c. The result is paired with 0 by c2.a_2.b
 * inside a new c2.g_2; e.g. 50 × 2 / 20 gives 5.0.
 */
package com.evrarel.musicplayer.fragment;

import e0.m5_2;

import i0.j2_2;

public final class ScaledOffsetLambda extends fg.k_2 implements eg.l_2
{
	public final m5_2<Integer> scaleState;
	public final i0.x0_2<Float> factorState;
	public final i0.x0_2<Float> widthState;

	public ScaledOffsetLambda(m5_2<Integer> scaleState,
			i0.x0_2<Float> factorState, i0.x0_2<Float> widthState)
	{
		super(1);
		this.scaleState = scaleState;
		this.factorState = factorState;
		this.widthState = widthState;
	}

	@Override
	public Object G(Object obj)
	{
		c2.c_2 receiver = (c2.c_2)obj;
		qc.t_2.l(receiver, "$this$offset");
		float floatValue = ((Number)scaleState.e.getValue()).floatValue()
				* ((Number)factorState.getValue()).floatValue();
		j2_2 state = widthState;
		int initialOffset = ComposeTestFragment.INITIAL_OFFSET;
		// A widthState value of 0 makes the float division yield Infinity, or NaN when the product
		// is also 0.
		return new c2.g_2(c2.a_2.b(0, hg.b_2.c(floatValue / ((Number)state.getValue()).floatValue())));
	}
}

/*
 * Options passed with the route "dsp" by DspRouteLambda: calls a on the builder with a value from
 * y3.q_2.M(navigator.i()) and PopUpToInclusiveLambda2, then sets its b and c to true.
 */
package com.evrarel.musicplayer.fragment;

public final class DspNavOptions extends fg.k_2 implements eg.l_2<y3.w_2, uf.m_2> {
    public final y3.t_2 navigator;

    public DspNavOptions(y3.t_2 navigator) {
        super(1);
        this.navigator = navigator;
    }

    @Override
    public uf.m_2 G(y3.w_2 navOptions) {
        y3.w_2 builder = navOptions;
        qc.t_2.l(builder, "$this$navigate");
        {
            builder.a(y3.q_2.M(this.navigator.i()).t,
                    PopUpToInclusiveLambda2.INSTANCE);
            builder.b = true;
            builder.c = true;
            return uf.m_2.a;
        }
    }
}

/*
 * One-argument callback that DspNavOptions passes to builder.a; it sets field a of the y3.f0_2 it
 * receives to true and returns uf.m_2.a.
 */
package com.evrarel.musicplayer.fragment;

public final class PopUpToInclusiveLambda2 extends fg.k_2 implements eg.l_2<y3.f0_2, uf.m_2> {
    public static final PopUpToInclusiveLambda2 INSTANCE = new PopUpToInclusiveLambda2();

    public PopUpToInclusiveLambda2() {
        super(1);
    }

    @Override
    public uf.m_2 G(y3.f0_2 popUpOptions) {
        y3.f0_2 builder = popUpOptions;
        qc.t_2.l(builder, "$this$popUpTo");
        builder.a = true;
        return uf.m_2.a;
    }
}

/*
 * Zero-argument callback that calls navigator.l with the route "dsp" and a DspNavOptions on the
 * same navigator.
 */
package com.evrarel.musicplayer.fragment;

public final class DspRouteLambda extends fg.k_2 implements eg.a_2<uf.m_2> {
    public final y3.t_2 navigator;

    public DspRouteLambda(y3.t_2 navigator) {
        super(0);
        this.navigator = navigator;
    }

    @Override
    public uf.m_2 l() {
        this.navigator.l("dsp", new DspNavOptions(this.navigator));
        return uf.m_2.a;
    }
}

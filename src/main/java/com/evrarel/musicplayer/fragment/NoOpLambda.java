/*
 * Zero-argument callback that does nothing and returns uf.m_2.a; INSTANCE is a shared instance.
 */
package com.evrarel.musicplayer.fragment;

public final class NoOpLambda extends fg.k_2 implements eg.a_2<uf.m_2> {
    public static final NoOpLambda INSTANCE = new NoOpLambda();

    public NoOpLambda() {
        super(0);
    }

    @Override
    public uf.m_2 l() {
        return uf.m_2.a;
    }
}

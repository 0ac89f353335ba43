/*
 * Holds a fragment, modifier, elevation and flags fixed at construction. When invoked, it forwards
 * them with the composer to ComposeTestFragment.showDspText.
 */
package app.ui;

import com.evrarel.musicplayer.fragment.ComposeTestFragment;

public final class ComposeTestContent
extends fg.k_2
implements eg.p_2 {
    public final y.x_2
    modifier;
    public final float
    elevation;
    public final int flags;
    public final ComposeTestFragment
    fragment;

    public ComposeTestContent(ComposeTestFragment composeTestFragment, y.x_2 modifier, float elevation, int flags) {
        super(2);
        this.fragment = composeTestFragment;
        this.modifier = modifier;
        this.elevation = elevation;
        this.flags = flags;
    }

    @Override
    public Object A(Object composerArg, Object changedArg) {
        // changedArg is unboxed on the next line but its value is dropped, so nothing can skip the
        // forward. A non-Number argument still throws ClassCastException there.
        i0.g_2 composer = (i0.g_2) composerArg;
        ((Number) changedArg).intValue();
        // Bit 0 is forced on: flags 0 become 1, and flags 6 become 7.
        ComposeTestFragment.showDspText(this.fragment, this.modifier, this.elevation, composer, this.flags | 1);
        return uf.m_2.a;
    }
}

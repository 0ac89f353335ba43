/*
 * Three-argument callback that receives a navigation entry, a composer and an int it does not
 * keep. It passes the entry to qc.t_2.l under the name "it", then calls
 * ComposeTestFragment.showDspText with the captured padding and spacing and a flag value combined
 * from the two captured ints.
 */
package com.evrarel.musicplayer.fragment;

public final class DspScreenLambda extends fg.k_2 implements eg.q_2 {
        public final ComposeTestFragment composeFragment;
        public final y.x_2 contentPadding;
        public final float spacing;
        public final int flags;
        public final int extraFlags;

        public DspScreenLambda(ComposeTestFragment composeFragment, y.x_2 contentPadding,
                               float spacing, int flags, int extraFlags) {
            super(3);
            this.composeFragment = composeFragment;
            this.contentPadding = contentPadding;
            this.spacing = spacing;
            this.flags = flags;
            this.extraFlags = extraFlags;
        }

        @Override
        public Object z(Object obj, Object obj2, Object obj3) {
            y3.f_2 entry = (y3.f_2)obj;
            i0.g_2 composer = (i0.g_2)obj2;
            ((Number)obj3).intValue();
            qc.t_2.l(entry, "it");
            ComposeTestFragment.showDspText(composeFragment, contentPadding, spacing, composer,
                    (flags & 14) | extraFlags << 3 & 896);
            return uf.m_2.a;
        }
    }

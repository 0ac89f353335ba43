/*
 * Layout callback that stores in widthState the float of c2.h_2.b applied to the size of
 * coordinates.J(), or 0 when J() returns null.
 */
package com.evrarel.musicplayer.fragment;

public final class SizeTrackingLambda extends fg.k_2 implements eg.l_2 {
        public final i0.x0_2<Float> widthState;

        public SizeTrackingLambda(i0.x0_2<Float> widthState) {
            super(1);
            this.widthState = widthState;
        }

        @Override
        public Object G(Object obj) {
            j1.h_2 coordinates = (j1.h_2)obj;
            qc.t_2.l(coordinates, "coordinates");
            i0.x0_2<Float> target = this.widthState;
            j1.h_2 parent = coordinates.J();
            target.setValue(Float.valueOf(parent == null ? 0.0f : (float)c2.h_2.b(parent.d())));
            return uf.m_2.a;
        }
    }

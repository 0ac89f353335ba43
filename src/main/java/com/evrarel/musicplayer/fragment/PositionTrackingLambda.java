/*
 * One-argument layout callback that receives layout coordinates. Only while widthFractionState's
 * value is 0, it stores the element's x position relative to its parent in widthState and c2.h_2.b
 * of the element size in sizeState. Once that value is non-zero, calls change nothing.
 */
package com.evrarel.musicplayer.fragment;

import e0.m5_2;

public final class PositionTrackingLambda extends fg.k_2 implements eg.l_2 {
        public final m5_2<Integer> widthFractionState;
        public final i0.x0_2<Float> widthState;
        public final i0.x0_2<Integer> sizeState;

        public PositionTrackingLambda(m5_2<Integer> widthFractionState,
                                      i0.x0_2<Float> widthState,
                                      i0.x0_2<Integer> sizeState) {
            super(1);
            this.widthFractionState = widthFractionState;
            this.widthState = widthState;
            this.sizeState = sizeState;
        }

        @Override
        public Object G(Object obj) {
            j1.h_2 coordinates = (j1.h_2)obj;
            qc.t_2.l(coordinates, "coordinates");
            // The comparison is exact: e.g. a value of 0 records the position, and a value of 1
            // leaves both states untouched.
            if (((Number)this.widthFractionState.e.getValue()).floatValue() == 0.0f) {
                i0.x0_2<Float> target = this.widthState;
                qc.t_2.l(coordinates, "<this>");
                j1.h_2 parent = coordinates.v();
                // With no parent, the constant y0.c_2.c is used as is instead of calling parent.r.
                long position = parent == null ? y0.c_2.c : parent.r(coordinates, y0.c_2.c);
                float positionX = y0.c_2.d(position);
                int initialOffset = ComposeTestFragment.INITIAL_OFFSET;
                target.setValue(positionX);
                this.sizeState.setValue(c2.h_2.b(coordinates.d()));
            }
            return uf.m_2.a;
        }
    }

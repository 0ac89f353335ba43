/*
 * Two-argument callback exposed as a static INSTANCE that unboxes both arguments, keeps neither
 * and returns a new h3_2 built from 0.1f; a non-Number argument throws ClassCastException.
 */
package com.evrarel.musicplayer.fragment;

import e0.h3_2;

public final class DefaultFloatLambda extends fg.k_2 implements eg.p_2 {
        public static final DefaultFloatLambda INSTANCE = new DefaultFloatLambda();
        public DefaultFloatLambda() {
            super(2);
        }

        @Override
        public Object A(Object obj, Object obj2) {
            ((Number)obj).intValue();
            ((Number)obj2).intValue();
            return new h3_2(0.1f);
        }
    }

/*
 * Function object, shared through INSTANCE, that sets a navigation pop-up-to builder to inclusive,
 * so the target destination is popped as well.
 */
package com.evrarel.musicplayer.fragment;

import androidx.navigation.PopUpToBuilder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class PopUpToInclusiveLambda extends Lambda implements Function1 {
    public static final PopUpToInclusiveLambda INSTANCE = new PopUpToInclusiveLambda();

    public PopUpToInclusiveLambda() {
        super(1);
    }

    @Override
    public Object invoke(Object builder) {
        // An argument that is not a PopUpToBuilder fails here with ClassCastException.
        PopUpToBuilder popUpToBuilder = (PopUpToBuilder) builder;
        popUpToBuilder.setInclusive(true);
        return Unit.INSTANCE;
    }
}

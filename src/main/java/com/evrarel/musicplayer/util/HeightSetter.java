/*
 * Sets a view's layout-params height to the top inset it receives as a ViewUtil.InsetsListener
 * callback.
 */
package com.evrarel.musicplayer.util;

import android.view.View;

import androidx.annotation.NonNull;

public class HeightSetter implements ViewUtil.InsetsListener {
    @Override
    public void applyInset(@NonNull View view, int topInset) {
        // set height to the top inset
        view.getLayoutParams().height = topInset;
    }
}

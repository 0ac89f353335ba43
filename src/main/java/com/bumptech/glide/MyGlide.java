/*
 * Glide module that, through the builder, limits Glide's own logging to error messages.
 */
package com.bumptech.glide;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.module.AppGlideModule;

public class MyGlide extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setLogLevel(Log.ERROR);
    }
}

/*
 * Glide target that picks a colour from the loaded album art and publishes it as the view model's
 * albumColor. It takes the muted swatch, then light muted, then the dominant one. It brightens and
 * saturates that swatch's HSL colour, then sets it on the LiveData, creating the LiveData first if
 * needed. Nothing is published when the palette yields no swatch.
 */
package com.evrarel.musicplayer.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.media.browse.MusicViewModel;

public class PlayingArtPaletteTarget extends com.bumptech.glide.request.target.CustomTarget {
    public final PlayingFragment.Holder holder;

    public PlayingArtPaletteTarget(PlayingFragment.Holder holder) {
        this.holder = holder;
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }

    @Override
    public void onResourceReady(Object resource, com.bumptech.glide.request.transition.Transition transition) {
        Bitmap bitmap = (Bitmap) resource;
        androidx.palette.graphics.Palette palette = new androidx.palette.graphics.Palette.Builder(bitmap).generate();
        // try two preferred targets first, then fall back to the dominant swatch
        androidx.palette.graphics.Palette.Swatch swatch = palette.getSwatchForTarget(androidx.palette.graphics.Target.MUTED);
        if (swatch == null) {
            swatch = palette.getSwatchForTarget(androidx.palette.graphics.Target.LIGHT_MUTED);
        }
        if (swatch == null) {
            swatch = palette.getDominantSwatch();
        }
        if (swatch != null) {
            float[] hsl = swatch.getHsl();
            // Lightness is mapped into 0.25–1 and saturation into 0.5–1; for example l 0.4 becomes
            // 0.55 and s 0.2 becomes 0.6.
            hsl[2] = hsl[2] * 3.0f / 4.0f + 0.25f;
            hsl[1] = hsl[1] / 2f + 0.5f;
            int color = androidx.core.graphics.ColorUtils.HSLToColor(hsl);
            MusicViewModel model = holder.viewModel;
            // albumColor may not exist yet, so it is created here before the first setValue; Glide
            // delivers onResourceReady on the main thread, which setValue needs.
            if (model.albumColor == null) {
                model.albumColor = new androidx.lifecycle.MutableLiveData<>();
            }
            model.albumColor.setValue(color);
        }
    }
}

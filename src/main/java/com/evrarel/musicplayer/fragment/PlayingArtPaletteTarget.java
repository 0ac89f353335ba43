package com.evrarel.musicplayer.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.media.browse.MusicViewModel;

public class PlayingArtPaletteTarget extends m7.c_2 {
    public final PlayingFragment.Holder holder;

    public PlayingArtPaletteTarget(PlayingFragment.Holder holder) {
        this.holder = holder;
    }

    @Override
    public void g(Drawable placeholder) {
    }

    @Override
    public void k(Object resource, n7.d_2 transition) {
        Bitmap bitmap = (Bitmap) resource;
        g4.b_2 palette = new g4.b_2.b_3(bitmap).a();
        // try two preferred targets first, then fall back to the dominant swatch
        g4.b_2.d_2 swatch = palette.c.get(g4.c_2.e);
        if (swatch == null) {
            swatch = palette.c.get(g4.c_2.d);
        }
        if (swatch == null) {
            swatch = palette.e;
        }
        if (swatch != null) {
            float[] hsv = swatch.b();
            hsv[2] = hsv[2] * 3.0f / 4.0f + 0.25f;
            hsv[1] = hsv[1] / 2f + 0.5f;
            int color = r2.a_2.a(hsv);
            MusicViewModel model = holder.viewModel;
            if (model.currentSelection == null) {
                model.currentSelection = new o3.n_2<>();
            }
            model.currentSelection.k(color);
        }
    }
}

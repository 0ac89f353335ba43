/*
 * One-argument builder callback that registers two routes on the host, "medialibrary" and "dsp",
 * through x1.b_2.m, each with a content callback wrapped by g.a_2.p. Both content callbacks
 * capture the same fragment, padding, spacing and flag values, and only the media-library one also
 * gets the item list.
 */
package com.evrarel.musicplayer.fragment;

import android.support.v4.media.MediaBrowserCompat;

import java.util.List;

public final class NavHostBuilderLambda extends fg.k_2 implements eg.l_2 {
        public final ComposeTestFragment composeFragment;
        public final y.x_2 contentPadding;
        public final float spacing;
        public final List<MediaBrowserCompat.MediaItem> mediaItems;
        public final int changedFlags;
        public final int extraFlags;

        public NavHostBuilderLambda(ComposeTestFragment composeFragment,
                                    y.x_2 contentPadding, float spacing,
                                    List<? extends MediaBrowserCompat.MediaItem> mediaItems, int changedFlags, int extraFlags) {
            super(1);
            this.composeFragment = composeFragment;
            this.contentPadding = contentPadding;
            this.spacing = spacing;
            this.mediaItems = (List<MediaBrowserCompat.MediaItem>)mediaItems;
            this.changedFlags = changedFlags;
            this.extraFlags = extraFlags;
        }

        @Override
        public Object G(Object obj) {
            y3.r_2 builder = (y3.r_2)obj;
            qc.t_2.l(builder, "$this$NavHost");
            // This route name must stay equal to the start route "medialibrary" that
            // NavHostComposable passes.
            x1.b_2.m(builder, "medialibrary", null, null,
                    g.a_2.p(-985540203, true, new MediaLibraryContentLambda(composeFragment, contentPadding, spacing, mediaItems, changedFlags, extraFlags)), 6);
            // The DSP route also receives changedFlags and extraFlags, and DspScreenLambda reduces
            // them with its own masks.
            x1.b_2.m(builder, "dsp", null, null,
                    g.a_2.p(-985540550, true, new DspScreenLambda(composeFragment, contentPadding, spacing, changedFlags, extraFlags)), 6);
            return uf.m_2.a;
        }
    }

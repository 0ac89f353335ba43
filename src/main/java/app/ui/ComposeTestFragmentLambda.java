/*
 * Two-argument function object. When invoked with a ComposeScope, it calls
 * ComposeTestFragment.showMediaPage with the fragment, padding, spacing and media list captured at
 * construction, then returns NoResult.INSTANCE.
 */
package app.ui;

import android.support.v4.media.MediaBrowserCompat;

import com.evrarel.musicplayer.fragment.ComposeTestFragment;

import java.util.List;

import composition.ComposeScope;
import core.NoResult;
import functions.TwoArgFunction;
import lambdas.LambdaBase;
import layout.ContentPadding;

public final class ComposeTestFragmentLambda extends LambdaBase implements TwoArgFunction {

    public final ComposeTestFragment fragment;
    public final ContentPadding theme;
    public final float spacing;
    public final List<? extends MediaBrowserCompat.MediaItem> mediaItems;
    public final int index;

    public ComposeTestFragmentLambda(ComposeTestFragment fragment, ContentPadding theme, float spacing, List<? extends MediaBrowserCompat.MediaItem> list, int index) {
        super(2);
        this.fragment = fragment;
        this.theme = theme;
        this.spacing = spacing;
        this.mediaItems = list;
        this.index = index;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        ((Number) obj2).intValue();
        // The stored index is passed with its lowest bit set: 4 becomes 5, and 5 stays 5.
        ComposeTestFragment.showMediaPage(this.fragment, this.theme, this.spacing, this.mediaItems, (ComposeScope) obj, index | 1);
        return NoResult.INSTANCE;
    }
}

/*
 * Two-argument function object that takes a ComposeScope and an int flag value, then either lays
 * out the media items as a lazy column or skips the group. The content of each row comes from a
 * ComposeLazyListContent built over the captured list, fragment and index.
 */
package app.ui;

import android.support.v4.media.MediaBrowserCompat;

import com.evrarel.musicplayer.fragment.ComposeTestFragment;

import java.util.List;

import composition.ComposeScope;
import core.NoResult;
import functions.TwoArgFunction;
import lambdas.LambdaBase;
import layout.Arrangements;
import layout.ContentPadding;
import lazylist.LazyLists;
import padding.PaddingFactory;

public final class ComposeTestLambda extends LambdaBase implements TwoArgFunction {

    public final ContentPadding theme;
    public final List<? extends MediaBrowserCompat.MediaItem> mediaItems;
    public final ComposeTestFragment fragment;
    public final int index;

    public ComposeTestLambda(ContentPadding theme, List<? extends MediaBrowserCompat.MediaItem> list, ComposeTestFragment fragment, int index) {
        super(2);
        this.theme = theme;
        this.mediaItems = list;
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        ComposeScope composer = (ComposeScope) obj;
        // The group is skipped only when the flags masked with 11 equal exactly 2 and the composer
        // reports it can skip. For flags 2, (2 & 11) ^ 2 is 0; flags 3 give 1 and force the
        // layout.
        if (((((Number) obj2).intValue() & 11) ^ 2) != 0 || !composer.isSkipping()){
            float zero = 0;
            // All padding arguments are zero except the fourth, which takes the theme's bottom
            // value.
            ContentPadding padding = PaddingFactory.of(zero, zero, zero, theme.bottom());
            LazyLists.column(null, null, padding, false, new Arrangements.Spaced(2, true, null, null), null, null,
                    new ComposeLazyListContent(mediaItems, fragment, index), composer, 0, 107);
        }else{
            composer.skipToGroupEnd();
        }
        return NoResult.INSTANCE;
    }
}

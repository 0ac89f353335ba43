/*
 * Fills a list scope with one entry per media item: G casts its argument to the scope type, then
 * calls c on it with items.size() and a ComposeItemContent wrapped by g.a_2.p, which is later
 * given each index.
 */
package app.ui;

import android.support.v4.media.MediaBrowserCompat;

import com.evrarel.musicplayer.fragment.ComposeTestFragment;

import java.util.List;

public final class ComposeLazyListContent extends fg.k_2 implements eg.l_2 {
    public final List<MediaBrowserCompat.MediaItem> items;
    public final ComposeTestFragment fragment;
    public final int contentFlags;

    public ComposeLazyListContent(List<? extends MediaBrowserCompat.MediaItem> items, ComposeTestFragment fragment,
            int contentFlags) {
        super(1);
        // Unchecked cast of the same list reference, letting the wildcard-typed list be stored and
        // read as List<MediaItem>.
        this.items = (List<MediaBrowserCompat.MediaItem>) items;
        this.fragment = fragment;
        this.contentFlags = contentFlags;
    }

    @Override
    public Object G(Object o) {
        z.x_2 listScope = (z.x_2) o;
        qc.t_2.l(listScope, "$this$LazyColumn");
        listScope.c(this.items.size(), null,
                (eg.r_2) g.a_2.p(-985537599, true, new ComposeItemContent(this.items, this.fragment, this.contentFlags)));
        return uf.m_2.a;
    }
}

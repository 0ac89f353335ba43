/*
 * Renders one entry of a list: given a scope object, an index, a composer and a change mask, it
 * looks up the MediaItem at that index in items and hands it to fragment.showMediaItem together
 * with flags derived from contentFlags. ComposeLazyListContent creates it with the same items,
 * fragment and contentFlags it holds, and U unpacks exactly four arguments, the count passed to
 * the superclass constructor.
 */
package app.ui;

import android.support.v4.media.MediaBrowserCompat;

import com.evrarel.musicplayer.fragment.ComposeTestFragment;

import java.util.List;

public final class ComposeItemContent extends fg.k_2 implements eg.r_2 {
    public final List items;
    public final ComposeTestFragment fragment;
    public final int contentFlags;

    public ComposeItemContent(List items, ComposeTestFragment fragment, int contentFlags) {
        super(4);
        this.items = items;
        this.fragment = fragment;
        this.contentFlags = contentFlags;
    }

    @Override
    public Object U(Object o, Object o1, Object o2, Object o3) {
        z.h_2 itemScope = (z.h_2) o;
        int index = ((Number) o1).intValue();
        i0.g_2 composer = (i0.g_2) o2;
        int changed = ((Number) o3).intValue();
        qc.t_2.l(itemScope, "$this$items");
        // Records which arguments changed before deciding whether the item can be skipped.
        if ((changed & 14) == 0) {
            // Only the bits under mask 14 are filled here, with 4 or 2 depending on the check on
            // itemScope; bits the caller already set are kept as they are.
            changed |= composer.L(itemScope) ? 4 : 2;
        }

        if ((changed & 112) == 0) {
            changed |= composer.k(index) ? 32 : 16;
        }

        // 731 masks bits 1, 2, 8, 16, 64, 128 and 512, and 146 is 2 + 16 + 128; the else branch
        // runs only when the masked bits equal exactly 146 and composer.A() returns true.
        if ((changed & 731) != 146 || !composer.A()) {
            // The raw List is cast per element, so an entry that is not a MediaItem fails here,
            // and an index outside the list throws from get.
            MediaBrowserCompat.MediaItem item = (MediaBrowserCompat.MediaItem) items.get(index);
            // Shift binds before & and & before |; for example contentFlags 2048 gives 2048 >> 6 =
            // 32, 32 & 112 = 32, then 32 | 8 = 40.
            fragment.showMediaItem(item, composer, (contentFlags >> 6 & 112) | 8);
        } else {
            composer.e();
        }
        return uf.m_2.a;
    }
}

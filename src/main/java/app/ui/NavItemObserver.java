/*
 * Mirrors an observed navigation item id into the playing fragment's bottom navigation by
 * selecting that item; the observed value must be an Integer.
 */
package app.ui;

import com.evrarel.musicplayer.fragment.PlayingFragment;

// Selected navigation item changed
public class NavItemObserver implements androidx.lifecycle.Observer {
    public final PlayingFragment fragment;

    public NavItemObserver(PlayingFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object navItemId) {
        fragment.bottomNavigation.setSelectedItemId((Integer) navItemId);
    }
}

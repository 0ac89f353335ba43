/*
 * Click handler that adds one band through fragment.adapter, read at click time, on each click.
 */
package com.evrarel.musicplayer.fragment;

import android.view.View;

public class PeqCustomClickListener extends listener.ClickListener {
    public final PeqCustomFragment fragment;

    public PeqCustomClickListener(final PeqCustomFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClicked(final View view) {
        fragment.adapter.addBand();
    }

}

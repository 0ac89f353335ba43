/*
 * Starts dragging its row through the edit fragment's ItemTouchHelper as soon as a finger touches
 * the attached view.
 */
package com.evrarel.musicplayer.fragment;

import android.view.MotionEvent;
import android.view.View;

public class ListEditTouchListener implements View.OnTouchListener {
    public final ListEditFragment.EditAdapter host;
    public final ListEditFragment.EditAdapter.EditViewHolder holder;

    public ListEditTouchListener(ListEditFragment.EditAdapter host, ListEditFragment.EditAdapter.EditViewHolder holder) {
        this.host = host;
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN starts the drag; later move and up events pass through.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            host.fragment.itemTouchHelper.startDrag(holder);
        }
        // Returning false leaves the touch unconsumed, so the view's own handling still runs.
        return false;
    }
}

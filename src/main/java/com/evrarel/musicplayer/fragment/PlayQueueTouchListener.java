/*
 * Starts dragging its play-queue row through the queue fragment's ItemTouchHelper when a finger
 * first touches the attached view.
 */
package com.evrarel.musicplayer.fragment;

import android.view.MotionEvent;
import android.view.View;

public class PlayQueueTouchListener implements View.OnTouchListener {
    public final PlayQueueFragment.PlayQueueAdapter host;
    public final PlayQueueFragment.PlayQueueAdapter.QueueItemViewHolder holder;

    public PlayQueueTouchListener(PlayQueueFragment.PlayQueueAdapter host, PlayQueueFragment.PlayQueueAdapter.QueueItemViewHolder holder) {
        this.host = host;
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN starts the drag; false is returned every time, so the view still
        // receives all events.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            host.queueFragment.itemTouchHelper.startDrag(holder);
        }
        return false;
    }
}

package com.evrarel.musicplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.evrarel.musicplayer.R;

/**
 * The play-queue sheet inside the now-playing card. It slides between minY (expanded, the top of
 * the card) and maxY (collapsed: the part above the queue pager and the first row show, just
 * above the navigation bar; a drag on that row moves the sheet). Both bounds follow the layout.
 */
public class MyLinearLayoutCompat extends LinearLayoutCompat {
    public int navigationBarHeight;
    public int pagerHeight;
    public float minY;
    public float maxY;

    public MyLinearLayoutCompat(Context context) {
        this(context, null);
    }

    public MyLinearLayoutCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean collapsed = maxY == 0f || getY() >= maxY - 1f;
        super.onLayout(changed, l, t, r, b);
        updateBounds();
        // A sheet at rest in its collapsed place stays there when the card is resized.
        if (collapsed) {
            setY(maxY);
        }
    }

    /** Called on every frame of a sheet or card animation. */
    public void onCardMoved() {
        updateBounds();
    }

    private void updateBounds() {
        View parent = (View) getParent();
        if (parent == null) return;
        View pager = findViewById(R.id.playing_layout_pager);
        int peek = (pager != null ? pager.getTop() : 0) + Math.round(56 * getResources().getDisplayMetrics().density);
        minY = 0f;
        maxY = Math.max(minY, parent.getHeight() - navigationBarHeight - peek);
    }

    /** True while the sheet is expanded and the queue fills the card. */
    public boolean isQueueVisible() {
        return isLaidOut() && getY() - minY < 1f;
    }

    /** True when the sheet rests at its top edge, so the queue list scrolls by itself. */
    public boolean isAtEdge() {
        return isQueueVisible();
    }

    /** The queue list scrolls only while the sheet is expanded; otherwise a drag moves the sheet. */
    public boolean isScrollEnabled() {
        return isQueueVisible();
    }

    /** Rows can be selected and edited only while the queue is shown. */
    public boolean isEditing() {
        return isQueueVisible();
    }
}

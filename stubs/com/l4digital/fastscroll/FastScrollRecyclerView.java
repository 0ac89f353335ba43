// Stand-in for com.l4digital.fastscroll.FastScrollRecyclerView (L4Digital FastScroll, not on Maven Central): a RecyclerView whose right edge, while fast scroll is enabled, jumps the list to the touched height.
package com.l4digital.fastscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Unlike the L4Digital library, which draws a handle and a section bubble, this stub draws
 * nothing. While fast scroll is enabled, a touch that starts within 48 dp of the right edge jumps
 * the list to the touched height.
 */
public class FastScrollRecyclerView extends RecyclerView {
    private boolean fastScrollEnabled = true;
    private boolean hideScrollbar = true;
    private boolean dragging;

    public FastScrollRecyclerView(Context context) {
        super(context);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFastScrollEnabled(boolean enabled) {
        fastScrollEnabled = enabled;
    }

    /**
     * The library uses this to hide its own fast-scroll bar. Here it only turns the platform's
     * vertical scrollbar off or on.
     */
    public void setHideScrollbar(boolean hide) {
        hideScrollbar = hide;
        setVerticalScrollBarEnabled(!hide);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (fastScrollEnabled && e.getActionMasked() == MotionEvent.ACTION_DOWN
                && e.getX() > getWidth() - 48 * getResources().getDisplayMetrics().density) {
            dragging = true;
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (dragging) {
            Adapter<?> adapter = getAdapter();
            if (adapter != null && adapter.getItemCount() > 0 && getHeight() > 0) {
                float fraction = Math.max(0f, Math.min(1f, e.getY() / getHeight()));
                scrollToPosition(Math.round(fraction * (adapter.getItemCount() - 1)));
            }
            if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL)
                dragging = false;
            return true;
        }
        return super.onTouchEvent(e);
    }
}

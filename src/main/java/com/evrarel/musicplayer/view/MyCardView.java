package com.evrarel.musicplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import android.view.View;

import androidx.cardview.widget.CardView;

import com.evrarel.musicplayer.R;

/**
 * The now-playing card. PlayingFragment moves it between minY (expanded, at the top) and maxY
 * (collapsed; 0 until the fragment captures it). The card itself tracks each touch: on touch down
 * the flags are cleared, and once the finger passes the touch slop the touch counts as moved, and
 * as a horizontal scroll when it went more sideways than up or down. This runs before any child
 * sees the event, so the children's listeners can tell a waveform scrub from a card drag.
 * Until the fragment captures maxY, the card rests collapsed: only its top bar shows, above the
 * bottom navigation.
 */
public class MyCardView extends CardView {
    public float maxY;
    public float minY;
    public boolean moved;
    public boolean scrollingVertically;
    public boolean scrollingHorizontally;
    /** While true, the cover and the queue list do not drag the card. */
    public boolean isLocked = false;
    /** While false, the queue list does not drag the sheet. */
    public boolean canDrag = true;
    /** Raw y above which a touch on the queue list always drags the sheet. */
    public float topY;

    private float downX;
    private float downY;
    private final int touchSlop;

    public MyCardView(Context context) {
        this(context, null);
    }

    public MyCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                scrollingVertically = false;
                scrollingHorizontally = false;
                downX = ev.getRawX();
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!moved) {
                    float dx = Math.abs(ev.getRawX() - downX);
                    float dy = Math.abs(ev.getRawY() - downY);
                    if (dx > touchSlop || dy > touchSlop) {
                        moved = true;
                        if (dx > dy && !scrollingVertically) {
                            scrollingHorizontally = true;
                        }
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View parent = (View) getParent();
        View root = getRootView();
        if (maxY == 0f && parent != null) {
            int peek = height(findViewById(R.id.playing_layout_top_bar))
                    + height(root.findViewById(R.id.bottom_navigation))
                    + height(root.findViewById(R.id.navigation_bar_pad));
            setTranslationY(parent.getHeight() - peek - getTop());
        }
    }

    private static int height(View view) {
        return view == null || view.getVisibility() == GONE ? 0 : view.getHeight();
    }

    /** True once the card rests at its expanded position. */
    public boolean isExpanded() {
        return isLaidOut() && getY() - minY < 1f;
    }
}

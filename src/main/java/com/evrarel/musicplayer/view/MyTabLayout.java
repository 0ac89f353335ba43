package com.evrarel.musicplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.material.tabs.TabLayout;

/**
 * Tab strip of the queue sheet. Its listener decides whether the strip takes a touch from its
 * tabs; by default it does, so the strip's own touch listener can drag the sheet.
 */
public class MyTabLayout extends TabLayout {
    public InterceptTouchListener interceptListener;

    public MyTabLayout(Context context) {
        this(context, null);
    }

    public MyTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnInterceptTouchEventListener(InterceptTouchListener listener) {
        this.interceptListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (interceptListener != null) {
            return interceptListener.onInterceptTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    public interface InterceptTouchListener {
        default boolean onInterceptTouchEvent(MotionEvent ev) {
            return true;
        }
    }
}

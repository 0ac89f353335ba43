/*
 * A HorizontalScrollView that holds the scroll state ScrollSettleRunnable reads and updates: the
 * scrolling flag, lastScrollX, and a listener that the runnable casts to
 * PlayingFragment.PlaybackSeekListener.
 */
package com.evrarel.musicplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

// 可设置滚动监听的水平滚动视图
public class VisualizerScrollView extends HorizontalScrollView {
    public boolean scrolling = false;
    public int lastScrollX; // 上一次
    public boolean snapEnabled = true;
    public OnScrollListener scrollListener;

    public VisualizerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setSmoothScrollingEnabled(true);
    }

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface OnScrollListener {

    }
}

package com.evrarel.musicplayer.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

// 可通过scrollEnabled禁用滚动的LinearLayoutManager
public class ScrollConfigurableLinearLayoutManager extends LinearLayoutManager {
    public boolean scrollEnabled = true;

    public ScrollConfigurableLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * This is false whenever scrollEnabled is false; otherwise it is the base canScrollVertically() result.
     */
    @Override
    public boolean canScrollVertically() {
        return super.canScrollVertically() && scrollEnabled;
    }
}

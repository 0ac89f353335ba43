/*
 * A RecyclerView subclass that adds no behavior; both constructors pass straight through, the
 * two-argument one for layout inflation.
 */
package com.evrarel.musicplayer.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/** The play-queue list. */
public class MyRecyclerView extends RecyclerView {
    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

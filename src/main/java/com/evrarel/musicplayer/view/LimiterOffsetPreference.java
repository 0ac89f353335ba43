package com.evrarel.musicplayer.view;

import android.content.Context;
import android.util.AttributeSet;

/** The limiter offset seek bar; its layout also holds the dialog's cancel and apply buttons. */
public class LimiterOffsetPreference extends CustomLayoutSeekBarPreference {
    public LimiterOffsetPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

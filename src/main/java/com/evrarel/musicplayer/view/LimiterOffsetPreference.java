package com.evrarel.musicplayer.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.SeekBarPreference;

/** The limiter offset seek bar; its layout also holds the dialog's cancel and apply buttons. */
public class LimiterOffsetPreference extends SeekBarPreference {
    public CustomLayoutPreference.PreferenceBinder binder;

    public LimiterOffsetPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        if (binder != null) {
            binder.bind(holder);
        }
    }
}

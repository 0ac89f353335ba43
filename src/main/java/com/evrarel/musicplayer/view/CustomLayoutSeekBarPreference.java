package com.evrarel.musicplayer.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.SeekBarPreference;

/** A seek-bar preference with its own layout whose views a binder sets up on each bind. */
public class CustomLayoutSeekBarPreference extends SeekBarPreference {
    public CustomLayoutPreference.PreferenceBinder binder;
    public SeekListener seekListener;

    public interface SeekListener {
    }

    public CustomLayoutSeekBarPreference(Context context, AttributeSet attrs) {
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

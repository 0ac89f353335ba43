package com.evrarel.musicplayer.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreferenceCompat;

/** A switch preference with its own layout whose views a binder sets up on each bind. */
public class CustomLayoutSwitchPreference extends SwitchPreferenceCompat {
    public CustomLayoutPreference.PreferenceBinder binder;

    public CustomLayoutSwitchPreference(Context context, AttributeSet attrs) {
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

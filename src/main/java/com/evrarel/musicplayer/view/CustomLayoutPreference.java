package com.evrarel.musicplayer.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

/** A preference with its own layout (android:layout) whose views a binder sets up on each bind. */
public class CustomLayoutPreference extends Preference {
    public PreferenceBinder binder;

    public interface PreferenceBinder {
        void bind(PreferenceViewHolder holder);
    }

    public CustomLayoutPreference(Context context, AttributeSet attrs) {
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

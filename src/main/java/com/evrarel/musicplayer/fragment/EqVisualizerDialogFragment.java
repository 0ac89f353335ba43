/*
 * Shows a dialog with a bar visualizer that starts at half level, then starts a VisualizerThread
 * that moves the visualizer to a random level each second. The fragment's context must be a
 * MainActivity, because it is cast to one so that updates can be posted to its UI thread.
 */
package com.evrarel.musicplayer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.evrarel.musicplayer.MainActivity;
import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.view.BarVisualizerView;

public class EqVisualizerDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.eq_visualizer, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        BarVisualizerView visualizer = view.findViewById(R.id.bar_visualizer);
        visualizer.setDefaultPercent(.5f);

        final MainActivity activity = (MainActivity) getContext();
        // The thread holds the activity and the visualizer and posts each change through
        // runOnUiThread.
        new VisualizerThread(this, activity, visualizer).start();
    }
}

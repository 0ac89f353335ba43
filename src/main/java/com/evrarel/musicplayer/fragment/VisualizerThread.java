/*
 * Runs the visualizer demo: once a second it posts a VisualizerUpdateTask to the activity's UI
 * thread, and every task shares this thread's Random. The loop ends on interrupt, through the
 * caught InterruptedException during sleep or through isInterrupted between sleeps.
 */
package com.evrarel.musicplayer.fragment;

import com.evrarel.musicplayer.MainActivity;
import com.evrarel.musicplayer.view.BarVisualizerView;

import java.util.Random;

public class VisualizerThread extends Thread {
    public final MainActivity activity;
    public final BarVisualizerView visualizer;

    public VisualizerThread(EqVisualizerDialogFragment eqVisualizerFragment, MainActivity activity, BarVisualizerView visualizer) {
        this.activity = activity;
        this.visualizer = visualizer;
    }

    @Override
    public void run() {
        try {
            Random random = new Random();
            while (!isInterrupted()) {
                Thread.sleep(1000);
                activity.runOnUiThread(new VisualizerUpdateTask(this, random));
            }
        } catch (InterruptedException ignored) {
        }
    }
}

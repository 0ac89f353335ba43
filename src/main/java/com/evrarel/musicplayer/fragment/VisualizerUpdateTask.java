/*
 * Runs on the UI thread and sets the thread's visualizer to a random level from nextFloat, which
 * lies from 0 up to but not including 1.
 */
package com.evrarel.musicplayer.fragment;

import java.util.Random;

public class VisualizerUpdateTask implements Runnable {
    public final VisualizerThread thread;
    public final Random random;

    public VisualizerUpdateTask(VisualizerThread thread, Random random) {
        this.thread = thread;
        this.random = random;
    }

    @Override
    public void run() {
        thread.visualizer.setPercent(random.nextFloat());
    }
}

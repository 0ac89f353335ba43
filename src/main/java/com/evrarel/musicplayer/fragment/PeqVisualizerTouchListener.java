/*
 * Turns touches on the fragment's visualizer into edits of the active parameter in
 * fragment.parameters. Every event first goes to a ScaleGestureDetector, whose PeqScaleListener
 * divides Q and order by a rescaled pinch factor. ACTION_DOWN resets the gesture fields and
 * snapshots the active parameter into selectedParameter. A second pointer restores gain and
 * frequency from that snapshot and sets dragging, which blocks the single-finger paths until the
 * next ACTION_DOWN. Otherwise, moves beyond a 5 dp slop set gain, frequency and ripple from
 * pointer deltas, and a release within the slop selects the parameter under the finger.
 */
package com.evrarel.musicplayer.fragment;

import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.evrarel.musicplayer.model.PeqParameter;
import com.evrarel.musicplayer.util.MathUtil;
import com.evrarel.musicplayer.util.MediaUtil;

/**
 * Handle dragging, pinching and clicking the visualizer.
 */
public class PeqVisualizerTouchListener implements View.OnTouchListener {
    public final PeqCustomFragment fragment;
    public float lastX;
    public float lastY;
    /**
     * Set only by the multi-pointer branch and cleared only on ACTION_DOWN; once true, later moves
     * and releases in the gesture are ignored.
     */
    public boolean dragging;
    /**
     * The multi-pointer branch reads this back to undo single-finger moves made before the second
     * finger landed.
     */
    public PeqParameter selectedParameter;
    public float startRawX, startRawY;
    public ScaleGestureDetector scaleDetector;

    public PeqVisualizerTouchListener(PeqCustomFragment fragment) {
        this.fragment = fragment;
        this.scaleDetector = new ScaleGestureDetector(this.fragment.getContext(), new PeqScaleListener());
    }

    public class PeqScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(final ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            Log.d("PeqCustomFragment", "scaleFactor " + scaleFactor);

            if (fragment.parameters.hasActiveParameter()) {
                PeqParameter.PeqManager localManager = fragment.parameters;
                float q = localManager.activeParameter.getQ();
                // Q and order are both divided by the same value derived from the pinch
                scaleFactor = MathUtil.rescale(scaleFactor, 1.0F, 2.0F, 1.0F);

                // If rescale returns 1.25, Q 2.0 becomes 1.6 and raw order 4.0 becomes 3.2; a
                // value below 1 raises both.
                q /= scaleFactor;
                if (localManager.hasActiveParameter()) {
                    localManager.activeParameter.setQ(q);
                }
                localManager.savePeqParameters();

                // change order
                localManager = fragment.parameters;
                float orderRaw = localManager.activeParameter.getOrderRaw();
                orderRaw /= scaleFactor;
                if (localManager.hasActiveParameter()) {
                    localManager.activeParameter.setOrder(orderRaw);
                }
                localManager.savePeqParameters();

                fragment.requestRedraw();
                fragment.adapter.notifyDataSetChanged();
            }
            return true;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        fragment.getView().getParent().requestDisallowInterceptTouchEvent(true);
        System.currentTimeMillis();


        // The detector sees every event, and the method always returns true, so the whole gesture
        // stays with this view.
        scaleDetector.onTouchEvent(event);

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
            dragging = false;
            selectedParameter = new PeqParameter(fragment.parameters.activeParameter);
            fragment.parameters.pushHistory();
            startRawX = event.getRawX();
            startRawY = event.getRawY();
        }

        if (event.getPointerCount() > 1) {
            PeqParameter.PeqManager localManager = fragment.parameters;
            // we're going to scale the gesture, so reset move
            float ampl = selectedParameter.getGain();
            if (localManager.hasActiveParameter()) {
                localManager.activeParameter.setGain(ampl);
            }
            localManager.savePeqParameters();

            localManager = fragment.parameters;
            float freq = selectedParameter.getFrequency();
            if (localManager.hasActiveParameter()) {
                localManager.activeParameter.setFrequency(freq);
            }
            localManager.savePeqParameters();
            // Redraws only on the first multi-pointer event of a gesture; later ones keep
            // restoring the snapshot without a redraw.
            if (!dragging) {
                fragment.requestRedraw();
            }
            dragging = true;
        }

        if (!dragging) {
            float tapThreshold = MediaUtil.dpToPx(5.0F, fragment.getContext());
            float rawXStart = startRawX;
            float rawYStart = startRawY;
            float rawXEnd = event.getRawX();
            float rawYEnd = event.getRawY();

            //assume slop of 5 dp
            boolean click = Math.hypot(Math.abs(rawXStart - rawXEnd), Math.abs(rawYStart - rawYEnd)) < tapThreshold;

            if (event.getAction() == MotionEvent.ACTION_MOVE) {

                if (!click) {
                    if (fragment.parameters.hasActiveParameter()) {
                        float freq_centery = event.getY();
                        float freq_centerx = event.getX();
                        // Deltas come from lastX and lastY, which start at the down point and move
                        // after each move beyond the slop. Each move therefore adds only the
                        // motion since the last one.
                        float diffY = (freq_centery - lastY);
                        float amplification = fragment.visualizer.yToGain(diffY);

                        float diffX = freq_centerx - lastX;
                        float frequency = fragment.visualizer.getTargetCurveValue(diffX);

                        PeqParameter.PeqManager localManager = fragment.parameters;
                        if (localManager.hasActiveParameter()) {
                            localManager.activeParameter.setGain(amplification);
                        }
                        localManager.savePeqParameters();

                        localManager = fragment.parameters;
                        if (localManager.hasActiveParameter()) {
                            localManager.activeParameter.setFrequency(frequency);
                        }
                        localManager.savePeqParameters();

                        // ripple follows the gain
                        PeqParameter.PeqManager rippleManager = fragment.parameters;
                        // Ripple follows gain linearly: gain 10 gives 10 / 20 * 29 = 14.5, and
                        // gain -20 gives -29.
                        float gainFraction = amplification / 20.0F;

                        if (rippleManager.hasActiveParameter()) {
                            rippleManager.activeParameter.setRipple(gainFraction * 29.0F);
                        }
                        rippleManager.savePeqParameters();

                        fragment.requestRedraw();
                        fragment.adapter.notifyDataSetChanged();
                    }
                    lastX = event.getX();
                    lastY = event.getY();

                }
            }
            if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE) {

                Log.d("PeqVisualizerOnTouch", "isClick "+click);
                if (click) {
                    // Uses view coordinates of the release; a null result keeps the current active
                    // parameter and skips the redraw.
                    PeqParameter clicked = fragment.visualizer.getClickedParameter(event.getX(), event.getY());
                    if (clicked != null) {
                        fragment.parameters.setActiveParameter(clicked);
                        fragment.requestRedraw();
                    }
                }
            }
        }
        return true;
    }

}

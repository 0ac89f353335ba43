/*
 * Draws a list of amplitudes as a row of vertical bars centred on the view's mid-height. The row
 * begins half the parent's width in and is padded with flat 1% bars toward the end. setAmplitudes
 * swaps in a copy of the list and redraws. setColor sets a start colour and derives a dimmer end
 * colour, and colorAnimator, once started, fades the bars between them in one 500 ms pass.
 */
package com.evrarel.musicplayer.view;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.graphics.ColorUtils;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.util.MediaUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VisualizerView extends View {
    /**
     * onDraw iterates while holding this list's monitor; setAmplitudes replaces the reference with
     * a plain copy rather than adding to the list.
     */
    public List<Float> amplitudes = Collections.synchronizedList(new ArrayList<>());
    public Paint barPaint;
    public int viewWidth;
    public int viewHeight;
    public float barSpacing;
    public float maxBarHeight;

    public ValueAnimator colorAnimator;
    public int startColor;
    public int endColor;
    public boolean paused;
    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Bars are barSpacing apart and 80% as thick, which leaves a gap. At density 3 the spacing
        // is 9 px and the stroke is round(7.2) = 7 px.
        barSpacing = Math.round(MediaUtil.dpToPx(3f, context));
        // An amplitude of 1 draws a bar twice the seekbar height, and heights scale linearly, so
        // 0.5 gives one seekbar height.
        maxBarHeight = getResources().getDimension(R.dimen.seekbar_height) * 2f;
        barPaint = new Paint();
        barPaint.setARGB(255, 255, 0, 0);
        barPaint.setStrokeWidth(Math.round(barSpacing * 8 / 10));
        colorAnimator = ValueAnimator.ofFloat(0, 1);
        colorAnimator.setDuration(500);
        colorAnimator.setInterpolator( new LinearInterpolator());
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                ArgbEvaluator evaluator = new ArgbEvaluator();
                int animatedColor = (int) evaluator.evaluate(animator.getAnimatedFraction(), startColor, endColor);
                barPaint.setColor(animatedColor);
                invalidate();
            }
        });
        // A repeat count of 0 means each start runs once and stops at the end colour.
        colorAnimator.setRepeatMode(ValueAnimator.RESTART);
        colorAnimator.setRepeatCount(0);
        // 初始时用白色
        setColor(Color.WHITE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int y = viewHeight / 2;
        // View布局，前后有一半宽度为空
        float x = ((View) getParent()).getWidth() / 2;
        // draw lines
        synchronized (amplitudes) {
            for (Float normalizedAmplitude : amplitudes) {
                // A null entry draws as a zero-height bar.
                float amplitude = normalizedAmplitude == null ? 0 : normalizedAmplitude;
                float lineHeight = amplitude * maxBarHeight;
                x += barSpacing;
                canvas.drawLine(x, y + (lineHeight / 2), x, y - (lineHeight / 2), barPaint);
            }
            View parent = (View) getParent();
            if (parent != null) {
                // Filler bars stop half the parent's width short of the view's end and are skipped
                // when there is no parent.
                while (x < viewWidth - (parent.getWidth() / 2)) {
                    float lineHeight = maxBarHeight * 0.01f;
                    x += barSpacing;
                    canvas.drawLine(x, y + (lineHeight / 2), x, y - (lineHeight / 2), barPaint);
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size comes straight from the layout params and ignores the measure specs, so the
        // params must hold pixel values.
        setMeasuredDimension(
                getLayoutParams().width,
                getLayoutParams().height
        );
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Cached for onDraw; both stay 0 until the first size change.
        viewWidth = w;
        viewHeight = h;
    }

    public synchronized void setAmplitudes(List<Float> amplitudes) {
        this.amplitudes = new ArrayList<>(amplitudes);
        invalidate();
    }

    public void setColor(int color) {
        this.startColor = color;
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(color, hsl);
        // The end colour has half the saturation and 80% of the lightness; the array holds HSL
        // (hue, saturation, lightness). White stays unsaturated and drops to 80% lightness.
        hsl[1] = hsl[1] * 2 / 4;
        hsl[2] = hsl[2] * 8 / 10;
        endColor = ColorUtils.HSLToColor(hsl);
        ArgbEvaluator evaluator = new ArgbEvaluator();
        // Applies the colour at the animator's current fraction. A fraction of 0, before any run,
        // gives the new start colour; a fraction of 1, after a finished run, gives the new end
        // colour.
        int animatedColor = (int) evaluator.evaluate(colorAnimator.getAnimatedFraction(), color, endColor);
        barPaint.setColor(animatedColor);
        invalidate();
    }
}

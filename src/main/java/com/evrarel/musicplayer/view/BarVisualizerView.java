/*
 * Draws a filled bar whose width is percent of the view width, and a vertical marker at
 * defaultPercent. Both values are clamped to 0..1 only when drawn, so values out of range pin to
 * the edges. Each setter stores its value and calls invalidate to redraw.
 */
package com.evrarel.musicplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evrarel.musicplayer.R;

/**
 * A horizontal level bar: filled up to the percent (0..1), with a marker at the default percent.
 */
public class BarVisualizerView extends View {
    public float percent;
    public float defaultPercent;
    public Paint barPaint = new Paint();
    public Paint markerPaint = new Paint();

    public BarVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(context.getColor(R.color.eqBarGreen));
        markerPaint.setColor(context.getColor(R.color.eqBarRed));
        // The stroke is 2 dp converted to pixels, e.g. 6 px at density 3.
        markerPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2f);
    }

    public void setPercent(float percent) {
        this.percent = percent;
        invalidate();
    }

    public void setDefaultPercent(float defaultPercent) {
        this.defaultPercent = defaultPercent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // With width 200, a percent of 1.4 clamps to 1 and fills all 200 px, while -0.2 clamps to
        // 0 and draws nothing.
        canvas.drawRect(0, 0, width * Math.max(0f, Math.min(1f, percent)), height, barPaint);
        // With width 200, a defaultPercent of 0.5 puts the marker at x = 100.
        float x = width * Math.max(0f, Math.min(1f, defaultPercent));
        canvas.drawLine(x, 0, x, height, markerPaint);
    }
}

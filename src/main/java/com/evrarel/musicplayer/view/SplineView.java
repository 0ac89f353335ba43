/*
 * Draws a test curve: 20 knots sampled from a sine across the width, each marked with a circle,
 * joined by a smooth path whose Bézier control points come from the NaturalCubicSpline solver.
 */
package com.evrarel.musicplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.evrarel.musicplayer.util.MediaUtil;

import app.spline.NaturalCubicSpline;

public class SplineView extends View {
    public Paint paint;
    public final NaturalCubicSpline spline = new NaturalCubicSpline(20);
    public Path path = new Path();

    public SplineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setStrokeWidth(Math.round(MediaUtil.dpToPx(5f, getContext())));
        paint.setStyle(Style.STROKE);
        paint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        float width = getWidth();
        float density = getResources().getDisplayMetrics().density;

        // use sin(x) to create splined points and draw them
        for (int i = 0; i < 20; i++) {
            float x = width / (20 - 1f) * i;
            // x is read in dp as degrees, and the sine is scaled by toDegrees, so y swings about
            // ±57 dp around the top edge. For example, x = 90 dp gives about 57 dp, and negative
            // values fall above the view.
            float y = (float) (Math.toDegrees(Math.sin(Math.toRadians(x / density))) * density);
            spline.knotX[i] = x;
            spline.knotY[i] = y;
            // The knots are rewritten on every draw, so the spline is marked stale each time and
            // solved again below.
            spline.ready = false;
            canvas.drawCircle(x, y, MediaUtil.dpToPx(10f, getContext()), paint);
        }

        // 控制点失效时重新计算
        if (!spline.ready) {
            if (spline.solver == null)
                spline.solver = new NaturalCubicSpline.ControlPointSolver(19);
            spline.solver.solve(spline.knotX, spline.secondControlX, spline.firstControlX);
            spline.solver.solve(spline.knotY, spline.secondControlY, spline.firstControlY);
            spline.ready = true;
        }
        path.reset();
        path.moveTo(spline.knotX[0], spline.knotY[0]);
        // Segment i runs from knot i to knot i+1 using first and second control points i.
        for (int i = 0; i < 19; i++) {
            path.cubicTo(spline.firstControlX[i], spline.firstControlY[i], spline.secondControlX[i], spline.secondControlY[i], spline.knotX[i + 1], spline.knotY[i + 1]);
        }
        canvas.drawPath(path, paint);
    }
}

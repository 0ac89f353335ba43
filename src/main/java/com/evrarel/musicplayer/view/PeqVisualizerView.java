/*
 * Plots a parametric EQ response. onSizeChanged fills frequencies with one geometrically spaced
 * value per pixel column from 20 Hz toward maxFrequency, and frequencyToX and gainToY turn a point
 * into pixels through that table and the gain range. setParameters builds filters through
 * ImpulseResponses and passes the computed response to setResponseData, which stores points as
 * {frequency, gain} pairs and schedules a redraw on the UI thread. onDraw draws the grid, frame
 * and labels, fills the curve down to zeroY, masks the top and bottom margins, then draws numbered
 * markers for enabled parameters, with the active one last. Drawing and hit testing need a size
 * change first, because frequencies stays null until onSizeChanged runs.
 */
package com.evrarel.musicplayer.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorRes;

import com.evrarel.musicplayer.MainActivity;
import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.model.PeqParameter;
import com.evrarel.musicplayer.util.MediaUtil;

import java.util.ArrayList;
import java.util.List;

import app.spline.AppUtils;
import app.spline.ImpulseResponses;

public class PeqVisualizerView extends View {
    /**
     * Read only in onSizeChanged, so a new value changes the axis only at the next size change.
     */
    public int maxFrequency = 16000; // 频率轴上限
    public PeqParameter.PeqManager parameters;
    public Paint linePaint;
    public Paint fillPaint;
    public Paint textPaint;
    public Paint accentTextPaint;
    public Paint whiteTextPaint;
    public Paint backgroundPaint;
    public double[] frequencies;
    /**
     * Field initializers run after the View constructor, so getContext() is already set here. This
     * value is the smallest horizontal step between drawn curve vertices, and four times it is the
     * x that clampX gives to labels at or left of zero.
     */
    public float minSpacing = MediaUtil.dpToPx(0.5f, getContext()); // 两条线之间最小间距
    /**
     * The gain whose y becomes the baseline that the curve fill reaches down to; it is turned into
     * the pixel value zeroY only in onSizeChanged.
     */
    public float zeroYAmplitude;
    public float zeroY;
    public float maxGain = 20f;
    public float minGain = -20f;
    /**
     * Pairs of {frequency in Hz, gain in dB}. onDraw draws nothing while this is null, but an
     * empty list still gets the grid and frame.
     */
    public List<float[]> points;
    /**
     * When this is on and a bitmap exists, onDraw only copies cachedBitmap. The bitmap is rendered
     * in onSizeChanged, so data set later shows only after the next size change.
     */
    public boolean cacheEnabled = false;
    public Bitmap cachedBitmap;

    public PeqVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint = new Paint();
        linePaint.setStrokeWidth(Math.round(MediaUtil.dpToPx(1, context)));
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Style.STROKE);
        fillPaint = new Paint(linePaint);
        fillPaint.setStyle(Style.FILL);
        fillPaint.setColor(context.getColor(R.color.color_accent_transparent));
        textPaint = new Paint();
        textPaint.setColor(context.getColor(R.color.text_on_primary));
        textPaint.setTextAlign(Align.CENTER);
        textPaint.setTextSize(MediaUtil.dpToPx(6f, getContext()));
        textPaint.setAntiAlias(true);
        accentTextPaint = new Paint(textPaint);
        accentTextPaint.setColor(context.getColor(R.color.color_accent));
        accentTextPaint.setTextSize(MediaUtil.dpToPx(12f, getContext()));
        whiteTextPaint = new Paint(accentTextPaint);
        whiteTextPaint.setColor(Color.WHITE);
        backgroundPaint = new Paint();
        // Reads the android:background attribute as a resource id and falls back to
        // colorBackground when it is absent. This paint later masks the margins where the curve
        // overflows. attrs must not be null here.
        int color = context.getColor(attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "background", R.color.colorBackground));
        backgroundPaint.setColor(color);
    }

    /**
     * Draws vertical grid lines in the given colour or, when isText is set, the frequency numbers
     * in the bottom margin with textPaint, whose colour is left unchanged. Frequencies whose
     * column falls outside the frame are skipped.
     */
    public final void drawFrequencyGrid(Canvas canvas, int[] frequencies, @ColorRes int color, boolean isText) {
        if (!isText)
            linePaint.setColor(getContext().getColor(color));
        for (int frequency : frequencies) {
            float stereoX = (float) frequencyToX(frequency);
            if (stereoX < getLeftEdge() || stereoX > getRightEdge())
                continue;
            if (isText) {
                String text = String.valueOf(frequency);
                Rect bounds = new Rect();
                textPaint.getTextBounds(text, 0, text.length(), bounds);
                // The baseline sits at the lower edge plus half of (margin + text height), which
                // centres the label in the bottom margin, because that margin equals
                // getUpperEdge(). clampX moves a label at x 0, such as 20 Hz, to four times
                // minSpacing so it is not cut off.
                canvas.drawText(text, clampX(stereoX), getLowerEdge() + ((getUpperEdge() + (bounds.bottom - bounds.top)) / 2f), textPaint);
            } else
                canvas.drawLine(stereoX, getUpperEdge(), stereoX, getLowerEdge(), linePaint);
        }
    }

    /**
     * Sets the marker height. Types 0, 3 and 4 use the gain. Types 1 and 2 scale the ripple so
     * that 29 maps to 20, so a ripple of 14.5 gives 10. Any other type sits at 0 dB.
     */
    public final float getDisplayGain(PeqParameter parameter) {
        int type = parameter.getType();
        if (type == 0 || type == 3 || type == 4)
            return parameter.getGain();
        else if (type == 1 || type == 2)
            return parameter.getRipple() / 29f * 20f;
        return 0f;
    }

    /**
     * The left and right edges are the sides of the view. The top and bottom edges each leave a 20
     * dp margin, which holds the labels.
     */
    private float getLeftEdge() {
        return 0;
    }

    private float getLowerEdge() {
        return getHeight() - getUpperEdge();
    }

    private float getRightEdge() {
        return getWidth() - getLeftEdge();
    }

    private float getUpperEdge() {
        return MediaUtil.dpToPx(20f, getContext());
    }

    /**
     * Returns a frequency in Hz, not a gain: the table entry x pixels to the right of the active
     * parameter's marker column, clamped to the table. For example, a marker at column 300 and x =
     * -10 give frequencies[290]. It needs an active parameter and a sized view.
     */
    public float getTargetCurveValue(float x) {
        float frequencyX = (float) (frequencyToX(parameters.activeParameter.getFrequency()) + x);
        int index = Math.round(frequencyX - getLeftEdge());
        index = Math.min(index, frequencies.length - 1);
        index = Math.max(index, 0);
        return (float) frequencies[index];
    }

    /**
     * y is an offset from the active parameter's marker, so it is first made absolute and then
     * gainToY is inverted. With the default ±20 dB range, a y halfway between the edges gives
     * percent 0.5 and gain 0. Results are clamped to the range.
     */
    public float yToGain(float y) {
        y += gainToY(parameters.activeParameter.getGain());
        float percent = 1f - ((y - getUpperEdge()) / (getLowerEdge() - getUpperEdge()));
        float gain = ((maxGain - minGain) * percent) + minGain;
        gain = Math.min(gain, maxGain);
        gain = Math.max(gain, minGain);
        return gain;
    }

    public double frequencyToX(double frequency) {
        int index;
        // 二分法查找frequency在频率数组中的下标
        int min = 0;
        int max = frequencies.length;
        // min and max move to guess itself rather than past it, so the loop ends when guess stops
        // changing. Between entries k and k+1 it settles on k, the lower one. A frequency below 20
        // Hz gives 0, and one above the last entry gives the last index.
        int guess = ((min + max) / 2);
        while (true) {
            if (guess < 0) {
                index = 0;
                break;
            } else if (guess > frequencies.length - 1) {
                index = frequencies.length - 1;
                break;
            } else {
                if (frequencies[guess] == frequency) {
                    index = guess;
                    break;
                } else if (frequencies[guess] > frequency)
                    max = guess;
                else if (frequencies[guess] < frequency)
                    min = guess;
                int lastGuess = guess;
                guess = ((min + max) / 2);
                if (guess == lastGuess) {
                    index = guess;
                    break;
                }
            }
        }
        // 频率数组按像素对数分布，下标即X坐标
        return index + getLeftEdge();
    }

    public final float gainToY(float gain) {
        // 画布坐标系下使用gain插值获取绘制Y坐标
        float availableHeight = getLowerEdge() - getUpperEdge(); // 上下填充
        // Linear map with maxGain at the upper edge and minGain at the lower edge; gains outside
        // the range land in the margins or beyond. For example, with ±20 dB and edges at 20 and
        // 420 px, 0 dB gives 220 px and 10 dB gives 120 px.
        return (1 - (gain - minGain) / (maxGain - minGain)) * availableHeight + getUpperEdge();
    }

    /**
     * Only an x at or below zero changes, to four times minSpacing; a positive x is returned as it
     * is.
     */
    public final float clampX(float x) {
        if (x <= 0)
            x = minSpacing * 4f;
        return x;
    }

    /**
     * With aRaw, data must be sorted by ascending frequency and is resampled onto the shared
     * 101-frequency grid. Otherwise the list is stored as given and, with zeroPoint1kHz, shifted
     * in place. The method ends by posting invalidate to the UI thread, so a redraw follows even
     * when it is called from another thread.
     */
    public void setResponseData(List<float[]> data, boolean aRaw, boolean zeroPoint1kHz) {
        if (aRaw) {
            // Filled here and handed to onDraw only when complete.
            List<float[]> points = new ArrayList<>();
            // Null data clears the curve; the empty list still lets onDraw draw the grid and
            // frame.
            if (data == null) {
                this.points = points;
                return;
            }
            float[] logFrequencies;
            // 2Hz到20kHz之间按对数均匀分布的101个频率，只计算一次
            synchronized (ImpulseResponses.class) {
                logFrequencies = ImpulseResponses.logFrequencies;
                if (logFrequencies == null) {
                    logFrequencies = new float[101];
                    logFrequencies[0] = 2f;
                    for (int i = 1; i < 101; i++) {
                        // log2(2) is 1, so the exponents run from 1 to log2(20000) in 100 equal
                        // steps. i = 100 gives 20000 Hz, and each step multiplies the frequency by
                        // about 1.0965.
                        double startExponent = Math.log(2.0) / Math.log(2.0);
                        logFrequencies[i] = (float) Math.pow(2.0,
                                (Math.log(20000.0) / Math.log(2.0) - Math.log(2.0) / Math.log(2.0)) * i / 100 + startExponent);
                    }
                    ImpulseResponses.logFrequencies = logFrequencies;
                }
            }
            // 二分查找包含该频率的区间并线性插值
            for (float frequency : logFrequencies) {
                // Searches the intervals [data[mid], data[mid+1]]. A frequency outside the range
                // of the data ends the loop without adding a point, and fewer than two data points
                // give no points at all.
                int high = data.size() - 2;
                int low = 0;
                while (low <= high) {
                    int mid = (high - low) / 2 + low;
                    float lowFrequency = data.get(mid)[0];
                    float highFrequency = data.get(mid + 1)[0];
                    float lowGain = data.get(mid)[1];
                    float highGain = data.get(mid + 1)[1];
                    if (highFrequency < frequency) {
                        low = mid + 1;
                        continue;
                    }
                    if (lowFrequency > frequency) {
                        high = mid - 1;
                        continue;
                    }
                    // Linear interpolation: between (900 Hz, 2 dB) and (1100 Hz, 4 dB), a
                    // frequency of 1000 Hz gives ratio 0.5 and 3 dB.
                    float ratio = (frequency - lowFrequency) / (highFrequency - lowFrequency);
                    points.add(new float[]{frequency, highGain * ratio + (1f - ratio) * lowGain});
                    break;
                }
            }
            this.points = points;
        } else {
            this.points = data;
            if (zeroPoint1kHz) {
                // This local shadows the field zeroY, which stays untouched. It takes the gain of
                // the lower point of the last interval that contains 1000 Hz. Subtracting it from
                // every point brings that point to 0 dB; with no such interval the shift is 0.
                float zeroY = 0f;
                for (int i = 0; i < points.size() - 1; i++) {
                    if (points.get(i)[0] <= 1000f && 1000f <= points.get(i + 1)[0])
                        zeroY = points.get(i)[1];
                }
                for (int i = 0; i < points.size(); i++) {
                    // This changes the caller's arrays, since the list was stored without copying.
                    points.get(i)[1] -= zeroY;
                }
            }
        }
        Context context = getContext();
        // Unwraps ContextWrapper layers until an Activity is reached; the cast that follows
        // requires that Activity to be MainActivity.
        while (!(context instanceof Activity) && context instanceof ContextWrapper)
            context = ((ContextWrapper) context).getBaseContext();
        ((MainActivity) context).runOnUiThread(PeqVisualizerView.this::invalidate);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (cacheEnabled && cachedBitmap != null) {
            canvas.drawBitmap(cachedBitmap, 0, 0, null);
            return;
        }
        if (points == null)
            return;
        // 渐进变化的频率刻度
        // 20、30、40 ... 90、200、300 ... 900、2k、 3k... 20k 这些频率画次要网格线
        int[] gridFrequencies = {20, 30, 40, 50, 60, 70, 80, 90, 200, 300, 400, 500, 600, 700, 800, 900, 2000, 3000, 4000, 5000, 6000, 7000, 8000, 9000, 20000};
        drawFrequencyGrid(canvas, gridFrequencies, R.color.gridSecondary, false);
        // 外边框
        canvas.drawLine(getLeftEdge(), getUpperEdge(), getLeftEdge(), getLowerEdge(), linePaint);
        canvas.drawLine(getLeftEdge(), getUpperEdge(), getRightEdge(), getUpperEdge(), linePaint);
        canvas.drawLine(getRightEdge(), getLowerEdge(), getRightEdge(), getUpperEdge(), linePaint);
        canvas.drawLine(getRightEdge(), getLowerEdge(), getLeftEdge(), getLowerEdge(), linePaint);
        // The alignment stays on the shared textPaint, so the frequency labels drawn after the
        // curve are also left-aligned. The right alignment set for "hz" stays in place until this
        // line runs again.
        textPaint.setTextAlign(Align.LEFT);
        // Draws one line per 5 dB strictly inside the range. With ±20 dB that is -15 to 15, seven
        // lines, each labelled at clampX(0), which is four times minSpacing.
        for (float i = minGain + 5f; i < maxGain; i += 5f) {
            float y = gainToY(i);
            if (y < getUpperEdge() || y > getLowerEdge())
                continue;
            canvas.drawLine(getLeftEdge(), y, getRightEdge(), y, linePaint);
            String text = String.valueOf((int) i);
            Rect bounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            canvas.drawText(text, clampX(getLeftEdge() / 2f), y, textPaint);
        }
        // 20，100，1k，10k
        int[] frameFrequencies = {20, 100, 1000, 10000};
        drawFrequencyGrid(canvas, frameFrequencies, R.color.gridPrimary, false);
        // The curve uses the accent colour at 1.5 dp. Only the width is restored afterwards, so
        // the parameter markers drawn later with linePaint keep the accent colour.
        linePaint.setColor(getContext().getColor(R.color.colorAccent));
        linePaint.setStrokeWidth(Math.round(MediaUtil.dpToPx(1.5f, getContext())));

        // A value of -1 means no vertex has been placed yet.
        float lastX = -1, lastY = -1;
        for (float[] point : points) {
            float y = point[1];
            float frequency = point[0];
            float stereoX = (float) frequencyToX(frequency);
            float pos = gainToY(y);
            // Thins the curve: a point is used only if it lies at least minSpacing to the right of
            // the last used one. Points that map to the same or an earlier column, such as those
            // above the table's last frequency, are dropped.
            if (stereoX - lastX >= minSpacing || lastX == -1) {
                if (lastX >= 0 && lastY != -1) {
                    // Each segment is a quad from the zeroY baseline up to the curve, filled first
                    // so the stroke lies on top of it.
                    Path path = new Path();
                    path.moveTo(lastX, zeroY);
                    path.lineTo(lastX, lastY);
                    path.lineTo(stereoX, pos);
                    path.lineTo(stereoX, zeroY);
                    path.close();
                    if (fillPaint != null)
                        canvas.drawPath(path, fillPaint);
                    canvas.drawLine(lastX, lastY, stereoX, pos, linePaint);
                }
                lastX = stereoX;
                lastY = pos;
            }
        }
        linePaint.setStrokeWidth(Math.round(MediaUtil.dpToPx(1, getContext())));
        // 挡住超出范围的波形
        canvas.drawRect(0, 0, getRight(), getUpperEdge(), backgroundPaint);
        canvas.drawRect(0, getLowerEdge(), getRight(), getBottom(), backgroundPaint);
        // 重新绘制文字
        drawFrequencyGrid(canvas, frameFrequencies, R.color.gridPrimary, true);
        canvas.drawText("dB", clampX(getLeftEdge() / 2f), getUpperEdge(), textPaint);
        Rect bounds = new Rect();
        textPaint.setTextAlign(Align.RIGHT);
        textPaint.getTextBounds("hz", 0, 2, bounds);
        // Right-aligned at the right edge, since half of getLeftEdge() is 0, and centred in the
        // bottom margin like the frequency labels.
        canvas.drawText("hz", clampX(getLeftEdge() / 2f + getRightEdge()), getLowerEdge() + ((getUpperEdge() + (bounds.bottom - bounds.top)) / 2f), textPaint);
        // draw parameters
        if (parameters != null) {
            PeqParameter activeParameter = parameters.activeParameter;
            // Enabled non-active parameters come first, as outlined circles numbered from 1 by
            // list position; the active one is drawn afterwards so its marker lies on top.
            for (int i = 0; i < parameters.getParameterCount(); i++) {
                PeqParameter parameter = parameters.getParameter(i);
                if (parameter == activeParameter) continue;
                if (!parameter.isOn()) continue;
                float gain = getDisplayGain(parameter);
                canvas.drawCircle((float) frequencyToX(parameter.getFrequency()), gainToY(gain), MediaUtil.dpToPx(10f, getContext()), linePaint);
                canvas.drawCircle((float) frequencyToX(parameter.getFrequency()), gainToY(gain), MediaUtil.dpToPx(10f, getContext()), linePaint);
                String text = String.valueOf(i + 1);
                accentTextPaint.getTextBounds(text, 0, text.length(), bounds);
                canvas.drawText(text, (float) frequencyToX(parameter.getFrequency()), gainToY(gain) + ((bounds.bottom - bounds.top) / 2f), accentTextPaint);
            }
            if (parameters.hasActiveParameter() && activeParameter.isOn()) {
                float gain = getDisplayGain(activeParameter);
                // accentTextPaint keeps the default fill style, so this draws a solid accent disc.
                // linePaint then outlines it, and the number is written in white.
                canvas.drawCircle((float) frequencyToX(activeParameter.getFrequency()), gainToY(gain), MediaUtil.dpToPx(10f, getContext()), accentTextPaint);
                canvas.drawCircle((float) frequencyToX(activeParameter.getFrequency()), gainToY(gain), MediaUtil.dpToPx(10f, getContext()), linePaint);
                String text = String.valueOf(parameters.parameters.indexOf(activeParameter) + 1);
                accentTextPaint.getTextBounds(text, 0, text.length(), bounds);
                canvas.drawText(text, (float) frequencyToX(activeParameter.getFrequency()), gainToY(gain) + ((bounds.bottom - bounds.top) / 2f), whiteTextPaint);
            }
        }
    }

    /**
     * A WRAP_CONTENT height is three quarters of the width, divided by 4 first in integers, plus
     * 40 dp for the two margins. For example, 1080 px gives 810 px plus 40 dp. Any other height is
     * taken from the measure spec.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //Get the width measurement
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        //Get the height measurement
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        Log.d("PeqVisualizerView", "widthSpecMode " + widthSpecMode + " widthSpecSize " + widthSpecSize + " heightSpecMode " + heightSpecMode + " heightSpecSize " + heightSpecSize);
        Log.d("PeqVisualizerView", " " + MeasureSpec.AT_MOST);

        // getDefaultSize gives the spec size for AT_MOST and EXACTLY and the suggested minimum for
        // UNSPECIFIED.
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = 0;
        if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            h = w / 4 * 3;
            h += Math.round(MediaUtil.dpToPx(40f, getContext()));
        } else
            h = heightSpecSize;
        setMeasuredDimension(w, h);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // One table entry per pixel column. b is the step ratio for which 20·b^count equals
        // maxFrequency, so the last entry stays just below it. For example, 1080 px and 16000 Hz
        // give a ratio of 800 and b ≈ 1.0062.
        int frequencyCount = Math.round(getRightEdge() - getLeftEdge());
        double b = Math.pow(Math.E, Math.log((double) maxFrequency / 20) / frequencyCount);
        frequencies = new double[frequencyCount];
        for (int i = 0; i < frequencies.length; i++) {
            if (i == 0)
                frequencies[i] = 20;
            else
                frequencies[i] = frequencies[i - 1] * b;
        }
        // zeroY is computed only here, from zeroYAmplitude.
        zeroY = gainToY(zeroYAmplitude);
        if (cacheEnabled) {
            // Cleared first so that draw() runs the full onDraw instead of copying the old bitmap.
            cachedBitmap = null;
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
            cachedBitmap = bitmap;
        }
    }

    public void setMaxFrequency(int frequency) {
        maxFrequency = frequency;
    }

    /**
     * Reads the peq_show_target_curve preference and passes it to buildFilters; a null result
     * returns early and keeps the previous curve. Unlike setResponseData, this casts getContext()
     * straight to MainActivity.
     */
    public void setParameters(final PeqParameter.PeqManager peqManager) {
        this.parameters = peqManager;
        boolean zeroat1kHz = AppUtils.getBooleanOr(getContext(), "peq_show_target_curve", false);
        float[][][] filters = ImpulseResponses.buildFilters((MainActivity) getContext(), this.parameters, true, zeroat1kHz);
        if (filters == null)
            return;
        setResponseData(ImpulseResponses.computeResponse(getContext(), 32000, false, filters), false, false);
    }

    /**
     * The enabled parameter whose marker (10 dp round) holds the point, the active one first;
     * null if none does.
     */
    public PeqParameter getClickedParameter(float x, float y) {
        if (parameters == null) return null;
        float radius = MediaUtil.dpToPx(10f, getContext());
        PeqParameter hit = null;
        for (int i = 0; i < parameters.getParameterCount(); i++) {
            PeqParameter parameter = parameters.getParameter(i);
            if (!parameter.isOn()) continue;
            float dx = x - (float) frequencyToX(parameter.getFrequency());
            float dy = y - gainToY(getDisplayGain(parameter));
            // Compares squared distances against the 10 dp radius. Among overlapping markers that
            // are not active, the lowest list index wins.
            if (dx * dx + dy * dy <= radius * radius) {
                if (parameter == parameters.activeParameter) return parameter;
                if (hit == null) hit = parameter;
            }
        }
        return hit;
    }

    /**
     * Takes effect only when onSizeChanged next recomputes zeroY; no redraw is requested.
     */
    public void setZeroYAmplitude(float zeroYAmplitude) {
        this.zeroYAmplitude = zeroYAmplitude;
    }
}

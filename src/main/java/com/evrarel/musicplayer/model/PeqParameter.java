/*
 * Holds one band of a parametric equalizer: its filter type, frequency, gain, Q, ripple, order and
 * an on flag. The nested PeqManager holds the shared list of bands the UI edits. Setters clamp
 * each value to a fixed range, and Gson turns the list into JSON under one preference key and
 * back. PeqManager keeps one static instance, tracks which band is active and outlines its card,
 * and snapshots the list for undo. After each save it posts a delayed task that hands the DSP
 * settings to MainActivity on its UI thread; convertToEqMatrix groups switched-on bands by type
 * into float arrays.
 */
package com.evrarel.musicplayer.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import androidx.annotation.Keep;

import com.google.android.material.card.MaterialCardView;
import com.evrarel.musicplayer.MainActivity;
import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.util.MediaUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Stack;

import com.google.gson.Gson;

import app.spline.AppUtils;

@Keep
public class PeqParameter {
    /**
     * The type values 0 to 4 also index the arrays built in convertToEqMatrix, so they must stay
     * consecutive from 0.
     */
    public static final int TYPE_PEAK = 0;
    public static final int TYPE_LOW_PASS = 1;
    public static final int TYPE_HIGH_PASS = 2;
    public static final int TYPE_LOW_SHELF = 3;
    public static final int TYPE_HIGH_SHELF = 4;

    private static final int[] FILTER_TYPES = {TYPE_PEAK, TYPE_LOW_PASS, TYPE_HIGH_PASS, TYPE_LOW_SHELF, TYPE_HIGH_SHELF};

    /**
     * Gson writes these fields straight from JSON, bypassing the clamping setters, so loaded
     * values are whatever was stored.
     */
    private int type;
    private float frequency;
    private float q;
    private float gain;
    private float ripple;
    private float order;
    private boolean isOn;

    public static final String SHARED_PREFERENCE_KEY = "peq_parameters";

    /**
     * Returns the shared manager. When the stored JSON parses to null, getInstance supplies one
     * with a single default band; otherwise the parsed bands seed a new manager, but only if none
     * exists yet.
     */
    public static PeqManager getPeqParameters(Context context) {
        String json = AppUtils.getString2(context, SHARED_PREFERENCE_KEY);
        Gson parser = new Gson();
        PeqParameter[] tmp = parser.fromJson(json, PeqParameter[].class);
        if (tmp == null) {
            return PeqManager.getInstance(context);
        } else {
            ArrayList<PeqParameter> array = new ArrayList<>(Arrays.asList(tmp));
            // An existing instance wins, so the list just parsed is dropped and in-memory edits
            // are kept.
            if (PeqManager.instance == null) {
                PeqManager.instance = new PeqManager(context, array);
            }
            PeqManager.instance.setContext(context);
            return PeqManager.instance;
        }
    }

    public final void setFrequency(float frequency) {
        // Clamped to 20..20000; for example, 15 becomes 20 and 30000 becomes 20000.
        this.frequency = Math.min(Math.max(frequency, 20), 20000);
    }

    public final void setGain(float gain) {
        // Clamped to -50..50.
        this.gain = Math.min(Math.max(gain, -50), 50);
    }

    public final void setOn(boolean on) {
        isOn = on;
    }

    public final void setOrder(float order) {
        // Clamped to 2..20 and kept as a float; getOrder rounds it to an even value.
        this.order = Math.max(2, Math.min(20, order));
    }

    public final void setQ(float q) {
        // Clamped to 0.1..20. The bound 0.1 is a double, so the result is cast back to float.
        this.q = (float) Math.min(Math.max(q, 0.1), 20);
    }

    public final void setRipple(float ripple) {
        // Clamped to 0..29.
        this.ripple = Math.max(0, Math.min(29, ripple));
    }

    public final void setType(int type) {
        // Not clamped. A value outside the TYPE_ constants is stored but skipped by
        // convertToEqMatrix.
        this.type = type;
    }

    /**
     * Sets every clamped value at once. Type and the on flag are left as they are, and the int
     * order is widened to float.
     */
    public final void setValue(float frequency, float gain, float q, float ripple, int order) {
        setFrequency(frequency);
        setGain(gain);
        setQ(q);
        setRipple(ripple);
        setOrder(order);
    }

    public float getFrequency() {
        return frequency;
    }

    public float getGain() {
        return gain;
    }

    public int getOrder() {
        // Rounds order/2 to the nearest integer and doubles it, which gives an even order. For
        // example, 5 gives 2.5, rounded to 3, so 6; 7 gives 3.5, rounded to 4, so 8.
        return Math.round(order / 2) * 2;
    }

    public float getOrderRaw() {
        return order;
    }

    public float getQ() {
        return q;
    }

    public float getRipple() {
        return ripple;
    }

    public int getType() {
        return type;
    }

    public boolean isOn() {
        return isOn;
    }

    /**
     * Owns the editable band list, the active band and the undo snapshots. Callers reach it
     * through the static instance, which getInstance and getPeqParameters create on first use.
     */
    public static class PeqManager {
        public static PeqManager instance;
        public ArrayList<PeqParameter> parameters;
        public PeqParameter activeParameter;

        // 이전 조작 기능을 위한 스택
        public Stack<ArrayList<PeqParameter>> undoStack;

        /**
         * Weak so that the statically held manager does not keep an activity alive. The apply task
         * and the stroke updates use whatever context it still refers to.
         */
        public WeakReference<Context> contextRef;



        /**
         * init runs first and builds a default band, the undo stack and the apply thread; the
         * loaded list then replaces that band.
         */
        public PeqManager(Context context, ArrayList<PeqParameter> parameters) {
            contextRef = new WeakReference<>(context);
            init();
            this.parameters = parameters;
            // An empty loaded list passes null, and searching no bands leaves no band active.
            if (getParameterCount() > 0) {
                this.setActiveParameter(getParameter(0));
            } else {
                this.setActiveParameter(null);
            }
        }

        public void setContext(Context context) {
            // Only a MainActivity replaces the stored context, because the apply task acts only on
            // one; other contexts are ignored.
            if (context instanceof MainActivity) {
                contextRef = new WeakReference<>(context);
            }
        }

        /**
         * Creates the shared manager with one default band on the first call; later calls only
         * refresh the context.
         */
        public static PeqManager getInstance(Context context) {
            if (instance == null) {
                instance = new PeqManager(context);
            }
            instance.setContext(context);
            return instance;
        }

        /**
         * Returns five arrays indexed by the TYPE_ constants, one row per switched-on band. Rows
         * are peak {frequency, gain, Q}, low- and high-pass {frequency, ripple, even order}, and
         * shelves {frequency, gain}. For example, two active peaks and one inactive low-pass give
         * ret[TYPE_PEAK] two rows and ret[TYPE_LOW_PASS] none.
         */
        public float[][][] convertToEqMatrix() {
            float[][][] ret = new float[FILTER_TYPES.length][][];
            Object[] tmp = new Object[FILTER_TYPES.length];
            tmp[TYPE_PEAK] = new ArrayList<float[]>();
            tmp[TYPE_LOW_PASS] = new ArrayList<float[]>();
            tmp[TYPE_HIGH_PASS] = new ArrayList<float[]>();
            tmp[TYPE_LOW_SHELF] = new ArrayList<float[]>();
            tmp[TYPE_HIGH_SHELF] = new ArrayList<float[]>();

            // 파라메트릭 eq, q, order, ripple 같이 전달해야 함
            for (int i = 0; i < parameters.size(); i++) {
                PeqParameter param = parameters.get(i);
                if (!param.isOn()) continue;
                int type = param.getType();
                // There is no default case, so a band whose type is not one of the five adds no
                // row.
                switch (type) {
                    case TYPE_PEAK:
                        ((ArrayList<float[]>) tmp[TYPE_PEAK]).add(new float[]{
                                param.getFrequency(),
                                param.getGain(),
                                param.getQ()});
                        break;

                    case TYPE_LOW_PASS:
                        ((ArrayList<float[]>) tmp[TYPE_LOW_PASS]).add(new float[]{
                                param.getFrequency(),
                                param.getRipple(),
                                param.getOrder()});
                        break;
                    case TYPE_HIGH_PASS:
                        ((ArrayList<float[]>) tmp[TYPE_HIGH_PASS]).add(new float[]{
                                param.getFrequency(),
                                param.getRipple(),
                                param.getOrder()});
                        break;
                    case TYPE_LOW_SHELF:
                        ((ArrayList<float[]>) tmp[TYPE_LOW_SHELF]).add(new float[]{
                                param.getFrequency(),
                                param.getGain()});
                        break;
                    case TYPE_HIGH_SHELF:
                        ((ArrayList<float[]>) tmp[TYPE_HIGH_SHELF]).add(new float[]{
                                param.getFrequency(),
                                param.getGain()});
                        break;
                }

            }
            Log.d("convertToEqMatrix", "lowPassList.size() " + ((ArrayList<float[]>) tmp[TYPE_LOW_PASS]).size());
            // toArray on an empty list gives a zero-length array, so each slot is non-null even
            // when no band has that type.
            ret[TYPE_PEAK] = ((ArrayList<float[]>) tmp[TYPE_PEAK]).toArray(new float[0][]);
            ret[TYPE_LOW_PASS] = ((ArrayList<float[]>) tmp[TYPE_LOW_PASS]).toArray(new float[0][]);
            ret[TYPE_HIGH_PASS] = ((ArrayList<float[]>) tmp[TYPE_HIGH_PASS]).toArray(new float[0][]);
            ret[TYPE_LOW_SHELF] = ((ArrayList<float[]>) tmp[TYPE_LOW_SHELF]).toArray(new float[0][]);
            ret[TYPE_HIGH_SHELF] = ((ArrayList<float[]>) tmp[TYPE_HIGH_SHELF]).toArray(new float[0][]);
            return ret;
        }

        public PeqParameter getParameter(int index) {
            return parameters.get(index);
        }

        public int getParameterCount() {
            return parameters.size();
        }

        public boolean hasActiveParameter() {
            return activeParameter != null;
        }

        public PeqManager(Context context) {
            contextRef = new WeakReference<>(context);
            init();
        }

        // 상태를 초기화하는 메서드
        public final void init() {
            // Resets to one default, active band and an empty undo history.
            parameters = new ArrayList<>();
            undoStack = new Stack<>();

            // 초기 파라미터 추가
            PeqParameter parameter0 = new PeqParameter();
            parameters.add(parameter0);
            setActiveParameter(parameter0);

            // The background thread is made once per manager; calling init again keeps the
            // existing thread, handler and task.
            if (applyThread == null) {
                applyThread = new HandlerThread("PeqApply");
                applyThread.start();
                applyHandler = new Handler(applyThread.getLooper());
                // The task runs on the PeqApply thread and only hops to the UI thread. Nothing
                // happens if the stored context is gone or is not a MainActivity.
                applyRunnable = new Runnable() {

                    @Override
                    public void run() {

                        // MainActivity의 runOnUiThread 호출
                        if (contextRef.get() instanceof MainActivity) {
                            MainActivity m = (MainActivity) contextRef.get();
                            m.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Settings are read when the task runs, not when the save was
                                    // made, so the latest value is applied.
                                    DspSettings settings = (DspSettings) MediaUtil.getPurchaseViewModel(m).getDspSettings().getValue();
                                    m.applyDspSettings(settings);
                                }
                            });
                        }
                    }
                };
            }
        }

        public void pushHistory() {
            ArrayList<PeqParameter> previousState = new ArrayList<>();
            for (PeqParameter param : parameters) {
                // Each band is copied with the copy constructor, so later edits to the live list
                // do not alter the snapshot.
                previousState.add(new PeqParameter(param));
            }
            undoStack.push(previousState);
        }

        @Override
        public void finalize() throws Throwable {
            applyThread.quitSafely();
            super.finalize();
        }

        public final void savePeqParameters() {
            // Writes to the default shared preferences with apply, which updates memory at once
            // and disk later.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextRef.get());
            SharedPreferences.Editor editor = prefs.edit();
            Gson parser = new Gson();
            String json = parser.toJson(parameters);
            editor.putString(SHARED_PREFERENCE_KEY, json);
            editor.apply();
            // Removing the pending task before posting means two saves 100 ms apart run the task
            // once, 500 ms after the last save.
            applyHandler.removeCallbacks(applyRunnable);
            applyHandler.postDelayed(applyRunnable, 500);
        }

        public void setActiveParameter(PeqParameter param) {
            // Cleared first, so an off band, or a null search that finds nothing switched on,
            // leaves no band active.
            this.activeParameter = null;
            if (param == null) {
                // null picks the first band that is on, in list order.
                for (int i = 0; i < getParameterCount(); i++) {
                    PeqParameter p = getParameter(i);
                    if (p.isOn()) {
                        this.activeParameter = p;
                        break;
                    }
                }
            } else {
                if (param.isOn())
                    this.activeParameter = param;
            }
            // Every band's card is redrawn: the accent stroke for the active one and the
            // background colour for the rest.
            for (PeqParameter p : parameters) {
                p.setStrokeColor(contextRef.get(), (activeParameter == p));
            }
        }

        /**
         * Set by init; applyHandler posts applyRunnable onto applyThread's looper.
         */
        public Handler applyHandler;
        public HandlerThread applyThread;
        public Runnable applyRunnable;

    }

    /**
     * Card view of this band, set by setItemView. It is transient so Gson leaves it out of the
     * JSON, and the copy constructor does not carry it over.
     */
    private transient View itemView;

    public void setItemView(View itemView) {
        this.itemView = itemView;
    }


    public void setStrokeColor(Context context, boolean isSelected) {
        // A band with no view bound, such as one just loaded or copied, is skipped.
        if (itemView == null)
            return;

        MaterialCardView materialCardView = itemView.findViewById(R.id.peq_card);

        if (isSelected) {
            materialCardView.setStrokeColor(context.getColor(R.color.colorAccent));
        } else {
            materialCardView.setStrokeColor(context.getColor(R.color.colorBackground));
        }
    }

    /**
     * transient, so Gson never saves or restores it.
     */
    public transient int clickIndex;

    // PeqParameter 복사 생성자
    public PeqParameter(PeqParameter original) {
        // A null original leaves Java defaults: type 0 (peak), every number 0 and the band
        // switched off, unlike the default constructor.
        if (original == null) {
            return;
        }

        // 복사 대상이 되는 PeqParameter의 필드 값을 복사합니다.
        this.type = original.type;
        this.frequency = original.frequency;
        this.q = original.q;
        this.gain = original.gain;
        this.ripple = original.ripple;
        this.order = original.order;
        this.isOn = original.isOn;
    }

    // 기본 생성자
    public PeqParameter() {
        // 기본 값 할당
        type = TYPE_PEAK;
        // Defaults are a peak at frequency 1000 with Q 1, no gain, order 2, switched on. Gson also
        // starts from these before filling in the stored fields.
        frequency = 1000;
        q = 1;
        gain = 0;
        ripple = 0;
        order = 2;
        isOn = true;
    }

}

/*
 * Holds the user's DSP choices and the device facts that gate them. The convolver and limiter are
 * each reported as DISABLED, OFF or ON. Bypass overrides both: it applies when output is the
 * speaker and headphone detection is enabled, or when the sample rate is unsupported. While
 * bypassed, each effect reports DISABLED and limiter changes are ignored. Speaker changes are also
 * written to preferences.
 */
package com.evrarel.musicplayer.model;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;

import java.io.Serializable;

import app.spline.AppUtils;

@Keep
public class DspSettings implements Serializable {

    /**
     * State codes returned by getConvolverState and getLimiterState.
     */
    public final static int DISABLED = 0;
    public final static int OFF = 1;
    public final static int ON = 2;

    private boolean useConvolver = false;
    private boolean useLimiter = false;
    /**
     * Starts true, so output counts as speaker until setIsSpeaker reports otherwise.
     */
    private boolean isSpeaker = true;
    private boolean isSampleRateSupported = true;
    private boolean isAuthorizeComplete = false;

    public DspSettings() {
        Log.d("DspSettings", new StringBuilder("init isSpeaker:").append(isSpeaker).toString());
    }

    public int getConvolverState(Context context) {
        return getStateHelper(context, useConvolver);
    }

    public int getLimiterState(Context context) {
        return getStateHelper(context, useLimiter);
    }

    public boolean isAuthorizeComplete() {
        return isAuthorizeComplete;
    }

    public boolean isBypass(Context context) {
        // The && binds first. With speaker true and detection disabled, bypass depends only on the
        // sample rate flag. With speaker true, detection enabled and a supported rate, it is true.
        return isSpeaker && !AppUtils.isHeadphoneDetectDisabled(context) || !isSampleRateSupported;
    }

    public boolean isConvolverActive(Context context) {
        return getConvolverState(context) == ON;
    }

    public boolean isConvolverOnByUser() {
        return useConvolver;
    }

    public boolean isSpeaker(Context context) {
        // With detection disabled, output never counts as speaker, which matches the bypass rule.
        if (AppUtils.isHeadphoneDetectDisabled(context)) {
            return false;
        }
        return isSpeaker;
    }

    public void setIsAuthorizeComplete(boolean isAuthorizeComplete) {
        this.isAuthorizeComplete = isAuthorizeComplete;
    }

    public void setIsSpeaker(Context context, boolean isSpeaker) {
        Log.d("DspSettings", "setIsSpeaker " + isSpeaker);
        // Stored inverted, as a headphones-plugged-in flag.
        AppUtils.putBoolean(context, "is_headphone_plugged_in", !isSpeaker);
        this.isSpeaker = isSpeaker;
    }

    public void setSampleRateSupported(boolean isSampleRateSupported) {
        this.isSampleRateSupported = isSampleRateSupported;
    }

    public void setUseConvolver(boolean useConvolver) {
        this.useConvolver = useConvolver;
    }

    public void setUseLimiter(Context context, boolean useLimiter) {
        // While bypassed, the requested value is dropped instead of saved for later.
        if (!isBypass(context)) {
            this.useLimiter = useLimiter;
        }
    }

    @Override
    public String toString() {
        return new StringBuilder("DspSettings{useConvolver=")
                .append(useConvolver)
                .append(", useLimiter=")
                .append(useLimiter)
                .append(", isSpeaker=")
                .append(isSpeaker)
                .append(", isSampleRateSupported=")
                .append(isSampleRateSupported)
                .append(", isAuthorizeComplete=")
                .append(isAuthorizeComplete)
                .append('}')
                .toString();
    }

    // Private Methods
    private int getStateHelper(Context context, boolean useDsp) {
        // Bypass takes priority over the user flag. Not bypassed with useConvolver true gives ON
        // (2); bypassed gives DISABLED (0) whatever the flag.
        return isBypass(context) ? DISABLED : useDsp ? ON : OFF;
    }
}

/*
 * Tracks one audio session: its id, the package names that use it, an optional DynamicsProcessing
 * instance, and the creation time. The released flag and the instance together give three states.
 * Released with no instance means a new one may be attached. Not released with an instance means
 * active. Not released with no instance is reported as invalid.
 */
package com.evrarel.musicplayer.model;

import android.content.Context;
import android.media.audiofx.DynamicsProcessing;

import androidx.annotation.Keep;

import com.evrarel.musicplayer.util.MediaUtil;

import java.util.Arrays;
import java.util.stream.Collectors;

@Keep
public class AudioSessionData {

    private int sessionId;
    private String[] packageNames;
    /**
     * Marked transient, so serializers that honor the modifier leave the effect out.
     */
    private transient DynamicsProcessing dp;
    private long timestamp;
    private boolean isReleased;

    public AudioSessionData(int sessionId, String[] packageNames, DynamicsProcessing dp) {
        this.sessionId = sessionId;
        this.packageNames = packageNames;
        this.dp = dp;
        this.timestamp = System.currentTimeMillis();
        // A session built without an effect starts as released, so canSetNewDp is true right away.
        this.isReleased = dp == null;
    }

    public boolean canSetNewDp() {
        return isReleased && dp == null;
    }

    public String getAppNamesAsString(Context context) {
        // Duplicate package names are dropped before their labels are looked up, so ["a","a","b"]
        // gives "labelA/labelB".
        return Arrays.stream(getPackageNames())
                .distinct()
                .map(packageName -> MediaUtil.getAppLabel(context, packageName))
                .collect(Collectors.joining("/"));
    }

    public DynamicsProcessing getDp() {
        return dp;
    }

    public String[] getPackageNames() {
        // An empty array stands in for null so callers such as the stream above can iterate
        // without a check.
        return packageNames == null ? new String[0] : packageNames;
    }

    public int getSessionId() {
        return sessionId;
    }

    /**
     * Checks if this session is in an invalid state.
     * Invalid if it's not released but also doesn't have a DynamicsProcessing instance.
     */
    public boolean isInvalid() {
        return !isReleased && dp == null;
    }

    /**
     * Checks if the session's data is older than 1 hour.
     */
    public boolean isOutOfDate() {
        // Measured from construction: 3600000 ms is one hour.
        return System.currentTimeMillis() - timestamp > 3600000L;
    }

    public void releaseDp() {
        // A second call does nothing, so release runs at most once per instance.
        if (dp != null) {
            dp.release();
            dp = null;
            isReleased = true;
        }
    }
}

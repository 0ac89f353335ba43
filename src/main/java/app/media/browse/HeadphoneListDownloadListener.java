/*
 * Download callback that logs the finished file and has its MusicViewModel reload the headphone
 * list, which also rebuilds the headphone rows when they have already been requested.
 */
package app.media.browse;

import android.util.Log;

import java.io.File;

import app.spline.AppUtils;

/** After files/headphone_list.json is downloaded, the headphone list is read again. */
public class HeadphoneListDownloadListener implements AppUtils.DownloadCallback {
    public final MusicViewModel owner;

    public HeadphoneListDownloadListener(MusicViewModel owner) {
        this.owner = owner;
    }

    @Override
    public void onFinished(File file) {
        Log.d("HeadphoneListDownload", "finished " + file);
        owner.loadHeadphones();
    }
}

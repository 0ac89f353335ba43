package app.media.browse;

import android.util.Log;

import java.io.File;

import app.spline.AppUtils;

/** files/extras.json (the activation server list) is read when it is needed, so this only logs. */
public class ServerListDownloadListener implements AppUtils.DownloadCallback {
    public final MusicViewModel owner;

    public ServerListDownloadListener(MusicViewModel owner) {
        this.owner = owner;
    }

    @Override
    public void onFinished(File file) {
        Log.d("ServerListDownload", "finished " + file);
    }
}

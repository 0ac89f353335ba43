package com.evrarel.musicplayer.host;

import android.app.Application;

/**
 * Test support, the system's part: the app's process as the system starts it. The app names no Application
 * class of its own, so it gets the platform's, with what the system installs in every process before the app's
 * code runs: here Android's key store ({@link AndroidKeyStoreProvider}). Named in robolectric.properties, so it
 * serves the start and every test.
 */
public class HostApplication extends Application {
    @Override
    public void onCreate() {
        AndroidKeyStoreProvider.install();
        super.onCreate();
    }
}

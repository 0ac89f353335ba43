package com.evrarel.musicplayer.host;

import android.media.MediaScannerConnection;

import org.robolectric.annotation.Implements;

/**
 * Test support, the system's part: MediaScannerConnection runs its own code, as on a device, instead of
 * Robolectric's shadow that only records the paths: on a background thread it asks the media store to scan each
 * file (the "scan_file" call, which the media store stand-in answers with the file's URI, registering the file
 * when it is not yet known) and calls the listener with that URI. Registered for every test in
 * robolectric.properties.
 */
@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {
}

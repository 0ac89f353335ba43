package com.evrarel.musicplayer.host;

import android.media.session.MediaController;

import org.robolectric.annotation.Implements;

/**
 * Test support: MediaController runs its own code, as on a device, instead of Robolectric's shadow that
 * keeps the callbacks, metadata and state to itself; so it talks to the session records of
 * {@link ShadowSessionManager}.
 */
@Implements(MediaController.class)
public class ShadowLiveMediaController {
}

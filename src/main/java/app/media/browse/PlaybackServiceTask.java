/*
 * When run, it makes the playback service given at construction abandon audio focus and does
 * nothing else.
 */
package app.media.browse;

import com.evrarel.musicplayer.MediaPlaybackService;

public class PlaybackServiceTask implements Runnable {

    public final MediaPlaybackService service;

    public PlaybackServiceTask(MediaPlaybackService mediaPlaybackService) {
        this.service = mediaPlaybackService;
    }

    @Override
    public void run() {
        service.abandonAudioFocus();
    }
}

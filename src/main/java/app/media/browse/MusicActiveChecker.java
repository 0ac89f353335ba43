package app.media.browse;

import android.media.AudioManager;

import com.evrarel.musicplayer.GlobalEqService;

/** Periodic check: in enhanced mode, while audio plays, refreshes the sessions from the dump. */
public final class MusicActiveChecker implements Runnable {
    public final GlobalEqService service;

    public MusicActiveChecker(GlobalEqService service) {
        this.service = service;
    }

    @Override
    public void run() {
        AudioManager audioManager = service.getSystemService(AudioManager.class);
        if (GlobalEqService.canDump && audioManager != null && audioManager.isMusicActive()) {
            GlobalEqService.refreshSessionsFromDump(service);
        }
    }
}

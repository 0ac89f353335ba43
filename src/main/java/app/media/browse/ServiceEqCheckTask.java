package app.media.browse;

import com.evrarel.musicplayer.GlobalEqService;

/** First check after the service starts: in enhanced mode, picks up the sessions already playing. */
public final class ServiceEqCheckTask implements Runnable {
    public final GlobalEqService service;

    public ServiceEqCheckTask(GlobalEqService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (GlobalEqService.canDump) {
            GlobalEqService.refreshSessionsFromDump(service);
        }
    }
}

/*
 * As a Consumer of session ids, removes a session's entry from the service's sessionDataMap and
 * releases that entry's effect.
 */
package session;

import com.evrarel.musicplayer.GlobalEqService;
import com.evrarel.musicplayer.model.AudioSessionData;

import java.util.function.Consumer;

/** Releases a session's effect and drops its record. */
public final class SessionCleanup implements Consumer<Integer> {
    public final GlobalEqService service;

    public SessionCleanup(GlobalEqService service) {
        this.service = service;
    }

    @Override
    public void accept(Integer sessionId) {
        // Removing before releasing means a repeated id finds no entry and releases nothing again.
        AudioSessionData data = service.sessionDataMap.remove(sessionId);
        if (data != null) {
            data.releaseDp();
        }
    }
}

/*
 * Holds a session, a kind and an arbitrary object, handing the session and kind to PayloadBase.
 */
package app.payload;

import session.Session;

public final class Payload extends PayloadBase {

    /**
     * Set once by the constructor, which does not check it for null.
     */
    public final Object payload;

    public Payload( Session session, int kind, int extra, Object payload) {
        super(session, kind);
        this.payload = payload;

    }

    @Override
    public int getKind() {
        return 0;
    }
}

/*
 * Stateless filter shared through INSTANCE; test is true exactly when the session's getDp() is not
 * null.
 */
package app.media.browse;

import com.evrarel.musicplayer.model.AudioSessionData;

import java.util.function.Predicate;

/** Keeps sessions that have an effect attached. */
public final class HasDspPredicate implements Predicate<AudioSessionData> {
    public static final HasDspPredicate INSTANCE = new HasDspPredicate();

    @Override
    public boolean test(AudioSessionData data) {
        return data.getDp() != null;
    }
}

package app.media.browse;

import com.evrarel.musicplayer.model.AudioSessionData;

import java.util.Map;
import java.util.function.Predicate;

/**
 * Filters of GlobalEqService. Over package names with the per-app switch map: mode 0 keeps enabled
 * apps, modes 1 and 2 keep apps the user has already decided on (enabled or not), mode 3 keeps apps
 * not decided yet. Over session ids with the session map: keeps sessions whose record is out of date.
 */
public final class MapPredicate implements Predicate<Object> {
    public final Map<String, Boolean> appEnabledMap;
    public final Map<Integer, AudioSessionData> sessionDataMap;
    public final int mode;

    public MapPredicate(Map<String, Boolean> appEnabledMap, int mode) {
        this.appEnabledMap = appEnabledMap;
        this.sessionDataMap = null;
        this.mode = mode;
    }

    public MapPredicate(Map<Integer, AudioSessionData> sessionDataMap) {
        this.appEnabledMap = null;
        this.sessionDataMap = sessionDataMap;
        this.mode = -1;
    }

    @Override
    public boolean test(Object key) {
        switch (mode) {
            case 0:
                return Boolean.TRUE.equals(appEnabledMap.get(key));
            case 1:
            case 2:
                return appEnabledMap.containsKey(key);
            case 3:
                return !appEnabledMap.containsKey(key);
            default:
                AudioSessionData data = sessionDataMap.get(key);
                return data == null || data.isOutOfDate();
        }
    }
}

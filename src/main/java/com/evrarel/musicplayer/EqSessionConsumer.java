/*
 * One Consumer class with three behaviours, and the constructor that was used picks which one
 * runs. Branch 0 turns each package-name key into a browsable MediaItem and appends it to a list.
 * Branches 1 and 2 take an audio session id and make the GlobalEqService send the open
 * audio-effect-control action for that session. They differ only in where the package list comes
 * from.
 */
package com.evrarel.musicplayer;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;

import com.evrarel.musicplayer.model.AudioSessionData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

public final class EqSessionConsumer implements Consumer {
    /**
     * Set only by the constructor: 0 for the map-and-list form, 1 for the HashMap form, 2 for the
     * Map form.
     */
    public final int branch;
    public final Object owner;
    public final Object payload;

    public EqSessionConsumer(GlobalEqService globalEqService, HashMap hashMap) {
        this.branch = 1;
        this.owner = globalEqService;
        this.payload = hashMap;
    }

    /**
     * A HashMap argument resolves at compile time to the HashMap overload, so this one is reached
     * only with a static type of Map. It stores its arguments the other way round: the service
     * goes in payload and the map in owner.
     */
    public EqSessionConsumer(GlobalEqService globalEqService, Map map) {
        this.branch = 2;
        this.payload = globalEqService;
        this.owner = map;
    }

    public EqSessionConsumer(Map map, ArrayList arrayList) {
        this.branch = 0;
        this.owner = map;
        this.payload = arrayList;
    }

    @Override
    public final void accept(Object key) {
        switch (this.branch) {
            case 0:
                Map map = (Map) this.owner;
                ArrayList arrayList = (ArrayList) this.payload;
                String packageName = (String) key;
                Bundle bundle = new Bundle();
                // The key's Boolean is copied into the "value" extra. A key missing from the map
                // makes the unboxing throw NullPointerException.
                bundle.putBoolean("value", ((Boolean) map.get(packageName)).booleanValue());
                MediaDescriptionCompat.Builder extras = new MediaDescriptionCompat.Builder().setMediaId(packageName).setTitle(packageName).setExtras(bundle);
                arrayList.add(new MediaBrowserCompat.MediaItem(extras.build(), 0));
                return;
            case 1:
                GlobalEqService globalEqService = (GlobalEqService) this.owner;
                HashMap hashMap = (HashMap) this.payload;
                Integer sessionId = (Integer) key;
                Objects.requireNonNull(globalEqService);
                // Branch 1 reads the package names from the AudioSessionData for that session and
                // clones the array before wrapping it.
                globalEqService.notifySessionAction(sessionId, "android.media.action.OPEN_AUDIO_EFFECT_CONTROL_SESSION", Arrays.asList((String[]) ((AudioSessionData) hashMap.get(sessionId)).getPackageNames().clone()));
                return;
            default:
                GlobalEqService globalEqService2 = (GlobalEqService) this.payload;
                Map map2 = (Map) this.owner;
                Integer sessionId2 = (Integer) key;
                Objects.requireNonNull(globalEqService2);
                // Branch 2 passes the map's list for the session as it is, which is null when the
                // id has no entry.
                globalEqService2.notifySessionAction(sessionId2, "android.media.action.OPEN_AUDIO_EFFECT_CONTROL_SESSION", (List) map2.get(sessionId2));
                return;
        }
    }
}

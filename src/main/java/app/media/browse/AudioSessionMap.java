package app.media.browse;

import com.evrarel.musicplayer.GlobalEqService;
import com.evrarel.musicplayer.model.AudioSessionData;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/** Gson type of the session map GlobalEqService stores under "SESSION_ID". */
public final class AudioSessionMap extends TypeToken<HashMap<Integer, AudioSessionData>> {
    public AudioSessionMap(GlobalEqService service) {
        super();
    }
}

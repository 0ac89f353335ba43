// Stand-in for the FFprobe media-information result (mobile-ffmpeg, native Android only, not served), as the
// song-info pop-up reads it.
package mediainfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the probe found in a file: overall bit rate in kb/s, tags and streams.
 */
public class ProbeInfo {
    public String bitrate;
    public final Map<String, String> tags = new LinkedHashMap<>();
    public final List<StreamInfo> streams = new ArrayList<>();
}

// Stand-in for the FFprobe media-information result (mobile-ffmpeg, native Android only, not served):
// the container tags, the duration in ms and a text dump of both.
package mediainfo;

import java.util.Map;

public class FfMediaInfo {
    public Map<String, String> tags;
    public long duration;
    public String raw;
}

// Stand-in for the FFprobe media-information result (mobile-ffmpeg, native Android only, not served), under the
// obfuscated names the code uses.
package o6;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the probe found in a file: overall bit rate in kb/s (b), tags (c) and streams (d).
 */
public class b_2 {
    public String b;
    public final Map<String, String> c = new LinkedHashMap<>();
    public final List<f_2> d = new ArrayList<>();
}

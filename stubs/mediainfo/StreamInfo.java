// Stand-in for the FFprobe media-information result (mobile-ffmpeg, native Android only, not served), under the
// obfuscated names the code uses.
package o6;

/**
 * One stream of a probed file: type (a, "audio"), codec (c), sample rate in Hz (e), bit depth or
 * sample format (f) and channel layout (g).
 */
public class f_2 {
    public String a;
    public String c;
    public String e;
    public String f;
    public String g;
}

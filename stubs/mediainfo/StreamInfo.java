// Stand-in for the FFprobe stream information (mobile-ffmpeg, native Android only, not served), as the song-info
// pop-up reads it.
package mediainfo;

/**
 * One stream of a probed file: type ("audio"), codec, sample rate in Hz, bit depth or sample format
 * and channel layout.
 */
public class StreamInfo {
    public String type;
    public String codec;
    public String sampleRate;
    public String sampleFormat;
    public String channelLayout;
}

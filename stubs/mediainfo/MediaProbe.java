// Stand-in for the FFprobe media-information probe (mobile-ffmpeg, native Android only, not served): reads the
// file's own headers.
package mediainfo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Media probe: reads the headers of a WAV, FLAC or MP3 file for the song-info pop-up.
 */
public class MediaProbe {

    /** Returns the file's tags and audio stream, or null when the file can't be read or has an unknown format. */
    public static ProbeInfo probe(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] magic = new byte[4];
            file.readFully(magic);
            String id = new String(magic, StandardCharsets.ISO_8859_1);
            if (id.equals("RIFF")) {
                return wav(file);
            } else if (id.equals("fLaC")) {
                return flac(file);
            } else if (id.startsWith("ID3") || (magic[0] & 0xff) == 0xff) {
                return mp3(file);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
        return null;
    }

    private static String layout(int channels) {
        return channels == 1 ? "mono" : channels == 2 ? "stereo" : channels + " channels";
    }

    private static int le16(byte[] b, int o) {
        return (b[o] & 0xff) | (b[o + 1] & 0xff) << 8;
    }

    private static int le32(byte[] b, int o) {
        return le16(b, o) | le16(b, o + 2) << 16;
    }

    private static int be(byte[] b, int o, int n) {
        int v = 0;
        for (int i = 0; i < n; i++) {
            v = v << 8 | (b[o + i] & 0xff);
        }
        return v;
    }

    private static String text(byte[] b, int o, int n) {
        int end = o;
        while (end < o + n && b[end] != 0) {
            end++;
        }
        return new String(b, o, end - o, StandardCharsets.UTF_8).trim();
    }

    private static ProbeInfo wav(RandomAccessFile file) throws IOException {
        ProbeInfo info = new ProbeInfo();
        file.seek(12);
        byte[] head = new byte[8];
        while (file.getFilePointer() + 8 <= file.length()) {
            file.readFully(head);
            String chunk = new String(head, 0, 4, StandardCharsets.ISO_8859_1);
            int size = le32(head, 4);
            long next = file.getFilePointer() + size + (size & 1);
            if (chunk.equals("fmt ") || chunk.equals("LIST")) {
                byte[] body = new byte[size];
                file.readFully(body);
                if (chunk.equals("fmt ")) {
                    StreamInfo stream = new StreamInfo();
                    stream.type = "audio";
                    int format = le16(body, 0);
                    stream.codec = format == 1 ? "pcm_s" + le16(body, 14) + "le" : format == 3 ? "pcm_f" + le16(body, 14) + "le" : "wav format " + format;
                    stream.sampleRate = String.valueOf(le32(body, 4));
                    stream.sampleFormat = String.valueOf(le16(body, 14));
                    stream.channelLayout = layout(le16(body, 2));
                    info.bitrate = String.valueOf(le32(body, 8) * 8L / 1000);
                    info.streams.add(stream);
                } else if (size >= 4 && new String(body, 0, 4, StandardCharsets.ISO_8859_1).equals("INFO")) {
                    for (int o = 4; o + 8 <= size; ) {
                        int n = le32(body, o + 4);
                        info.tags.put(new String(body, o, 4, StandardCharsets.ISO_8859_1), text(body, o + 8, Math.min(n, size - o - 8)));
                        o += 8 + n + (n & 1);
                    }
                }
            }
            file.seek(next);
        }
        return info.streams.isEmpty() ? null : info;
    }

    private static ProbeInfo flac(RandomAccessFile file) throws IOException {
        ProbeInfo info = new ProbeInfo();
        byte[] head = new byte[4];
        boolean last = false;
        while (!last) {
            file.readFully(head);
            last = (head[0] & 0x80) != 0;
            int type = head[0] & 0x7f;
            byte[] body = new byte[be(head, 1, 3)];
            file.readFully(body);
            if (type == 0) {
                int rate = be(body, 10, 3) >>> 4;
                int channels = ((body[12] >> 1) & 7) + 1;
                int bits = (((body[12] & 1) << 4) | ((body[13] & 0xff) >> 4)) + 1;
                long samples = ((long) (body[13] & 0x0f) << 32) | (be(body, 14, 4) & 0xffffffffL);
                StreamInfo stream = new StreamInfo();
                stream.type = "audio";
                stream.codec = "flac";
                stream.sampleRate = String.valueOf(rate);
                stream.sampleFormat = String.valueOf(bits);
                stream.channelLayout = layout(channels);
                info.streams.add(stream);
                if (samples > 0 && rate > 0) {
                    info.bitrate = String.valueOf(file.length() * 8L * rate / samples / 1000);
                }
            } else if (type == 4) {
                int o = 4 + le32(body, 0);
                int count = le32(body, o);
                o += 4;
                for (int i = 0; i < count; i++) {
                    int n = le32(body, o);
                    String comment = new String(body, o + 4, n, StandardCharsets.UTF_8);
                    int eq = comment.indexOf('=');
                    if (eq > 0) {
                        info.tags.put(comment.substring(0, eq).toLowerCase(), comment.substring(eq + 1));
                    }
                    o += 4 + n;
                }
            }
        }
        return info.streams.isEmpty() ? null : info;
    }

    private static final int[][] MP3_BITRATES = {
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
    private static final int[] MP3_RATES = {44100, 48000, 32000};

    private static ProbeInfo mp3(RandomAccessFile file) throws IOException {
        ProbeInfo info = new ProbeInfo();
        file.seek(0);
        byte[] head = new byte[10];
        file.readFully(head);
        long audio = 0;
        if (new String(head, 0, 3, StandardCharsets.ISO_8859_1).equals("ID3")) {
            int size = (head[6] & 0x7f) << 21 | (head[7] & 0x7f) << 14 | (head[8] & 0x7f) << 7 | (head[9] & 0x7f);
            byte[] tag = new byte[size];
            file.readFully(tag);
            int version = head[3];
            for (int o = 0; o + 10 <= size && tag[o] != 0; ) {
                String frame = new String(tag, o, 4, StandardCharsets.ISO_8859_1);
                int n = version >= 4 ? (tag[o + 4] & 0x7f) << 21 | (tag[o + 5] & 0x7f) << 14 | (tag[o + 6] & 0x7f) << 7 | (tag[o + 7] & 0x7f) : be(tag, o + 4, 4);
                if (frame.startsWith("T") && n > 1 && o + 10 + n <= size) {
                    int encoding = tag[o + 10];
                    String value = encoding == 1 || encoding == 2
                            ? new String(tag, o + 11, n - 1, encoding == 1 ? StandardCharsets.UTF_16 : StandardCharsets.UTF_16BE)
                            : new String(tag, o + 11, n - 1, encoding == 3 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
                    info.tags.put(frame, value.replace("\u0000", "").trim());
                }
                o += 10 + n;
            }
            audio = 10 + size;
        }
        file.seek(audio);
        byte[] frame = new byte[4];
        file.readFully(frame);
        if ((frame[0] & 0xff) != 0xff || (frame[1] & 0xe0) != 0xe0) {
            return null;
        }
        boolean mpeg1 = (frame[1] & 0x18) == 0x18;
        int rateIndex = (frame[2] >> 2) & 3;
        int bitrateIndex = (frame[2] >> 4) & 0x0f;
        if (rateIndex == 3 || bitrateIndex == 15) {
            return null;
        }
        int rate = MP3_RATES[rateIndex] >> (mpeg1 ? 0 : ((frame[1] & 0x18) == 0x10 ? 1 : 2));
        StreamInfo stream = new StreamInfo();
        stream.type = "audio";
        stream.codec = "mp3";
        stream.sampleRate = String.valueOf(rate);
        stream.sampleFormat = "fltp";
        stream.channelLayout = ((frame[3] >> 6) & 3) == 3 ? "mono" : "stereo";
        info.bitrate = String.valueOf(MP3_BITRATES[mpeg1 ? 0 : 1][bitrateIndex]);
        info.streams.add(stream);
        return info;
    }
}

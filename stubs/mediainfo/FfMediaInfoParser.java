// Stand-in for the FFprobe media-information parser (mobile-ffmpeg, native Android only, not served):
// reads the same tags through the platform's MediaMetadataRetriever; null when the file can't be read.
package mediainfo;

import android.media.MediaMetadataRetriever;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike FFprobe, which reports every container tag and gives its own JSON output as the raw text,
 * this fills at most seven tags through MediaMetadataRetriever. It builds the raw text from the
 * tag map and the duration.
 */
public class FfMediaInfoParser {

    public static FfMediaInfo parse(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Map<String, String> tags = new LinkedHashMap<>();
            put(tags, "title", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
            put(tags, "album", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
            put(tags, "artist", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
            put(tags, "album_artist", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST));
            put(tags, "genre", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
            put(tags, "disc", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DISC_NUMBER));
            put(tags, "track", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER));
            FfMediaInfo info = new FfMediaInfo();
            info.tags = tags;
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            info.duration = duration == null ? 0 : Long.parseLong(duration);
            info.raw = tags + " duration=" + info.duration;
            return info;
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing left to free
            }
        }
    }

    private static void put(Map<String, String> tags, String key, String value) {
        if (value != null) {
            tags.put(key, value);
        }
    }
}

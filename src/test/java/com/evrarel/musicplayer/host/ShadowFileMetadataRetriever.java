package com.evrarel.musicplayer.host;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test support, the system's part: the platform's metadata retriever reads the file it is given, as on a
 * device, where Robolectric's knows only what a test registers. The file's tags (RIFF INFO, Vorbis comments or
 * ID3, read by the app's probe) and its format give every key the app reads; a content URI is read through the
 * descriptor its provider opens. Values a test registers (addMetadata) come first. Registered for every test
 * in robolectric.properties.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowFileMetadataRetriever extends ShadowMediaMetadataRetriever {
    /** Each key with its tag in RIFF INFO, Vorbis comments and ID3. */
    private static final Map<Integer, List<String>> TAGS = Map.of(
            MediaMetadataRetriever.METADATA_KEY_TITLE, List.of("INAM", "title", "TIT2"),
            MediaMetadataRetriever.METADATA_KEY_ARTIST, List.of("IART", "artist", "TPE1"),
            MediaMetadataRetriever.METADATA_KEY_ALBUM, List.of("IPRD", "album", "TALB"),
            MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, List.of("albumartist", "TPE2"),
            MediaMetadataRetriever.METADATA_KEY_GENRE, List.of("IGNR", "genre", "TCON"),
            MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER, List.of("ITRK", "tracknumber", "TRCK"),
            MediaMetadataRetriever.METADATA_KEY_DISC_NUMBER, List.of("discnumber", "TPOS"));

    private final Map<Integer, String> read = new HashMap<>();

    @Implementation
    @Override
    protected void setDataSource(String path) {
        super.setDataSource(path);
        read(path);
    }

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri) {
        super.setDataSource(context, uri);
        if ("file".equals(uri.getScheme())) {
            read(uri.getPath());
            return;
        }
        try (ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "r")) {
            read("/proc/self/fd/" + descriptor.getFd());
        } catch (IOException | RuntimeException e) {
            // no file behind the URI: nothing to read
        }
    }

    @Implementation
    @Override
    protected String extractMetadata(int key) {
        String registered = super.extractMetadata(key);
        return registered != null || !read.containsKey(key) ? registered : read.get(key);
    }

    private void read(String path) {
        read.clear();
        mediainfo.ProbeInfo info = mediainfo.MediaProbe.probe(path);
        if (info == null) {
            return;
        }
        for (Map.Entry<Integer, List<String>> key : TAGS.entrySet()) {
            for (String tag : key.getValue()) {
                if (info.tags.containsKey(tag)) {
                    read.put(key.getKey(), info.tags.get(tag));
                }
            }
        }
        mediainfo.StreamInfo stream = info.streams.get(0);
        read.put(MediaMetadataRetriever.METADATA_KEY_MIMETYPE,
                stream.codec.equals("flac") ? "audio/flac" : stream.codec.equals("mp3") ? "audio/mpeg" : "audio/x-wav");
        read.put(MediaMetadataRetriever.METADATA_KEY_SAMPLERATE, stream.sampleRate);
        if (stream.sampleFormat.matches("\\d+")) {
            read.put(MediaMetadataRetriever.METADATA_KEY_BITS_PER_SAMPLE, stream.sampleFormat);
        }
        if (info.bitrate != null) {
            long kbps = Long.parseLong(info.bitrate);
            read.put(MediaMetadataRetriever.METADATA_KEY_BITRATE, String.valueOf(kbps * 1000));
            read.put(MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(new File(path).length() * 8 / kbps));
        }
    }
}

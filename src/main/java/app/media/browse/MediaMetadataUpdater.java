/*
 * Builds the session metadata from up to three sources in falling priority. First come the file's
 * own tags and stream figures read by MediaMetadataRetriever, then, for MediaStore content uris,
 * the MyMediaDatabase record of that id, then the uri's last path segment as a title. Each later
 * source only fills a field still null, or a duration still 0, so it never overrides an earlier
 * one. The album cover comes only from the database record, and the result is set on the service's
 * media session in one call.
 */
package app.media.browse;

import android.content.ContentUris;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.media.MediaMetadataCompat;
import android.util.Log;

import com.evrarel.musicplayer.MediaPlaybackService;
import com.evrarel.musicplayer.model.MyMediaDatabase;

import database.MediaInfo;

/**
 * Reads the tags and stream figures of the loaded uri and publishes them as the session metadata.
 * A MediaStore song also goes through the media-info cache, which supplies missing tags and the
 * cached cover. Without a title tag the file name is shown.
 */
public class MediaMetadataUpdater implements Runnable {

    public final MediaPlaybackService service;
    public final Uri uri;

    public MediaMetadataUpdater(MediaPlaybackService mediaPlaybackService, Uri uri) {
        this.service = mediaPlaybackService;
        this.uri = uri;
    }

    @Override
    public void run() {
        // Null strings and zero numbers mean unknown; a field no source fills is published as null
        // or 0.
        String title = null;
        String artist = null;
        String album = null;
        String mimeType = null;
        String bitDepth = null;
        long duration = 0;
        long sampleRate = 0;
        long bitRate = 0;
        Uri artUri = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // A uri the retriever cannot open throws a RuntimeException; the catch keeps whatever was
        // read before it and goes on to the database lookup.
        try {
            retriever.setDataSource(service, uri);
            title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            duration = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // bits per second, shown in kbps
            bitRate = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)) / 1000;
            // The sample-rate and bits-per-sample keys exist only from API level 31; older devices
            // publish 0 and null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                sampleRate = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_SAMPLERATE));
                bitDepth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITS_PER_SAMPLE);
            }
        } catch (RuntimeException e) {
            Log.d("MediaMetadataUpdater", "no metadata for " + uri);
        } finally {
            try {
                // Released in finally so the retriever's native resources are freed after a failed
                // read too; a failing release is ignored.
                retriever.release();
            } catch (Exception ignored) {
                // nothing left to free
            }
        }
        if ("content".equals(uri.getScheme()) && MediaStore.AUTHORITY.equals(uri.getAuthority())) {
            try {
                // A non-numeric last segment makes parseId throw; that and any other
                // RuntimeException from the lookup only log, keeping the values read so far.
                MediaInfo mediaInfo = MyMediaDatabase.getInstance(service).getMediaInfo(service, ContentUris.parseId(uri));
                if (title == null) {
                    title = mediaInfo.title;
                }
                if (artist == null) {
                    artist = mediaInfo.artist;
                }
                if (album == null) {
                    album = mediaInfo.album;
                }
                // A duration tag that was missing or not a number also lands here, since parseLong
                // maps both to 0.
                if (duration == 0) {
                    duration = mediaInfo.duration;
                }
                if (mediaInfo.album != null) {
                    artUri = mediaInfo.getAlbumArtUri(service);
                }
            } catch (RuntimeException e) {
                Log.d("MediaMetadataUpdater", "no media info for " + uri);
            }
        }
        if (title == null) {
            title = uri.getLastPathSegment();
        }
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, uri.toString())
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, uri.toString())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, artist)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                .putString("METADATA_KEY_BIT_DEPTH", bitDepth)
                .putLong("METADATA_KEY_SAMPLE_RATE", sampleRate)
                .putString("METADATA_KEY_MIME_TYPE", mimeType)
                .putLong("METADATA_KEY_BIT_RATE", bitRate);
        // The art keys are left out, not set to null, when no cover was found.
        if (artUri != null) {
            builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, artUri.toString())
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, artUri.toString());
        }
        service.mediaSession.setMetadata(builder.build());
    }

    /**
     * Missing, blank or non-numeric values become 0; surrounding spaces are trimmed first, so "
     * 215000 " gives 215000.
     */
    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

package database;

import android.content.Context;
import android.net.Uri;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * One row of the media-info cache (table MediaInfo of MyMediaDatabase): the tags of one song, or,
 * in the album/artist/genre aggregates, of a group of songs with count and summed duration.
 * cacheKey (column albumId) names the cached cover file under the cache directory.
 */
@Entity(tableName = "MediaInfo")
public class MediaInfo {
    @PrimaryKey
    @ColumnInfo(name = "mediaId")
    public long id;
    @ColumnInfo(name = "albumId")
    public int cacheKey;
    /**
     * Comma-separated albumId values of a group's songs; null for a single song.
     */
    public String albumIdList;
    public String title;
    public String album;
    @ColumnInfo(name = "album_artist")
    public String albumArtist;
    public int disc;
    public int track;
    public String artist;
    public String genre;
    public long duration;
    public int count;

    public MediaInfo() {
    }

    public long getMediaId() {
        return id;
    }

    public int getAlbumId() {
        return cacheKey;
    }

    public String getAlbum() {
        return album;
    }

    public String getAlbumArtist() {
        return albumArtist;
    }

    public String getArtist() {
        return artist;
    }

    public String getGenre() {
        return genre;
    }

    public int getCount() {
        return count;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * The cached cover of this album, or null when none was extracted.
     */
    public Uri getAlbumArtUri(Context context) {
        File cacheFile = new File(context.getCacheDir(), String.valueOf(cacheKey));
        return cacheFile.exists() ? Uri.fromFile(cacheFile) : null;
    }

    /**
     * The cached covers of the group's albums, each once, in the order of albumIdList.
     */
    public ArrayList<String> getAlbumArtUris(Context context) {
        ArrayList<String> uris = new ArrayList<>();
        if (albumIdList == null) {
            return uris;
        }
        for (String albumId : new LinkedHashSet<>(java.util.Arrays.asList(albumIdList.split(",")))) {
            File cacheFile = new File(context.getCacheDir(), albumId.trim());
            if (cacheFile.exists()) {
                uris.add(Uri.fromFile(cacheFile).toString());
            }
        }
        return uris;
    }
}

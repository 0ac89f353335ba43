/*
 * Room database for per-song media info, kept behind a single shared instance. At creation, every
 * stored row is loaded into an in-memory map keyed by song id. getMediaInfo serves from that map.
 * On a miss it parses the file's tags with FfMediaInfoParser, fills fallbacks and an album key,
 * then inserts the row into both the DAO and the map. For songs with an album, it also writes the
 * embedded picture to a cache file named by that key if none exists yet.
 */
package com.evrarel.musicplayer.model;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.evrarel.musicplayer.util.MediaUtil;

import database.MediaInfo;
import dao.MediaInfoDao;

import mediainfo.FfMediaInfo;
import mediainfo.FfMediaInfoParser;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class MyMediaDatabase extends RoomDatabase {

    public static volatile MyMediaDatabase instance;
    /**
     * Filled in getInstance before the instance is published, and updated on every insert in
     * getMediaInfo.
     */
    public HashMap<Long, MediaInfo> mediaInfoCache;

    // Public methods
    public static MyMediaDatabase getInstance(Context context) {
        // Double-checked locking on the volatile instance, which is set only once its cache is
        // filled. The application context is used so no activity is retained.
        if (instance == null) {
            synchronized (MyMediaDatabase.class) {
                if (instance == null) {
                    Context appContext = context.getApplicationContext();
                    MyMediaDatabase database = Room.databaseBuilder(appContext, MyMediaDatabase.class, "my_media_database").build();
                    database.mediaInfoCache = new HashMap<>();
                    // Reads the whole table inside the lock, so the first caller pays for loading
                    // every row.
                    for (MediaInfo mediaInfo: database.getMediaInfoDao().getAll()) {
                        database.mediaInfoCache.put(mediaInfo.id, mediaInfo);
                    }
                    instance = database;
                }
            }
        }
        return instance;
    }

    public abstract MediaInfoDao getMediaInfoDao();

    public MediaInfo getMediaInfo(Context context, long songId) {
        String filePath = MediaUtil.returnRealPath(context, MediaUtil.getTrackUri(songId));
        MediaInfo databaseMediaInfo = mediaInfoCache.get(songId);
        if (databaseMediaInfo == null) {
            databaseMediaInfo = new MediaInfo();
            FfMediaInfo ffMediaInfo;
            // No resolvable path gives a blank MediaInfo with id 0 that is neither inserted nor
            // cached, so a later call tries again.
            if (filePath == null) {
                return databaseMediaInfo;
            }
            ffMediaInfo = FfMediaInfoParser.parse(filePath);
            databaseMediaInfo.id = songId;
            if (ffMediaInfo != null) {
                try {
                    for (Map.Entry<String, String> entry: ffMediaInfo.tags.entrySet()) {
                        String value = entry.getValue();
                        // An empty tag counts as absent, so an empty title still gets the
                        // file-name fallback.
                        if (value.equals("")) {
                            value = null;
                        }
                        if (entry.getKey().equalsIgnoreCase("title")) {
                            databaseMediaInfo.title = value;
                        } if (entry.getKey().equalsIgnoreCase("album")) {
                            databaseMediaInfo.album = value;
                        } if (entry.getKey().equalsIgnoreCase("artist")) {
                            databaseMediaInfo.artist = value;
                        } if (entry.getKey().equalsIgnoreCase("album_artist")) {
                            databaseMediaInfo.albumArtist = value;
                        } if (entry.getKey().equalsIgnoreCase("genre")) {
                            databaseMediaInfo.genre = value;
                        } if (entry.getKey().equalsIgnoreCase("disc")) {
                            // Disc and track tags such as "2/3" keep only the leading number, 2.
                            databaseMediaInfo.disc = parseLeadingInt(value);
                        } if (entry.getKey().equalsIgnoreCase("track")) {
                            databaseMediaInfo.track = parseLeadingInt(value);
                        }
                    }
                    databaseMediaInfo.duration = ffMediaInfo.duration;
                } catch (NullPointerException npe) {
                    FirebaseCrashlytics.getInstance().log("getMediaInfo realPath " + filePath);
                    FirebaseCrashlytics.getInstance().log(new StringBuilder("getMediaInfo ffMediaInfo ").append(ffMediaInfo.raw).toString());
                    FirebaseCrashlytics.getInstance().recordException(npe);
                }
            } else {
                FirebaseCrashlytics.getInstance().log("getMediaInfo realPath " + filePath);
                FirebaseCrashlytics.getInstance().recordException(new Exception("ffMediaInfo null"));
            }

            if (databaseMediaInfo.title == null) {
                // With no title tag, "/music/song.flac" gets the title "song.flac".
                databaseMediaInfo.title = new File(filePath).getName();
            }
            if (databaseMediaInfo.album != null) {
                String identifier = databaseMediaInfo.album;
                if (databaseMediaInfo.albumArtist != null) {
                    identifier += databaseMediaInfo.albumArtist;
                }
                // Album "A" with album artist "B" hashes "AB". Songs that share album and album
                // artist share one art file.
                databaseMediaInfo.cacheKey = identifier.hashCode();
            }

            // The insert runs on the calling thread (the library scan's or the metadata update's), so
            // the album, artist and genre loaders that run after the scan find every row.
            getMediaInfoDao().insert(databaseMediaInfo);
            mediaInfoCache.put(databaseMediaInfo.id, databaseMediaInfo);
        }
        // Also runs for cached entries, so art removed from the cache dir is extracted again on
        // the next call.
        if (databaseMediaInfo.album != null) {
            // Cache album art
            File cacheFile = new File(context.getCacheDir(), String.valueOf(databaseMediaInfo.cacheKey));
            if (!cacheFile.exists()) {
                Log.d("getMediaInfo", "cache not found");
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(filePath);
                    byte[] picture = retriever.getEmbeddedPicture();
                    if (picture != null) {
                        // Returns false if the file already exists, in which case nothing is
                        // written.
                        if (cacheFile.createNewFile()) {
                            // A failed write leaves no partial file, so a later call extracts again.
                            try (FileOutputStream fileOutputStream = new FileOutputStream(cacheFile)) {
                                fileOutputStream.write(picture);
                            } catch (IOException e) {
                                cacheFile.delete();
                                throw e;
                            }
                        }
                    }
                    // Released here on success; the catch below releases on failure instead.
                    retriever.release();
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                    try {
                        retriever.release();
                    } catch (IOException | RuntimeException releaseError) {
                        releaseError.printStackTrace();
                    }
                }
            }
        }
        return databaseMediaInfo;
    }

    public final int parseLeadingInt(String stringValue) {
        if (stringValue == null) {
            return 0;
        }
        try {
            // "3/12" gives 3. Text that is not a number, such as "A/B", and null both give 0.
            return Integer.parseInt(stringValue.split("/")[0]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

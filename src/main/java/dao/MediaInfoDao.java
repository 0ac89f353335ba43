package dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.ArrayList;
import java.util.List;

import database.MediaInfo;

/**
 * Access to the MediaInfo table. The *Static queries group the songs per album, artist or genre:
 * count is the number of songs, duration their sum and albumIdList their albumId values.
 */
@Dao
public interface MediaInfoDao {

    @Query("SELECT * FROM MediaInfo")
    List<MediaInfo> getAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(MediaInfo mediaInfo);

    @Query("SELECT mediaId, albumId, group_concat(albumId) AS albumIdList, title, album, album_artist, disc, track, artist, genre, SUM(duration) AS duration, COUNT(*) AS count FROM MediaInfo WHERE album IS NOT NULL GROUP BY albumId ORDER BY album COLLATE NOCASE")
    ArrayList<MediaInfo> getAlbumsStatic();

    @Query("SELECT mediaId, albumId, group_concat(albumId) AS albumIdList, title, album, album_artist, disc, track, artist, genre, SUM(duration) AS duration, COUNT(*) AS count FROM MediaInfo WHERE artist IS NOT NULL GROUP BY artist ORDER BY artist COLLATE NOCASE")
    ArrayList<MediaInfo> getArtistsStatic();

    @Query("SELECT mediaId, albumId, group_concat(albumId) AS albumIdList, title, album, album_artist, disc, track, artist, genre, SUM(duration) AS duration, COUNT(*) AS count FROM MediaInfo WHERE genre IS NOT NULL GROUP BY genre ORDER BY genre COLLATE NOCASE")
    ArrayList<MediaInfo> getGenresStatic();
}

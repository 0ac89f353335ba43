/*
 * Implements the MediaInfo queries over a Room database. insert writes one row through an
 * insertion adapter inside a transaction. Every read goes through queryList, which runs fixed SQL
 * with no arguments and maps each cursor row into a new MediaInfo by column name. The grouped
 * queries alias their aggregates as duration, count and albumIdList, so the same mapping fills
 * them.
 */
package dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import database.MediaInfo;

/**
 * Room-style implementation of MediaInfoDao. Every column is bound by position, so the insert
 * statement and bind() must list the columns in the same order.
 */
public final class MediaInfoDao_Impl implements MediaInfoDao {
  private final RoomDatabase __db;

  /**
   * Holds the INSERT statement for reuse and fills it for each entity through bind().
   */
  private final EntityInsertionAdapter<MediaInfo> __insertionAdapterOfMediaInfo;

  public MediaInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMediaInfo = new EntityInsertionAdapter<MediaInfo>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE deletes any row that clashes on a primary or unique key before inserting. The
        // twelve placeholders are numbered 1 to 12 in bind.
        return "INSERT OR REPLACE INTO `MediaInfo` (`mediaId`,`albumId`,`albumIdList`,`title`,`album`,`album_artist`,`disc`,`track`,`artist`,`genre`,`duration`,`count`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MediaInfo value) {
        // Placeholder 1 is mediaId from the id field, and 2 is albumId from cacheKey.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.cacheKey);
        bindString(stmt, 3, value.albumIdList);
        bindString(stmt, 4, value.title);
        bindString(stmt, 5, value.album);
        bindString(stmt, 6, value.albumArtist);
        stmt.bindLong(7, value.disc);
        stmt.bindLong(8, value.track);
        bindString(stmt, 9, value.artist);
        bindString(stmt, 10, value.genre);
        stmt.bindLong(11, value.duration);
        stmt.bindLong(12, value.count);
      }
    };
  }

  /**
   * Android's SQLite statements reject a null string, so a null value is bound as NULL instead.
   */
  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insert(final MediaInfo mediaInfo) {
    // Throws if a suspending transaction is active, where a blocking call is not allowed.
    __db.assertNotSuspendingTransaction();
    // The row commits only if setTransactionSuccessful runs. If insert throws, that call is
    // skipped and endTransaction in finally rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMediaInfo.insert(mediaInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<MediaInfo> getAll() {
    return queryList("SELECT * FROM MediaInfo");
  }

  @Override
  public ArrayList<MediaInfo> getAlbumsStatic() {
    // Example: an album with albumId 7 and songs of 200000, 180000 and 220000 ms gives duration
    // 600000, count 3 and albumIdList "7,7,7". The other columns come from one row of the group,
    // as SQLite picks it.
    return queryList("SELECT mediaId, albumId, group_concat(albumId) AS albumIdList, title, album, album_artist, disc, track, artist, genre, SUM(duration) AS duration, COUNT(*) AS count FROM MediaInfo WHERE album IS NOT NULL GROUP BY albumId ORDER BY album COLLATE NOCASE");
  }

  @Override
  public ArrayList<MediaInfo> getArtistsStatic() {
    // Grouped by artist, so an artist with two albums of two songs each gets four entries in
    // albumIdList, with repeats.
    return queryList("SELECT mediaId, albumId, group_concat(albumId) AS albumIdList, title, album, album_artist, disc, track, artist, genre, SUM(duration) AS duration, COUNT(*) AS count FROM MediaInfo WHERE artist IS NOT NULL GROUP BY artist ORDER BY artist COLLATE NOCASE");
  }

  @Override
  public ArrayList<MediaInfo> getGenresStatic() {
    // NOCASE ordering puts "jazz" before "Pop", while binary order would put "Pop" first.
    return queryList("SELECT mediaId, albumId, group_concat(albumId) AS albumIdList, title, album, album_artist, disc, track, artist, genre, SUM(duration) AS duration, COUNT(*) AS count FROM MediaInfo WHERE genre IS NOT NULL GROUP BY genre ORDER BY genre COLLATE NOCASE");
  }

  // Reads every row of a query with no arguments into MediaInfo objects.
  private ArrayList<MediaInfo> queryList(final String _sql) {
    // The argument count is 0 because the SQL has no placeholders. The statement is released in
    // finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The cursor is used as returned rather than copied, and no cancellation signal is given.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so their order in the SQL does not matter. A missing alias such
      // as count throws IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaId");
      final int _cursorIndexOfCacheKey = CursorUtil.getColumnIndexOrThrow(_cursor, "albumId");
      final int _cursorIndexOfAlbumIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "albumIdList");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
      final int _cursorIndexOfAlbumArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "album_artist");
      final int _cursorIndexOfDisc = CursorUtil.getColumnIndexOrThrow(_cursor, "disc");
      final int _cursorIndexOfTrack = CursorUtil.getColumnIndexOrThrow(_cursor, "track");
      final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
      final int _cursorIndexOfGenre = CursorUtil.getColumnIndexOrThrow(_cursor, "genre");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
      // An empty result gives an empty list, never null.
      final ArrayList<MediaInfo> _result = new ArrayList<MediaInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MediaInfo _item = new MediaInfo();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.cacheKey = _cursor.getInt(_cursorIndexOfCacheKey);
        // String columns turn SQL NULL back into null, matching bindString on the write side.
        _item.albumIdList = _cursor.isNull(_cursorIndexOfAlbumIdList) ? null : _cursor.getString(_cursorIndexOfAlbumIdList);
        _item.title = _cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle);
        _item.album = _cursor.isNull(_cursorIndexOfAlbum) ? null : _cursor.getString(_cursorIndexOfAlbum);
        _item.albumArtist = _cursor.isNull(_cursorIndexOfAlbumArtist) ? null : _cursor.getString(_cursorIndexOfAlbumArtist);
        _item.disc = _cursor.getInt(_cursorIndexOfDisc);
        _item.track = _cursor.getInt(_cursorIndexOfTrack);
        _item.artist = _cursor.isNull(_cursorIndexOfArtist) ? null : _cursor.getString(_cursorIndexOfArtist);
        _item.genre = _cursor.isNull(_cursorIndexOfGenre) ? null : _cursor.getString(_cursorIndexOfGenre);
        _item.duration = _cursor.getLong(_cursorIndexOfDuration);
        _item.count = _cursor.getInt(_cursorIndexOfCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when a column lookup throws, so the cursor and pooled statement are always
      // freed.
      _cursor.close();
      _statement.release();
    }
  }
}

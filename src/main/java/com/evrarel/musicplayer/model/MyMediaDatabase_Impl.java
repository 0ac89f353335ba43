package com.evrarel.musicplayer.model;

import android.content.Context;
import android.database.Cursor;

import androidx.sqlite.db.SimpleSQLiteQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import dao.MediaInfoDao;
import dao.MediaInfoDao_Impl;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;

public final class MyMediaDatabase_Impl extends MyMediaDatabase {

  /**
   * Null until getMediaInfoDao first runs. It is volatile so the unlocked read there sees an
   * instance only after another thread has fully built and published it.
   */
  public volatile MediaInfoDao mediaInfoDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Version 1 is the schema version handed to Room. The first string after the delegate must
    // match the identity_hash that createAllTables stores, because RoomOpenHelper compares the two
    // when the file is opened.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(
        1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS makes a repeated call harmless. Numeric columns are NOT NULL while TEXT
        // columns accept null, and onValidateSchema expects exactly this shape.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MediaInfo` (`mediaId` INTEGER NOT NULL, `albumId` INTEGER NOT NULL, `albumIdList` TEXT, `title` TEXT, `album` TEXT, `album_artist` TEXT, `disc` INTEGER NOT NULL, `track` INTEGER NOT NULL, `artist` TEXT, `genre` TEXT, `duration` INTEGER NOT NULL, `count` INTEGER NOT NULL, PRIMARY KEY(`mediaId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps a single row, so reopening overwrites it rather
        // than adding another. The stored hash must change together with the one passed to
        // RoomOpenHelper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '459389df9861bd71f0a95747dd2c05ad')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only MediaInfo is dropped; room_master_table stays and is rewritten by createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `MediaInfo`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
      }

      // The opened database is kept and the invalidation tracker set up on it.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected schema, one entry per column created above: name, SQL type, NOT NULL,
        // primary-key position (1 for mediaId, 0 elsewhere) and no default value.
        final HashMap<String, TableInfo.Column> _columnsMediaInfo = new HashMap<String, TableInfo.Column>(12);
        _columnsMediaInfo.put("mediaId", new TableInfo.Column("mediaId", "INTEGER", true, 1, null, 1));
        _columnsMediaInfo.put("albumId", new TableInfo.Column("albumId", "INTEGER", true, 0, null, 1));
        _columnsMediaInfo.put("albumIdList", new TableInfo.Column("albumIdList", "TEXT", false, 0, null, 1));
        _columnsMediaInfo.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsMediaInfo.put("album", new TableInfo.Column("album", "TEXT", false, 0, null, 1));
        _columnsMediaInfo.put("album_artist", new TableInfo.Column("album_artist", "TEXT", false, 0, null, 1));
        _columnsMediaInfo.put("disc", new TableInfo.Column("disc", "INTEGER", true, 0, null, 1));
        _columnsMediaInfo.put("track", new TableInfo.Column("track", "INTEGER", true, 0, null, 1));
        _columnsMediaInfo.put("artist", new TableInfo.Column("artist", "TEXT", false, 0, null, 1));
        _columnsMediaInfo.put("genre", new TableInfo.Column("genre", "TEXT", false, 0, null, 1));
        _columnsMediaInfo.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
        _columnsMediaInfo.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, 1));
        // The table is expected to carry no foreign keys and no indices, so any found in the file
        // make validation fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysMediaInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMediaInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMediaInfo = new TableInfo("MediaInfo", _columnsMediaInfo, _foreignKeysMediaInfo, _indicesMediaInfo);
        // The cast holds only when the open helper hands out framework databases; any other
        // implementation stops here with a ClassCastException.
        final FrameworkSQLiteDatabase _frameworkDb = (FrameworkSQLiteDatabase) _db;

        // Columns of the table as it exists in the database
        final Cursor _columnCursor = _frameworkDb.query(new SimpleSQLiteQuery("PRAGMA table_info(`MediaInfo`)"));
        final HashMap<String, TableInfo.Column> _existingColumns = new HashMap<String, TableInfo.Column>();
        try {
          // A missing table yields no result columns, leaving the existing map empty, so the
          // comparison below fails instead of reading bad column positions.
          if (_columnCursor.getColumnCount() > 0) {
            final int _nameIndex = _columnCursor.getColumnIndex("name");
            final int _typeIndex = _columnCursor.getColumnIndex("type");
            final int _notNullIndex = _columnCursor.getColumnIndex("notnull");
            final int _pkIndex = _columnCursor.getColumnIndex("pk");
            final int _defaultValueIndex = _columnCursor.getColumnIndex("dflt_value");
            while (_columnCursor.moveToNext()) {
              final String _name = _columnCursor.getString(_nameIndex);
              final String _type = _columnCursor.getString(_typeIndex);
              final boolean _notNull = _columnCursor.getInt(_notNullIndex) != 0;
              final int _primaryKeyPosition = _columnCursor.getInt(_pkIndex);
              final String _defaultValue = _columnCursor.getString(_defaultValueIndex);
              // Keyed by column name, so the comparison ignores the order of columns in the file.
              _existingColumns.put(_name, new TableInfo.Column(_name, _type, _notNull, _primaryKeyPosition, _defaultValue, 2));
            }
          }
        } finally {
          _columnCursor.close();
        }

        // Foreign keys of the existing table
        final HashSet<TableInfo.ForeignKey> _existingForeignKeys = new HashSet<TableInfo.ForeignKey>();
        // SQLite returns one row per column of each foreign key. Rows sharing an id form one key,
        // numbered by seq from 0.
        final Cursor _foreignKeyCursor = _frameworkDb.query(new SimpleSQLiteQuery("PRAGMA foreign_key_list(`MediaInfo`)"));
        try {
          final int _idIndex = _foreignKeyCursor.getColumnIndex("id");
          final int _seqIndex = _foreignKeyCursor.getColumnIndex("seq");
          final int _tableIndex = _foreignKeyCursor.getColumnIndex("table");
          final int _onDeleteIndex = _foreignKeyCursor.getColumnIndex("on_delete");
          final int _onUpdateIndex = _foreignKeyCursor.getColumnIndex("on_update");
          // Reading the mappings walks the cursor to its end, so the loop below repositions it
          // explicitly with moveToPosition.
          final List<TableInfo.ForeignKeyWithSequence> _mappings = readForeignKeyFieldMappings(_foreignKeyCursor);
          final int _count = _foreignKeyCursor.getCount();
          for (int _position = 0; _position < _count; _position++) {
            _foreignKeyCursor.moveToPosition(_position);
            // Only the seq 0 row starts a key; its columns are then gathered from every mapping
            // with the same id. For a key with id 3 over two columns, rows seq 0 and seq 1 give
            // one ForeignKey with both column pairs in seq order.
            if (_foreignKeyCursor.getInt(_seqIndex) == 0) {
              final int _id = _foreignKeyCursor.getInt(_idIndex);
              final ArrayList<String> _columns = new ArrayList<String>();
              final ArrayList<String> _referenceColumns = new ArrayList<String>();
              for (TableInfo.ForeignKeyWithSequence _mapping : _mappings) {
                if (_mapping.getId() == _id) {
                  _columns.add(_mapping.getFrom());
                  _referenceColumns.add(_mapping.getTo());
                }
              }
              _existingForeignKeys.add(new TableInfo.ForeignKey(_foreignKeyCursor.getString(_tableIndex), _foreignKeyCursor.getString(_onDeleteIndex),
                  _foreignKeyCursor.getString(_onUpdateIndex), _columns, _referenceColumns));
            }
          }
        } finally {
          _foreignKeyCursor.close();
        }

        // Indices of the existing table; null when they can't be read completely
        final Cursor _indexCursor = _frameworkDb.query(new SimpleSQLiteQuery("PRAGMA index_list(`MediaInfo`)"));
        // Stays null if the result columns are missing or any index fails to read, so a partial
        // set is never compared.
        HashSet<TableInfo.Index> _existingIndices = null;
        try {
          final int _nameIndex = _indexCursor.getColumnIndex("name");
          final int _originIndex = _indexCursor.getColumnIndex("origin");
          final int _uniqueIndex = _indexCursor.getColumnIndex("unique");
          if (_nameIndex != -1 && _originIndex != -1 && _uniqueIndex != -1) {
            final HashSet<TableInfo.Index> _indices = new HashSet<TableInfo.Index>();
            boolean _complete = true;
            while (_indexCursor.moveToNext()) {
              // Only origin c counts, meaning indices made by CREATE INDEX. The automatic indices
              // SQLite builds for UNIQUE and PRIMARY KEY constraints are skipped.
              if (!"c".equals(_indexCursor.getString(_originIndex))) {
                continue;
              }
              final TableInfo.Index _index = readIndex(_frameworkDb, _indexCursor.getString(_nameIndex),
                  _indexCursor.getInt(_uniqueIndex) == 1);
              // One unreadable index discards the whole set rather than keeping the indices read
              // so far.
              if (_index == null) {
                _complete = false;
                break;
              }
              _indices.add(_index);
            }
            if (_complete) {
              _existingIndices = _indices;
            }
          }
        } finally {
          _indexCursor.close();
        }

        final TableInfo _existingMediaInfo = new TableInfo("MediaInfo", _existingColumns, _existingForeignKeys, _existingIndices);
        // Compares table name, columns, foreign keys and indices. On a mismatch the message lists
        // both the expected and the found shape.
        if (! _infoMediaInfo.equals(_existingMediaInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "MediaInfo(com.evrarel.musicplayer.model.MediaInfo).\n"
                  + " Expected:\n" + _infoMediaInfo + "\n"
                  + " Found:\n" + _existingMediaInfo);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "459389df9861bd71f0a95747dd2c05ad", "554fb19c7944d5e35900cdef3ecef025");
    final Context _context = config.context;
    final String _name = config.name;
    // Checked only after the callback is built, so a configuration without a context still fails
    // before any helper is created.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = new SupportSQLiteOpenHelper.Configuration(_context, _name, _openCallback, false, false);
    // The factory from the configuration picks the concrete helper. This method only returns it;
    // opening happens later through the helper.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // With no shadow tables or views, only changes to MediaInfo are reported to observers.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "MediaInfo");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the delete, checkpoint and VACUUM block on disk
    // work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction is marked successful before endTransaction, so the delete commits. An
      // exception skips setTransactionSuccessful and rolls the delete back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `MediaInfo`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even after a failed delete, because it sits in finally. The WAL checkpoint first
      // moves logged pages into the main file. VACUUM is issued only when no transaction is open,
      // because SQLite refuses to run it inside one, for example when the caller already holds an
      // outer transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public MediaInfoDao getMediaInfoDao() {
    // Double-checked locking. The unlocked read serves the common case, and the second check under
    // the lock ensures only one MediaInfoDao_Impl is created per database instance.
    if (mediaInfoDao != null) {
      return mediaInfoDao;
    } else {
      synchronized(this) {
        if(mediaInfoDao == null) {
          mediaInfoDao = new MediaInfoDao_Impl(this);
        }
        return mediaInfoDao;
      }
    }
  }

  /**
   * Rows of PRAGMA foreign_key_list as (id, seq, from, to), sorted by id and then seq.
   */
  private static List<TableInfo.ForeignKeyWithSequence> readForeignKeyFieldMappings(Cursor cursor) {
    final int idColumnIndex = cursor.getColumnIndex("id");
    final int seqColumnIndex = cursor.getColumnIndex("seq");
    final int fromColumnIndex = cursor.getColumnIndex("from");
    final int toColumnIndex = cursor.getColumnIndex("to");
    final List<TableInfo.ForeignKeyWithSequence> result = new ArrayList<TableInfo.ForeignKeyWithSequence>();
    // Rewinds to before the first row so every row is read, wherever the caller left the cursor.
    cursor.moveToPosition(-1);
    while (cursor.moveToNext()) {
      result.add(new TableInfo.ForeignKeyWithSequence(cursor.getInt(idColumnIndex), cursor.getInt(seqColumnIndex),
          cursor.getString(fromColumnIndex), cursor.getString(toColumnIndex)));
    }
    // After sorting, filtering by id keeps each key's column pairs in their seq order.
    java.util.Collections.sort(result);
    return result;
  }

  /**
   * Reads one index through PRAGMA index_xinfo; null when a column of it can't be named.
   */
  private static TableInfo.Index readIndex(SupportSQLiteDatabase database, String name, boolean unique) {
    // index_xinfo gives one row per entry of the index, including entries that are not named table
    // columns.
    final Cursor cursor = database.query("PRAGMA index_xinfo(`" + name + "`)");
    try {
      final int seqnoColumnIndex = cursor.getColumnIndex("seqno");
      final int cidColumnIndex = cursor.getColumnIndex("cid");
      final int nameColumnIndex = cursor.getColumnIndex("name");
      final int descColumnIndex = cursor.getColumnIndex("desc");
      // If any expected result column is missing, the index counts as unreadable and null is
      // returned, which the caller treats as an incomplete set.
      if (seqnoColumnIndex == -1 || cidColumnIndex == -1 || nameColumnIndex == -1 || descColumnIndex == -1) {
        return null;
      }
      // TreeMaps keyed by seqno return the columns and their sort orders in index order, whatever
      // order the rows arrive in.
      final java.util.TreeMap<Integer, String> columnsMap = new java.util.TreeMap<Integer, String>();
      final java.util.TreeMap<Integer, String> ordersMap = new java.util.TreeMap<Integer, String>();
      while (cursor.moveToNext()) {
        // A negative cid marks an entry that is not a table column, such as the rowid or an
        // expression, so it is left out.
        if (cursor.getInt(cidColumnIndex) < 0) {
          continue;
        }
        final int seq = cursor.getInt(seqnoColumnIndex);
        columnsMap.put(seq, cursor.getString(nameColumnIndex));
        // desc is 1 for a descending column. For example, an index on (a DESC, b) yields the
        // orders [DESC, ASC].
        ordersMap.put(seq, cursor.getInt(descColumnIndex) > 0 ? "DESC" : "ASC");
      }
      return new TableInfo.Index(name, unique, new ArrayList<String>(columnsMap.values()), new ArrayList<String>(ordersMap.values()));
    } finally {
      cursor.close();
    }
  }
}

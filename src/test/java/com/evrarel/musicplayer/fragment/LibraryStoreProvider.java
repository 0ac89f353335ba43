/*
 * Exposes static in-memory tables (songs, albums, artists, genres, playlists and playlist members)
 * through content-provider calls on media-store URIs. scan empties every table and passes the
 * files to register, which probes each file and adds a song row with album, artist and genre ids.
 * The scan_file call registers a single file the same way. Reads go through rows, which maps the
 * URI's path segments to a table; select then filters by the selection, and query sorts and
 * projects into a MatrixCursor. insert, delete and update change only playlists and their members,
 * and openFile opens a song's file by its media id.
 */
package com.evrarel.musicplayer.fragment;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test support: the system's media provider (authority "media") over folders of audio files, with
 * title, artist, album, genre and track from each file's tags (read by the app's probe), grouped
 * albums, artists and genres, playlists with their members, and the media scanner's call that finds or
 * registers a file.
 */
public class LibraryStoreProvider extends ContentProvider {
    /**
     * Song rows keyed by media column names. The list is copy-on-write, so a loop over it, as in
     * find, reads a fixed snapshot even while call appends to it.
     */
    public static final List<Map<String, Object>> audio = new CopyOnWriteArrayList<>();
    /**
     * Each member row carries its playlist_id and the audio_id of a song row, and rows joins the
     * two.
     */
    public static final List<Map<String, Object>> playlists = new ArrayList<>();
    public static final List<Map<String, Object>> members = new ArrayList<>();
    /**
     * Each name maps to an id numbered 1, 2, … in first-seen order; albums and artists below are
     * numbered the same way.
     */
    public static final Map<String, Long> genres = new LinkedHashMap<>();
    private static final Map<String, Long> albums = new LinkedHashMap<>();
    private static final Map<String, Long> artists = new LinkedHashMap<>();
    /**
     * Ids for inserted playlists and members start at 100. scan does not reset this counter, so
     * these ids keep rising across scans while song ids restart at 1.
     */
    private static long nextId = 100;

    /** Registers every file of the folders (sorted by name) like the media scanner would. */
    public static void scan(File... folders) {
        // Every table is cleared, so song, album, artist and genre ids restart at 1 on each scan.
        audio.clear();
        playlists.clear();
        members.clear();
        genres.clear();
        albums.clear();
        artists.clear();
        List<File> files = new ArrayList<>();
        for (File folder : folders) {
            // Each folder must exist and be readable. Files are sorted by name within a folder,
            // and folders keep argument order. With Music (01, 02, 03.wav) and then Other
            // (04.wav), the songs get ids 1 to 4 in that order.
            File[] inFolder = folder.listFiles();
            Arrays.sort(inFolder);
            files.addAll(Arrays.asList(inFolder));
        }
        register(files);
    }

    /** Registers the files that the app's probe reads as audio files, each with the next id. */
    private static void register(List<File> files) {
        for (File file : files) {
            mediainfo.ProbeInfo info = mediainfo.MediaProbe.probe(file.getAbsolutePath());
            // A file the probe returns null for is skipped and takes no id, so song ids stay
            // dense.
            if (info == null) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            // Missing tags fall back: the album to the parent folder's name, the artist to
            // "<unknown>", the title to the file name and the track to 0. The keys are the ids
            // that writeWav writes: IPRD album, IART artist, INAM title, ITRK track and IGNR
            // genre.
            String album = info.tags.getOrDefault("IPRD", file.getParentFile().getName());

            String artist = info.tags.getOrDefault("IART", "<unknown>");
            // putIfAbsent gives a new name the map size plus one and keeps the id of a name seen
            // before. For the test files, First Light is album 1, Second Wind album 2, Ann artist
            // 1 and Bob artist 2.
            albums.putIfAbsent(album, (long) albums.size() + 1);
            artists.putIfAbsent(artist, (long) artists.size() + 1);
            // The song id is the row's position plus one. It is also the last segment of the URI
            // that call answers.
            row.put("_id", (long) audio.size() + 1);
            row.put("title", info.tags.getOrDefault("INAM", file.getName()));
            row.put("artist", artist);
            row.put("album", album);
            row.put("album_id", albums.get(album));
            row.put("artist_id", artists.get(artist));
            row.put("track", Integer.parseInt(info.tags.getOrDefault("ITRK", "0")));
            // Duration is the file's bits divided by the probe's bitrate string, in integer
            // arithmetic. For example, 48,100 bytes with a bitrate of "128" gives 48100 * 8 / 128
            // = 3006. The bitrate must parse as a non-zero long.
            row.put("duration", file.length() * 8 / Long.parseLong(info.bitrate));
            row.put("_data", file.getAbsolutePath());
            row.put("is_music", 1);
            row.put("date_modified", file.lastModified() / 1000);
            String genre = info.tags.get("IGNR");
            // A song without a genre tag gets no genre_id column, so genre lookups through where
            // never match it.
            if (genre != null) {
                genres.putIfAbsent(genre, (long) genres.size() + 1);
                row.put("genre_id", genres.get(genre));
            }
            audio.add(row);
        }
    }

    /**
     * The media scanner's call (MediaStore.scanFile, made by MediaScannerConnection): finds the file, registers
     * it when it is not yet known, and answers its URI (none for a file that is no audio file).
     */
    @Override
    public synchronized Bundle call(String method, String path, Bundle extras) {
        if (!method.equals("scan_file")) {
            return super.call(method, path, extras);
        }
        // Registering only when find misses keeps one row per file, so scanning the same path
        // again answers the same id. The method is synchronized, so two calls cannot both miss and
        // register the file twice.
        if (find(path) == null) {
            register(List.of(new File(path)));
        }
        // The row is looked up again because register returns nothing and may have skipped the
        // file. A skipped file leaves row null, and the bundle then carries a null URI.
        Map<String, Object> row = find(path);
        Bundle result = new Bundle();
        result.putParcelable(Intent.EXTRA_STREAM, row == null ? null : Uri.parse("content://media/external/audio/media/" + row.get("_id")));
        return result;
    }

    /** The song row of a file, or null. */
    private static Map<String, Object> find(String path) {
        try {
            for (Map<String, Object> row : audio) {
                // Paths are compared in canonical form, so relative paths, "." or ".." segments
                // and links to the same file still match.
                if (new File(path).getCanonicalFile().equals(new File((String) row.get("_data")).getCanonicalFile())) {
                    return row;
                }
            }
        } catch (IOException e) {
            // a path that names no file is in no row
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private static long id(Uri uri, int segment) {
        return Long.parseLong(uri.getPathSegments().get(segment));
    }

    private static List<Map<String, Object>> where(List<Map<String, Object>> rows, String column, Object value) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            // Values are compared as text, so a Long 3 matches an Integer or a String "3". A
            // missing column reads as "null". The result holds the stored maps themselves, not
            // copies.
            if (String.valueOf(value).equals(String.valueOf(row.get(column)))) {
                result.add(row);
            }
        }
        return result;
    }

    /** Groups songs by a key column into rows of that table (albums or artists). */
    private static List<Map<String, Object>> group(List<Map<String, Object>> songs, String key) {
        // Groups form in first-seen order of the key. Each group takes its _id from the key and
        // its album and artist from its first song, and it counts songs under both numsongs and
        // number_of_tracks. Grouping the test files by album_id gives First Light (Ann, 2) and
        // Second Wind (Bob, 2).
        Map<Object, Map<String, Object>> grouped = new LinkedHashMap<>();
        for (Map<String, Object> song : songs) {
            Map<String, Object> row = grouped.get(song.get(key));
            if (row == null) {
                row = new LinkedHashMap<>();
                row.put("_id", song.get(key));
                row.put(key, song.get(key));
                row.put("album", song.get("album"));
                row.put("artist", song.get("artist"));
                row.put("numsongs", 0);
                row.put("number_of_tracks", 0);
                grouped.put(song.get(key), row);
            }
            row.put("numsongs", (Integer) row.get("numsongs") + 1);
            row.put("number_of_tracks", (Integer) row.get("number_of_tracks") + 1);
        }
        return new ArrayList<>(grouped.values());
    }

    /** The rows a URI addresses: each songs, albums, artists, genres, playlists or members table. */
    private static List<Map<String, Object>> rows(Uri uri) {
        List<String> path = uri.getPathSegments();
        // A sub-table sits at index 4, as in external/audio/playlists/7/members; five segments, so
        // size > 4 means a sub-table.
        String table = path.size() > 2 ? path.get(2) : "";
        if (table.equals("media")) {
            // media/<id> gives one row, or none for an unknown id. Plain media gives a copy of the
            // list, so sorting in query leaves the stored order alone.
            return path.size() > 3 ? where(audio, "_id", id(uri, 3)) : new ArrayList<>(audio);
        } else if (table.equals("albums")) {
            return group(audio, "album_id");
        } else if (table.equals("artists")) {
            // artists/<id>/<sub> groups that artist's songs by album_id. Plain artists groups all
            // songs by artist_id, so each artist row also carries its first song's album.
            return path.size() > 4 ? group(where(audio, "artist_id", id(uri, 3)), "album_id") : group(audio, "artist_id");
        } else if (table.equals("genres")) {
            if (path.size() > 4) {
                List<Map<String, Object>> songs = where(audio, "genre_id", id(uri, 3));
                for (Map<String, Object> song : songs) {
                    // This writes audio_id into the stored song maps, so the column remains on
                    // those rows after this call.
                    song.put("audio_id", song.get("_id"));
                }
                return songs;
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map.Entry<String, Long> genre : genres.entrySet()) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("_id", genre.getValue());
                row.put("name", genre.getKey());
                rows.add(row);
            }
            return rows;
        } else if (table.equals("playlists")) {
            if (path.size() > 4) {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> member : where(members, "playlist_id", id(uri, 3))) {
                    // The member row is laid over a copy of its song row, so the member's own _id,
                    // playlist_id and audio_id replace the song's values. get(0) throws when
                    // audio_id names no song.
                    Map<String, Object> row = new LinkedHashMap<>(where(audio, "_id", member.get("audio_id")).get(0));
                    row.putAll(member);
                    rows.add(row);
                }
                return rows;
            }
            return new ArrayList<>(playlists);
        }
        return new ArrayList<>();
    }

    /**
     * One term is optional parentheses and spaces, a column word, an operator (=, != or <>), and a
     * value: ?, a single-quoted string without inner quotes, or digits with an optional minus.
     * Splitting "(is_music = 1 AND genre_id = ?)" on AND gives "(is_music = 1" and "genre_id =
     * ?)", and both match.
     */
    private static final Pattern TERM = Pattern.compile("\\s*\\(?\\s*(\\w+)\\s*(=|!=|<>)\\s*(\\?|'[^']*'|-?\\d+)\\s*\\)?\\s*");

    /** The rows matching a selection of "column op value" terms joined by AND. */
    private static List<Map<String, Object>> select(List<Map<String, Object>> rows, String selection, String[] args) {
        if (selection == null || selection.trim().isEmpty()) {
            // With no selection the same list comes back, not a filtered copy.
            return rows;
        }
        int arg = 0;
        // Only AND is split; a term that still holds OR or any other joiner fails TERM and throws.
        for (String term : selection.split("(?i)\\s+AND\\s+")) {
            Matcher m = TERM.matcher(term);
            if (!m.matches()) {
                throw new IllegalArgumentException("selection not supported: " + selection);
            }
            // Each ? takes the next selection argument in order, and a quoted value loses its
            // quotes. Too few arguments throws ArrayIndexOutOfBoundsException.
            String value = m.group(3).equals("?") ? args[arg++] : m.group(3).replace("'", "");
            // Both != and <> mean not-equal, since only = counts as equal.
            boolean equal = m.group(2).equals("=");
            List<Map<String, Object>> kept = new ArrayList<>();
            for (Map<String, Object> row : rows) {
                // Values compare as text, so "1" matches an Integer 1. Each term filters what the
                // previous term kept, which gives AND.
                if (value.equals(String.valueOf(row.get(m.group(1)))) == equal) {
                    kept.add(row);
                }
            }
            rows = kept;
        }
        return rows;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<Map<String, Object>> rows = select(rows(uri), selection, selectionArgs);
        if (sortOrder != null) {
            // Only the first word names the sort column, and only a second word of DESC reverses
            // the order. "track DESC" sorts tracks from high to low with nulls last; any further
            // words are ignored.
            String[] order = sortOrder.trim().split("\\s+");
            Comparator<Map<String, Object>> comparator = Comparator.comparing(
                    row -> (Comparable) row.get(order[0]), Comparator.nullsFirst(Comparator.naturalOrder()));
            rows.sort(order.length > 1 && order[1].equalsIgnoreCase("DESC") ? comparator.reversed() : comparator);
        }
        if (projection == null) {
            // Without a projection, the first row's columns are used in insertion order, or just
            // _id when there are no rows.
            projection = rows.isEmpty() ? new String[]{"_id"} : rows.get(0).keySet().toArray(new String[0]);
        }
        String[] names = new String[projection.length];
        String[] sources = new String[projection.length];
        for (int i = 0; i < projection.length; i++) {
            // "album_id AS _id" reads column album_id and labels it _id; an entry without AS uses
            // one name for both. A column the row lacks gives null.
            String[] parts = projection[i].split("(?i)\\s+AS\\s+");
            sources[i] = parts[0].trim();
            names[i] = parts[parts.length - 1].trim();
        }
        MatrixCursor cursor = new MatrixCursor(names);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[names.length];
            for (int i = 0; i < names.length; i++) {
                values[i] = row.get(sources[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (String key : values.keySet()) {
            row.put(key, values.get(key));
        }
        long id = nextId++;
        row.put("_id", id);
        // A five-segment URI, playlists/<id>/members, adds a member of playlist <id>. Any shorter
        // URI, whatever its table, adds a playlist.
        if (uri.getPathSegments().size() > 4) {
            row.put("playlist_id", id(uri, 3));
            members.add(row);
        } else {
            playlists.add(row);
        }
        // The answer is the given URI with the id appended, so …/playlists with id 100 becomes
        // …/playlists/100.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<Map<String, Object>> table = uri.getPathSegments().size() > 4 ? members : playlists;
        // A member URI narrows the candidates to that playlist's members before the selection
        // applies; a shorter URI selects among all playlists.
        List<Map<String, Object>> gone = select(table == members ? where(members, "playlist_id", id(uri, 3)) : new ArrayList<>(playlists),
                selection, selectionArgs);
        table.removeAll(gone);
        // Deleting playlists also removes every member row that points at them.
        if (table == playlists) {
            for (Map<String, Object> playlist : gone) {
                members.removeAll(where(members, "playlist_id", playlist.get("_id")));
            }
        }
        return gone.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates always address playlists, whatever the URI. The selected rows are the stored
        // maps, so values are written in place, and an empty selection updates every playlist.
        List<Map<String, Object>> rows = select(new ArrayList<>(playlists), selection, selectionArgs);
        for (Map<String, Object> row : rows) {
            for (String key : values.keySet()) {
                row.put(key, values.get(key));
            }
        }
        return rows.size();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only a media/<id> URI opens a file, the song's _data path, read-only. Any other URI, or
        // an unknown id, throws FileNotFoundException.
        List<Map<String, Object>> rows = uri.getPathSegments().size() > 3 && uri.getPathSegments().get(2).equals("media")
                ? rows(uri) : new ArrayList<>();
        if (rows.isEmpty()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File((String) rows.get(0).get("_data")), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

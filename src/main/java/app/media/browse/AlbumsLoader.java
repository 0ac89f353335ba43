/*
 * Builds the list of album entries for browsing and publishes it into the owner's album live data.
 * A stored boolean flag picks the source: the app's media database DAO, or the platform
 * MediaStore, where a second query for each album sums the durations of its tracks. Each album
 * becomes a MediaItem whose description carries the album id, title, art URI and the "ALBUM" tag,
 * with artist, track count and duration in its extras. After publishing, the full list is also
 * stored in items and the owner's current search keyword is applied to it.
 */
package app.media.browse;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;

import com.evrarel.musicplayer.model.MyMediaDatabase;
import com.evrarel.musicplayer.util.MediaUtil;

import database.MediaInfo;
import app.spline.AppUtils;

import java.util.ArrayList;

public class AlbumsLoader implements Runnable {
    public final MusicViewModel owner;

    public AlbumsLoader(MusicViewModel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The live data is created only on the first run; later runs reuse the same object, so
        // anything already observing owner.albums sees the new list instead of losing its
        // reference.
        if (owner.albums == null) {
            owner.albums = owner.new MediaItemsLiveData();
        }

        ArrayList<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        //query albums
        if (AppUtils.getBoolean2(owner.appContext, "use_room_db")) {
            // In this branch count and duration arrive precomputed on each DAO row, so no
            // per-album track query is needed.
            ArrayList<MediaInfo> mediaInfos = MyMediaDatabase.getInstance(owner.appContext).getMediaInfoDao().getAlbumsStatic();
            for (MediaInfo mediaInfo:mediaInfos) {
                Bundle extras = new Bundle();
                String artist = mediaInfo.getAlbumArtist();
                // The album artist is preferred; when it is null the track artist is used, so an
                // album without an album-artist tag still shows a name.
                if (artist == null) {
                    artist = mediaInfo.getArtist();
                }
                extras.putString(MediaMetadataCompat.METADATA_KEY_ARTIST,
                        artist);
                extras.putInt(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS,
                        mediaInfo.getCount());
                extras.putLong(MediaMetadataCompat.METADATA_KEY_DURATION,
                        mediaInfo.getDuration());
                MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                        .setTitle(mediaInfo.getAlbum())
                        .setMediaId(String.valueOf(mediaInfo.getAlbumId()))
                        .setExtras(extras)
                        .setIconUri(mediaInfo.getAlbumArtUri(owner.appContext))
                        .setDescription("ALBUM")
                        .build();
                // Flags 0 set neither MediaItem.FLAG_BROWSABLE nor FLAG_PLAYABLE; the "ALBUM"
                // description is the only marker of the item's kind.
                MediaBrowserCompat.MediaItem mediaItem =
                        new MediaBrowserCompat.MediaItem(description,
                                0);
                items.add(mediaItem);
            }
        } else {
            String[] projection = {MediaStore.Audio.Albums._ID,
                    MediaStore.Audio.Albums.ALBUM,
                    MediaStore.Audio.Albums.ARTIST,
                    MediaStore.Audio.Albums.NUMBER_OF_SONGS};
            Uri uri;
            // From Android Q the external volume URI comes from getContentUri(VOLUME_EXTERNAL);
            // older releases use the fixed EXTERNAL_CONTENT_URI constant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                uri = MediaStore.Audio.Albums.getContentUri(MediaStore.VOLUME_EXTERNAL);
            } else {
                uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
            }
            // Rows come back sorted by album name in ascending order, and this order is kept in
            // the published list.
            Cursor cursor = owner.appContext.getContentResolver()
                    .query(
                            uri,
                            projection, null, null,
                            MediaStore.Audio.Albums.ALBUM + " ASC");

            // Create MediaItems on data available
            int mediaIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID);
            int albumColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM);
            int artistColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST);
            int songsColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.NUMBER_OF_SONGS);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(mediaIdColumn);
                String album = cursor.getString(albumColumn);
                String artist = cursor.getString(artistColumn);
                int songs = cursor.getInt(songsColumn);
                // The art URI is derived from the album id by a helper, not read from a column of
                // this query.
                Uri iconUri = MediaUtil.getAlbumArtUri(owner.appContext, id);

                // Get all tracks in this album
                StringBuilder selectionBuilder = new StringBuilder();
                // The selection text becomes, for example, "album_id = 42"; the id is a long read
                // from the cursor, so it is concatenated without selection arguments.
                selectionBuilder.append(MediaStore.Audio.Media.ALBUM_ID + " = ");
                selectionBuilder.append(id);
                String selection = selectionBuilder.toString();
                Cursor cursors = owner.appContext.getContentResolver()
                        .query(
                                MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL),
                                new String[]{MediaStore.Audio.Media.DURATION}, selection, null, null);
                int colDur = cursors.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
                // MediaStore durations are in milliseconds. For example, tracks of 180000 and
                // 240000 give 420000, and an album with no matching track rows gets 0.
                long totalDur = 0;
                while (cursors.moveToNext()) {
                    totalDur += cursors.getLong(colDur);
                }
                // Each inner cursor is closed before the next album is read, so at most one inner
                // cursor is open alongside the outer one.
                cursors.close();

                Bundle extras = new Bundle();
                extras.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist);
                extras.putInt(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, songs);
                extras.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, totalDur);

                MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                        .setTitle(album)
                        .setMediaId(Long.toString(id))
                        .setExtras(extras)
                        .setIconUri(iconUri)
                        .setDescription("ALBUM")
                        .build();
                MediaBrowserCompat.MediaItem mediaItem =
                        new MediaBrowserCompat.MediaItem(description,
                                0);

                items.add(mediaItem);
            }
            cursor.close();
        }

        // The unfiltered list is published first, then stored in items, and only then is the
        // owner's current keyword applied. A reload therefore reapplies the active search even
        // when the keyword itself has not changed.
        owner.albums.setValue(items);
        owner.albums.items = items;
        owner.albums.applySearchFilter(owner.searchKeyword);
    }
}

/*
 * Builds the list of artist entries for browsing and publishes it into the owner's artists live
 * data. A stored flag chooses between the app's media database DAO and the platform MediaStore. In
 * the MediaStore case, each artist needs two more queries: one over its albums to collect distinct
 * album-art URIs, and one over all tracks with that artist id to sum the duration. Each artist
 * becomes a MediaItem tagged "ARTIST", with the track count, a list of art URIs and the duration
 * in its extras. After publishing, the list is stored in items and the owner's search keyword is
 * applied.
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
import java.util.HashSet;

public class ArtistsLoader implements Runnable {
    public final MusicViewModel owner;

    public ArtistsLoader(MusicViewModel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Created lazily on the first run only, so later runs update the same live data object
        // that observers hold.
        if (owner.artists == null) {
            owner.artists = owner.new MediaItemsLiveData();
        }

        ArrayList<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        //query artists
        if (AppUtils.getBoolean2(owner.appContext, "use_room_db")) {
            // DAO rows already carry the count, art URIs and duration, so this branch runs no
            // further queries.
            ArrayList<MediaInfo> mediaInfos = MyMediaDatabase.getInstance(owner.appContext).getMediaInfoDao().getArtistsStatic();
            for (MediaInfo mediaInfo:mediaInfos) {
                Bundle extras = new Bundle();
                extras.putInt(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS,
                        mediaInfo.getCount());
                // Artists carry a list of art URIs under the display-icon key, stored as a string
                // array list, and no single icon URI is set on the description.
                extras.putStringArrayList(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI,
                        mediaInfo.getAlbumArtUris(owner.appContext));
                extras.putLong(MediaMetadataCompat.METADATA_KEY_DURATION,
                        mediaInfo.getDuration());
                MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                        .setTitle(mediaInfo.getArtist())
                        .setMediaId(String.valueOf(mediaInfo.getMediaId()))
                        .setExtras(extras)
                        .setDescription("ARTIST")
                        .build();
                MediaBrowserCompat.MediaItem mediaItem =
                        new MediaBrowserCompat.MediaItem(description,
                                0);
                items.add(mediaItem);
            }
        } else {
            String[] projection = {MediaStore.Audio.Artists._ID,
                    MediaStore.Audio.Artists.ARTIST,
                    MediaStore.Audio.Artists.NUMBER_OF_TRACKS};


            Uri uri;
            // Android Q and later build the artists URI for the external volume, and earlier
            // releases use the EXTERNAL_CONTENT_URI constant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                uri = MediaStore.Audio.Artists.getContentUri(MediaStore.VOLUME_EXTERNAL);
            } else {
                uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
            }
            Cursor cursor = owner.appContext.getContentResolver()
                    .query(
                            uri,
                            projection, null, null,
                            MediaStore.Audio.Artists.ARTIST + " ASC");

            // Create MediaItems on data available
            int mediaIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID);
            int tilteColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST);
            int numOfTrackColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_TRACKS);
            // Each artist row triggers two extra queries, so the work grows with the number of
            // artists times two.
            while (cursor.moveToNext()) {
                long mediaId = cursor.getLong(mediaIdColumn);
                String title = cursor.getString(tilteColumn);
                int tracks = cursor.getInt(numOfTrackColumn);
                // The set keeps an art URI only once when several albums resolve to the same one;
                // a null path can be stored as well, and it too appears at most once.
                HashSet<String> paths = new HashSet<>();

                String idColummName = MediaStore.Audio.Artists.Albums.ALBUM_ID;
                // Below Q the per-artist albums table is read with the albums _ID column as the
                // album id; from Q on the ALBUM_ID column is used.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    idColummName = MediaStore.Audio.Albums._ID;
                }
                // This reassigns the outer projection variable; the outer query has already run,
                // so only the inner query is affected.
                projection = new String[]{idColummName,
                        MediaStore.Audio.Artists.Albums.ALBUM,
                        MediaStore.Audio.Artists.Albums.ARTIST};

                // getContentUri with the volume and the artist id limits the rows to this artist's
                // albums.
                Cursor cursorq = owner.appContext.getContentResolver()
                        .query(
                                MediaStore.Audio.Artists.Albums.getContentUri(MediaStore.VOLUME_EXTERNAL, mediaId),
                                projection,
                                null, null, null);
                while (cursorq.moveToNext()) {
                    int s = cursorq.getColumnIndexOrThrow(idColummName);
                    int g = cursorq.getColumnIndexOrThrow(MediaStore.Audio.Artists.Albums.ALBUM);
                    int w = cursorq.getColumnIndexOrThrow(MediaStore.Audio.Artists.Albums.ARTIST);
                    long id = cursorq.getLong(s);
                    String album = cursorq.getString(g);
                    String artist = cursorq.getString(w);
                    Uri albumArtUri = MediaUtil.getAlbumArtUri(owner.appContext, id);
                    String path;
                    // An album without art yields a null path rather than being skipped, so null
                    // can end up in the URI list.
                    if (albumArtUri == null) {
                        path = null;
                    } else {
                        path = albumArtUri.toString();
                    }
                    if (!paths.contains(path)) {
                        paths.add(path);
                    }
                }
                cursorq.close();

                // get total duration
                StringBuilder selectionBuilder = new StringBuilder();
                // The selection text becomes, for example, "artist_id = 7", and it matches every
                // track of that artist across all albums.
                selectionBuilder.append(MediaStore.Audio.Media.ARTIST_ID + " = ");
                selectionBuilder.append(mediaId);
                String selection = selectionBuilder.toString();
                Cursor cursors = owner.appContext.getContentResolver()
                        .query(
                                MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL),
                                new String[]{MediaStore.Audio.Media.DURATION}, selection, null, null);
                int colDur = cursors.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
                // Durations are summed in milliseconds. For example, 200000 plus 150000 gives
                // 350000, and 0 is stored when no tracks match.
                long totalDur = 0;
                while (cursors.moveToNext()) {
                    totalDur += cursors.getLong(colDur);
                }
                cursors.close();


                Bundle extras = new Bundle();
                extras.putInt(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, tracks);
                // The set is copied into a new list; its order follows HashSet iteration, so the
                // order of art URIs is not fixed between runs.
                extras.putStringArrayList(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, new ArrayList<String>(paths));
                extras.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, totalDur);
                MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                        .setTitle(title)
                        .setMediaId(Long.toString(mediaId))
                        .setExtras(extras)
                        .setDescription("ARTIST")
                        .build();
                // Flags 0 set neither browsable nor playable; the "ARTIST" description marks the
                // item's kind.
                MediaBrowserCompat.MediaItem mediaItem =
                        new MediaBrowserCompat.MediaItem(description,
                                0);

                items.add(mediaItem);
            }
            cursor.close();
        }

        // Publishes the full list, keeps it in items, then applies the owner's current search
        // keyword, the same order the album and genre loaders use.
        owner.artists.setValue(items);
        owner.artists.items = items;
        owner.artists.applySearchFilter(owner.searchKeyword);
    }
}

/*
 * Builds the list of genre entries for browsing and publishes it into the owner's genre live data.
 * The entries are read either from the app's media database DAO or from the platform MediaStore,
 * depending on a stored flag. In the MediaStore case, one query over each genre's member tracks
 * supplies three things: the track count (its row count), the distinct album-art URIs and the
 * summed duration. Items are tagged "GENRE" and carry these values in their extras. After
 * publishing, the list is stored in items and the owner's search keyword is applied.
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

public class GenresLoader implements Runnable {
    public final MusicViewModel owner;

    public GenresLoader(MusicViewModel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Created lazily on the first run, and reused afterwards so observers keep the same live
        // data object.
        if (owner.genreItems == null) {
            owner.genreItems = owner.new MediaItemsLiveData();
        }

        ArrayList<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        // query genres
        if (AppUtils.getBoolean2(owner.appContext, "use_room_db")) {
            // In this branch the count, art URIs and duration come precomputed from the DAO rows.
            ArrayList<MediaInfo> mediaInfos = MyMediaDatabase.getInstance(owner.appContext).getMediaInfoDao().getGenresStatic();
            for (MediaInfo mediaInfo:mediaInfos) {
                Bundle extras = new Bundle();
                // The genre key and the track-count key both receive the same int count, here and
                // in the MediaStore branch.
                extras.putInt(MediaMetadataCompat.METADATA_KEY_GENRE, mediaInfo.getCount());
                extras.putInt(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS,
                        mediaInfo.getCount());
                extras.putStringArrayList(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI,
                        mediaInfo.getAlbumArtUris(owner.appContext));
                extras.putLong(MediaMetadataCompat.METADATA_KEY_DURATION,
                        mediaInfo.getDuration());
                MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                        .setTitle(mediaInfo.getGenre())
                        .setMediaId(String.valueOf(mediaInfo.getMediaId()))
                        .setExtras(extras)
                        .setDescription("GENRE")
                        .build();
                MediaBrowserCompat.MediaItem mediaItem =
                        new MediaBrowserCompat.MediaItem(description,
                                0);

                items.add(mediaItem);
            }
        } else {
            String[] projection = {MediaStore.Audio.Genres._ID,
                    MediaStore.Audio.Genres.NAME};
            Uri uri;
            // From Q the genres URI is built for the external volume; earlier releases use the
            // EXTERNAL_CONTENT_URI constant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                uri = MediaStore.Audio.Genres.getContentUri(MediaStore.VOLUME_EXTERNAL);
            } else {
                uri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
            }
            // Genres come back sorted by name in ascending order, and the published list keeps
            // that order.
            Cursor cursor = owner.appContext.getContentResolver()
                    .query(
                            uri,
                            projection, null, null,
                            MediaStore.Audio.Genres.NAME + " ASC");

            // Create MediaItems on data available
            int mediaIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID);
            int tilteColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME);
            while (cursor.moveToNext()) {
                long mediaId = cursor.getLong(mediaIdColumn);
                String title = cursor.getString(tilteColumn);

                // The projection is reassigned after the outer query has run; album id feeds the
                // art lookup, and duration feeds the total.
                projection = new String[]{MediaStore.Audio.Genres.Members.ALBUM_ID, MediaStore.Audio.Genres.Members.DURATION};
                // The members URI for the "external" volume and this genre id returns one row per
                // track in the genre.
                Cursor cursorq = owner.appContext.getContentResolver()
                        .query(
                                MediaStore.Audio.Genres.Members.getContentUri("external",
                                        mediaId),
                                projection,
                                null, null, null);
                // The track count is the member cursor's row count, so 12 member rows give 12;
                // getCount works before any row is read.
                int tracks = cursorq.getCount();
                HashSet<String> paths = new HashSet<>();

                // The duration index is looked up once here, while the album id index below is
                // looked up again for every row.
                int s = cursorq.getColumnIndexOrThrow(MediaStore.Audio.Genres.Members.DURATION);
                long totalDur = 0;
                while (cursorq.moveToNext()) {
                    int a = cursorq.getColumnIndexOrThrow(MediaStore.Audio.Genres.Members.ALBUM_ID);
                    long aid = cursorq.getLong(a);
                    // Each track resolves art through its album id, so tracks from the same album
                    // collapse to one entry in the set.
                    Uri albumArtUri = MediaUtil.getAlbumArtUri(owner.appContext, aid);
                    String path;
                    if (albumArtUri == null) {
                        path = null;
                    } else {
                        path = albumArtUri.toString();
                    }
                    if (!paths.contains(path)) {
                        paths.add(path);
                    }
                    // Member durations add up in milliseconds. For example, 3 tracks of 200000
                    // each give 600000, and a genre with no members gets 0.
                    totalDur += cursorq.getLong(s);
                }
                cursorq.close();

                Bundle extras = new Bundle();
                extras.putInt(MediaMetadataCompat.METADATA_KEY_GENRE, tracks);
                extras.putInt(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, tracks);
                // The set is copied into a list for the extras; its order follows HashSet
                // iteration and is not fixed.
                extras.putStringArrayList(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, new ArrayList<String>(paths));
                extras.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, totalDur);
                MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                        .setTitle(title)
                        .setMediaId(Long.toString(mediaId))
                        .setExtras(extras)
                        .setDescription("GENRE")
                        .build();
                // Flags 0 set neither browsable nor playable; the "GENRE" description identifies
                // the item's kind.
                MediaBrowserCompat.MediaItem mediaItem =
                        new MediaBrowserCompat.MediaItem(description,
                                0);

                items.add(mediaItem);
            }
            cursor.close();
        }

        // The full list is published and kept in items, and then the owner's current search
        // keyword is applied to it.
        owner.genreItems.setValue(items);
        owner.genreItems.items = items;
        owner.genreItems.applySearchFilter(owner.searchKeyword);
    }
}

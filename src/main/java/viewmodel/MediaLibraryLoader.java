/*
 * run queries MediaStore for music and, with useRoomDb, rewrites each song through withTags. It
 * groups the songs by parent folder and then fills three MusicViewModel holders: songItems for
 * songs outside hidden folders, folders for every folder, and folderItems for the visible folders.
 * folderItem turns each folder group into one browsable item. The progress messages bracket the
 * whole scan, and the dismiss message is sent from finally even when the scan throws.
 */
package viewmodel;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.util.Log;

import com.evrarel.musicplayer.model.MyMediaDatabase;
import com.evrarel.musicplayer.util.MediaUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.media.browse.MusicViewModel;
import app.spline.AppUtils;
import database.MediaInfo;

/**
 * Scans the songs of MediaStore, leaves out the hidden folders, and publishes the song list and the
 * folder lists. With useRoomDb the titles, artists, track numbers and durations come from the
 * app's tag database, which this scan fills. Progress goes to the handler: what 0 shows the
 * dialog, 1 sets arg1 of arg2, 2 dismisses it.
 */
public class MediaLibraryLoader implements Runnable {
    /**
     * View model that receives the results; its appContext and searchKeyword are read, and its
     * three list holders are written here.
     */
    public final MusicViewModel owner;
    public final Handler handler;
    public final boolean useRoomDb;

    public MediaLibraryLoader(MusicViewModel owner, Handler handler, boolean useRoomDb) {
        this.owner = owner;
        this.handler = handler;
        this.useRoomDb = useRoomDb;
    }

    @Override
    public void run() {
        Context context = owner.appContext;
        // Sent before the try, so the dialog shows before any query; the finally below always
        // sends the matching dismiss.
        handler.sendEmptyMessage(0);
        try {
            // Hidden folders are matched by exact string equality against File.getParent of each
            // REAL_PATH, so a stored entry must have that form, e.g. /storage/emulated/0/Music
            // without a trailing slash.
            ArrayList<String> hiddenFolders = AppUtils.getStringList(context, "hidden_folder");
            // Only rows whose IS_MUSIC is not 0 are kept, sorted by the MediaStore title. The
            // order stays that of the scan even when withTags later replaces a title.
            ArrayList<MediaBrowserCompat.MediaItem> scanned = MusicViewModel.querySongs(context,
                    MediaUtil.getAudioContentUri(), MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"},
                    MediaStore.Audio.Media.TITLE + " ASC");
            ArrayList<MediaBrowserCompat.MediaItem> songs = new ArrayList<>();
            // A LinkedHashMap keeps the folders in the order in which their first song appears in
            // the scan.
            Map<String, ArrayList<MediaBrowserCompat.MediaItem>> byFolder = new LinkedHashMap<>();
            for (int i = 0; i < scanned.size(); i++) {
                MediaBrowserCompat.MediaItem song = scanned.get(i);
                if (useRoomDb) {
                    song = withTags(context, song);
                }
                // The extras are dereferenced unchecked, so every scanned item needs a Bundle. An
                // item without REAL_PATH gets no folder and still lands in songs.
                String path = song.getDescription().getExtras().getString("REAL_PATH");
                String folder = path == null ? null : new File(path).getParent();
                // Songs in hidden folders are still grouped, so their folder appears in the full
                // folders list and is left out only of songs and folderItems.
                if (folder != null) {
                    if (!byFolder.containsKey(folder)) {
                        byFolder.put(folder, new ArrayList<>());
                    }
                    byFolder.get(folder).add(song);
                }
                if (folder == null || !hiddenFolders.contains(folder)) {
                    songs.add(song);
                }
                // Each song sends one progress message with arg1 counting from 1 and arg2 as the
                // total; 250 songs end with 250 of 250. An empty scan sends none.
                Message message = Message.obtain(handler, 1, i + 1, scanned.size());
                handler.sendMessage(message);
            }
            // A holder is created only when absent, so anything already holding an existing holder
            // keeps it and just sees the new items.
            if (owner.songItems == null) {
                owner.songItems = owner.new MediaItemsLiveData();
            }
            owner.songItems.items = songs;
            owner.songItems.applySearchFilter(owner.searchKeyword);

            ArrayList<MediaBrowserCompat.MediaItem> allFolders = new ArrayList<>();
            ArrayList<MediaBrowserCompat.MediaItem> visibleFolders = new ArrayList<>();
            for (Map.Entry<String, ArrayList<MediaBrowserCompat.MediaItem>> entry : byFolder.entrySet()) {
                MediaBrowserCompat.MediaItem folderItem = folderItem(entry.getKey(), entry.getValue());
                allFolders.add(folderItem);
                if (!hiddenFolders.contains(entry.getKey())) {
                    visibleFolders.add(folderItem);
                }
            }
            if (owner.folders == null) {
                owner.folders = owner.new MediaItemsLiveData();
            }
            owner.folders.items = allFolders;
            // The full folder list is filtered with null, while the two visible lists get the
            // current search keyword.
            owner.folders.applySearchFilter(null);
            if (owner.folderItems == null) {
                owner.folderItems = owner.new MediaItemsLiveData();
            }
            owner.folderItems.items = visibleFolders;
            owner.folderItems.applySearchFilter(owner.searchKeyword);
            Log.d("MediaLibraryLoader", songs.size() + " songs in " + visibleFolders.size() + " folders");
        } finally {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Builds a browsable (flag 0) item whose media id is the full folder path, title the last
     * segment and subtitle the parent path. The extras carry the path, the song count and up to
     * four distinct cover URIs in song order.
     */
    public static MediaBrowserCompat.MediaItem folderItem(String folder, ArrayList<MediaBrowserCompat.MediaItem> songs) {
        Bundle extras = new Bundle();
        extras.putString("REAL_PATH", folder);
        extras.putInt(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, songs.size());
        ArrayList<String> covers = new ArrayList<>();
        for (MediaBrowserCompat.MediaItem song : songs) {
            Uri icon = song.getDescription().getIconUri();
            // Covers are deduplicated by string and capped at four; songs with covers A, A, B, C,
            // D, E give A, B, C, D.
            if (icon != null && !covers.contains(icon.toString()) && covers.size() < 4) {
                covers.add(icon.toString());
            }
        }
        extras.putStringArrayList(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, covers);
        return new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                .setMediaId(folder)
                .setTitle(new File(folder).getName())
                .setSubtitle(new File(folder).getParent())
                .setExtras(extras)
                .setDescription("FOLDER")
                .build(), 0);
    }

    /** The song with the tags of the app's database (read from the file on first sight). */
    public static MediaBrowserCompat.MediaItem withTags(Context context, MediaBrowserCompat.MediaItem song) {
        // The media id must parse as a long; otherwise parseLong throws, which ends run after its
        // dismiss message.
        MediaInfo info = MyMediaDatabase.getInstance(context).getMediaInfo(context, Long.parseLong(song.getMediaId()));
        // With no row or no title, the MediaStore item is returned unchanged; otherwise the
        // database title replaces it.
        if (info == null || info.title == null) {
            return song;
        }
        MediaDescriptionCompat old = song.getDescription();
        // The extras are copied, so the original item's Bundle is not modified.
        Bundle extras = new Bundle(old.getExtras());
        if (info.artist != null) {
            extras.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, info.artist);
        }
        // A track of 0 and a duration of 0 or less count as missing and keep the MediaStore
        // values. The duration is stored as a double.
        if (info.track != 0) {
            extras.putInt(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, info.track);
        }
        if (info.duration > 0) {
            extras.putDouble(MediaMetadataCompat.METADATA_KEY_DURATION, info.duration);
        }
        // The rebuilt item keeps the id, URI, icon and description and is marked playable.
        return new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                .setMediaId(old.getMediaId())
                .setTitle(info.title)
                .setSubtitle(info.artist != null ? info.artist : old.getSubtitle())
                .setMediaUri(old.getMediaUri())
                .setIconUri(old.getIconUri())
                .setExtras(extras)
                .setDescription(old.getDescription())
                .build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }
}

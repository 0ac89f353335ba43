/*
 * Holds the state the activity's screens observe, mostly as LiveData created lazily by their
 * getters. The now-playing, queue, playback-state and DSP values are set from outside, and queue
 * edits are forwarded to MainActivity through sendPlayQueue. Library lists keep their full list
 * and publish a copy filtered by the search keyword; detail lists come from loadMediaItems, and
 * playlists are edited through the MediaStore playlist provider. Headphone and EQ-target choosers
 * get flat lists of header rows followed by item rows. Audio files are decoded to mono blocks
 * feeding a per-second peak waveform and, on LtasHandler's thread, an averaged FFT spectrum.
 */
package app.media.browse;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evrarel.musicplayer.MainActivity;
import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.model.DspSettings;
import com.evrarel.musicplayer.model.EqTarget;
import com.evrarel.musicplayer.model.Headphone;
import com.evrarel.musicplayer.model.MyMediaDatabase;
import com.evrarel.musicplayer.model.PlayQueue;
import com.evrarel.musicplayer.util.MediaUtil;

import org.jtransforms.fft.FloatFFT_1D;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.spline.AppUtils;
import database.MediaInfo;

/**
 * The main view model of the activity: the media library lists, the play queue and now-playing
 * state from the playback service, the DSP settings, the headphone list and the purchase state.
 */
public class MusicViewModel extends ViewModel {
    /** The activity that owns this model; set by MediaUtil.getPurchaseViewModel. */
    public FragmentActivity appContext;

    /**
     * Null until getNowPlayingMetadata first runs; getNowPlayingMetadata, getPlayingMetadata and
     * getMetadata all return this same instance, so observers of any of them see the same values.
     */
    public MutableLiveData<MediaMetadataCompat> nowPlayingMetadata;
    /**
     * Created by getPlayQueue; the queue edits below read it through getPlayQueue and return
     * without change while it has no value.
     */
    public MutableLiveData<PlayQueue> playQueue;
    /**
     * Starts with an empty built state so observers never receive null, and setPlaybackState drops
     * nulls to keep it that way.
     */
    public MutableLiveData<PlaybackStateCompat> playbackState =
            new MutableLiveData<>(new PlaybackStateCompat.Builder().build());
    /** The album colour of the playing song (ARGB). */
    public MutableLiveData<Integer> albumColor;
    public MutableLiveData<DspSettings> dspSettings;
    /**
     * Starts false; setEnabled and updateDspState republish it from isFullVersion.
     */
    public MutableLiveData<Boolean> purchased = new MutableLiveData<>(Boolean.FALSE);
    public MutableLiveData<Boolean> eqServiceRunning;
    public MutableLiveData<Boolean> albumTwoColumns;
    public MutableLiveData<Headphone[]> headphones;

    /** Google Play purchase of the full version. */
    public boolean playPurchased;
    /** Activation by key or Alipay order. */
    public boolean eqEnabled;

    /**
     * The empty string means no filter; applySearchFilter treats null the same way.
     */
    public String searchKeyword = "";
    public String headphoneSearchKeyword = "";

    public MediaItemsLiveData songItems;
    public MediaItemsLiveData albums;
    public MediaItemsLiveData artists;
    public MediaItemsLiveData genreItems;
    public MediaItemsLiveData allPlaylists;
    /** Every folder with audio, hidden ones included (extras REAL_PATH), for the visibility chooser. */
    public MediaItemsLiveData folders;
    /** The visible folders. */
    public MediaItemsLiveData folderItems;
    /** The songs of the open detail screen (loadMediaItems), filtered by the search keyword. */
    public MediaItemsLiveData detailItems;

    public MutableLiveData<List<MediaBrowserCompat.MediaItem>> headphoneItems;
    public MutableLiveData<List<MediaBrowserCompat.MediaItem>> eqTargetItems;
    public MutableLiveData<List<MediaBrowserCompat.MediaItem>> searchResults;

    /** Arguments of the last loadMediaItems call, to reload a detail list. */
    public MediaBrowserCompat.MediaItem lastItem;
    public String lastKey;

    /** Long-term average spectrum of a file as [freq Hz, dB] pairs, and how much of it is read. */
    public MutableLiveData<List<float[]>> waveform;
    /**
     * Fraction 0..1 of the file the spectrum has covered, written on the handler thread; it is 1
     * once a result is final or comes from the cache.
     */
    public float waveformScale;
    public HandlerThread ltasThread;
    public LtasHandler ltasHandler;

    /**
     * One LiveData per file version, keyed uri@dateModified; entries are added before decoding
     * starts and nothing here removes them.
     */
    public final Map<String, MutableLiveData<List<Float>>> waveforms = new HashMap<>();

    /**
     * A media item list that keeps the full list in items and publishes it filtered by a search
     * keyword. Values set from a worker thread are posted to the main thread.
     */
    public class MediaItemsLiveData extends MutableLiveData<List<MediaBrowserCompat.MediaItem>> {
        /**
         * The unfiltered list; assigning it publishes nothing until applySearchFilter or setValue
         * runs.
         */
        public ArrayList<MediaBrowserCompat.MediaItem> items = new ArrayList<>();

        public MediaItemsLiveData() {
        }

        /**
         * The list is copied; null leaves the empty default.
         */
        public MediaItemsLiveData(List<MediaBrowserCompat.MediaItem> initial) {
            if (initial != null) {
                items = new ArrayList<>(initial);
            }
        }

        /**
         * Callable from any thread: off the main looper it turns into postValue, so getValue()
         * right after a worker-thread call can still return the old list.
         */
        @Override
        public void setValue(List<MediaBrowserCompat.MediaItem> value) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.setValue(value);
            } else {
                postValue(value);
            }
        }

        /**
         * Publishes a fresh list each time and leaves items untouched; an item matches when its
         * title, subtitle or extras artist contains the keyword ignoring case, e.g. Beat matches
         * the title The Beatles.
         */
        public void applySearchFilter(String keyword) {
            if (keyword == null || keyword.isEmpty()) {
                setValue(new ArrayList<>(items));
                return;
            }
            // Lowercased once here because contains expects the keyword already lowercased and
            // only lowercases the text.
            String lower = keyword.toLowerCase(Locale.ROOT);
            ArrayList<MediaBrowserCompat.MediaItem> filtered = new ArrayList<>();
            for (MediaBrowserCompat.MediaItem item : items) {
                MediaDescriptionCompat description = item.getDescription();
                if (contains(description.getTitle(), lower) || contains(description.getSubtitle(), lower)
                        || (description.getExtras() != null
                        && contains(description.getExtras().getString(MediaMetadataCompat.METADATA_KEY_ARTIST), lower))) {
                    filtered.add(item);
                }
            }
            setValue(filtered);
        }
    }

    public static class PlaylistCreateException extends Exception {
        public PlaylistCreateException(String message) {
            super(message);
        }
    }

    /**
     * Null text never matches; Locale.ROOT keeps matching independent of the device language.
     */
    public static boolean contains(CharSequence text, String lowerKeyword) {
        return text != null && text.toString().toLowerCase(Locale.ROOT).contains(lowerKeyword);
    }

    public static <T> void publish(MutableLiveData<T> liveData, T value) {
        PlayerViewModel.publish(liveData, value);
    }

    // ---- now playing, queue and playback state (fed by MainActivity from the service) ----

    public LiveData<MediaMetadataCompat> getNowPlayingMetadata() {
        if (nowPlayingMetadata == null) {
            nowPlayingMetadata = new MutableLiveData<>();
        }
        return nowPlayingMetadata;
    }

    /**
     * Alias of getNowPlayingMetadata; returns the same instance.
     */
    public LiveData<MediaMetadataCompat> getPlayingMetadata() {
        return getNowPlayingMetadata();
    }

    public LiveData<MediaMetadataCompat> getMetadata() {
        return getNowPlayingMetadata();
    }

    public LiveData<PlayQueue> getPlayQueue() {
        if (playQueue == null) {
            playQueue = new MutableLiveData<>();
        }
        return playQueue;
    }

    public LiveData<PlaybackStateCompat> getPlaybackState() {
        return playbackState;
    }

    public void setPlaybackState(PlaybackStateCompat state) {
        if (state != null) {
            publish(playbackState, state);
        }
    }

    public LiveData<Integer> getAlbumColor() {
        if (albumColor == null) {
            albumColor = new MutableLiveData<>();
        }
        return albumColor;
    }

    /** The media URI of the playing song, the key of the play queue; null when nothing plays. */
    public String getCurrentMediaUri() {
        // Going through the getter creates the field if needed; null comes back both when there is
        // no metadata and when the metadata has no media uri.
        MediaMetadataCompat metadata = getNowPlayingMetadata().getValue();
        if (metadata == null || metadata.getDescription().getMediaUri() == null) {
            return null;
        }
        return metadata.getDescription().getMediaUri().toString();
    }

    /** Index of the playing song in the unshuffled queue. */
    public int getCurrentPosition() {
        // Returns -1 when there is no queue or nothing plays; otherwise PlayQueue looks the uri
        // up, with false as its second argument.
        PlayQueue queue = getPlayQueue().getValue();
        String key = getCurrentMediaUri();
        if (queue == null || key == null) {
            return -1;
        }
        return queue.getPosition(key, false);
    }

    public void sendPlayQueue(PlayQueue queue) {
        publish(playQueue, queue);
        // Only an owner that is a MainActivity receives the queue; otherwise the change stays in
        // this model.
        if (appContext instanceof MainActivity) {
            ((MainActivity) appContext).sendPlayQueue(queue);
        }
    }

    /** Adds a song to the queue right after the playing one (or moves it there). */
    public void addItemToQueue(MediaBrowserCompat.MediaItem item) {
        PlayQueue queue = getPlayQueue().getValue();
        if (queue == null || item == null) {
            return;
        }
        if (!queue.containsKey(item.getDescription().getMediaUri().toString())) {
            // With nothing playing position is -1 and the song goes first; with the playing song
            // at index 3 it goes to 4.
            int position = getCurrentPosition();
            queue.add(item, position >= 0 ? position + 1 : 0, getCurrentMediaUri());
        }
        sendPlayQueue(queue);
    }

    public void insertItemsToQueue(int position, List<MediaBrowserCompat.MediaItem> items) {
        PlayQueue queue = getPlayQueue().getValue();
        if (queue == null || items == null) {
            return;
        }
        String playingKey = getCurrentMediaUri();
        for (MediaBrowserCompat.MediaItem item : items) {
            // add returns the index the item landed at, and the next item goes right after it,
            // keeping the list's order; Math.min turns a position past the end into an append,
            // e.g. 10 in a 4-song queue.
            position = queue.add(item, Math.min(position, queue.size()), playingKey) + 1;
        }
        sendPlayQueue(queue);
    }

    /** Replaces the queue with the given songs and plays the first. */
    public void appendToQueue(List<MediaBrowserCompat.MediaItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        // A new queue, so nothing from the old one survives; items take positions 0..n-1 with no
        // playing key, since nothing in the new queue plays yet.
        PlayQueue queue = new PlayQueue();
        for (int i = 0; i < items.size(); i++) {
            queue.add(items.get(i), i, null);
        }
        sendPlayQueue(queue);
        // The first song's media uri is played through MainActivity right after the queue is sent.
        if (appContext instanceof MainActivity) {
            ((MainActivity) appContext).playUri(items.get(0).getDescription().getMediaUri());
        }
    }

    // ---- DSP settings and purchase state ----

    public LiveData<DspSettings> getDspSettings() {
        if (dspSettings == null) {
            // the DSP page reads the settings as soon as it is built, before the service reports them
            dspSettings = new MutableLiveData<>(new DspSettings());
        }
        return dspSettings;
    }

    public LiveData<DspSettings> getSettingsData() {
        return getDspSettings();
    }

    public LiveData<DspSettings> getDspStateLive() {
        return getDspSettings();
    }

    /** Takes the settings the service reports. */
    public void applyDspSettings(DspSettings settings) {
        if (settings != null) {
            // Called only so that dspSettings exists before publish writes to it.
            getDspSettings();
            // The reported settings get this model's purchase state stamped on before they are
            // published, replacing whatever value the service sent for it.
            settings.setIsAuthorizeComplete(isFullVersion());
            publish(dspSettings, settings);
        }
    }

    public boolean isFullVersion() {
        // Either a purchase or an activation unlocks the full version.
        return playPurchased || eqEnabled;
    }

    /** The Google Play purchase state. */
    public void setEnabled(boolean enabled) {
        // Changes only the purchase flag; eqEnabled keeps its value.
        playPurchased = enabled;
        updateDspState();
    }

    /** Publishes the purchase state (Google Play or activation) and the DSP settings again. */
    public void updateDspState() {
        publish(purchased, isFullVersion());
        DspSettings settings = getDspSettings().getValue();
        if (settings != null) {
            // changed in place so that a getValue() right after this call sees it
            settings.setIsAuthorizeComplete(isFullVersion());
            publish(dspSettings, settings);
        }
    }

    public LiveData<Boolean> getPurchased() {
        return purchased;
    }

    public void setEqServiceRunning(boolean running) {
        if (eqServiceRunning == null) {
            eqServiceRunning = new MutableLiveData<>();
        }
        publish(eqServiceRunning, running);
    }

    public LiveData<Boolean> getAlbumTwoColumns() {
        if (albumTwoColumns == null) {
            // The stored album_two_columns flag is read once, on the first call; without
            // appContext the value starts false.
            albumTwoColumns = new MutableLiveData<>(appContext != null
                    && AppUtils.getBoolean2(appContext, "album_two_columns"));
        }
        return albumTwoColumns;
    }

    // ---- headphones and EQ targets ----

    public LiveData<Headphone[]> getHeadphones() {
        // The first call also starts the load, so on the main thread with appContext set the value
        // is there before this returns.
        if (headphones == null) {
            headphones = new MutableLiveData<>();
            loadHeadphones();
        }
        return headphones;
    }

    /** Reads files/headphone_list.json (or the bundled list) again. */
    public void loadHeadphones() {
        if (headphones == null) {
            headphones = new MutableLiveData<>();
        }
        // Without an owner nothing loads and headphones stays without a value until a later call.
        if (appContext == null) {
            return;
        }
        Headphone[] list = AppUtils.loadHeadphones(appContext, new File(appContext.getFilesDir(), "headphone_list.json"));
        // On the main thread the value is set at once so a following getValue() sees it; other
        // threads post it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            headphones.setValue(list);
        } else {
            headphones.postValue(list);
        }
        // Rows are rebuilt only when something has already asked for them.
        if (headphoneItems != null) {
            generateHeadphoneMediaItems(list);
        }
    }

    public Headphone findHeadphone(String id) {
        // custom_impulse resolves without the list, even before it is loaded.
        if ("custom_impulse".equals(id)) {
            return Headphone.customImpulse();
        }
        Headphone[] list = getHeadphones().getValue();
        if (list == null || id == null) {
            return null;
        }
        for (Headphone headphone : list) {
            if (id.equals(headphone.getId())) {
                return headphone;
            }
        }
        return null;
    }

    /** Row of the selected headphone in the headphone list, 0 when it is not listed. */
    public int getHeadphonePosition() {
        if (headphoneItems == null || headphoneItems.getValue() == null || appContext == null) {
            return 0;
        }
        // Brand header rows have ids starting with brand:, so only headphone rows can match the
        // stored selection.
        String selection = AppUtils.getString2(appContext, "headphone_selection");
        List<MediaBrowserCompat.MediaItem> items = headphoneItems.getValue();
        for (int i = 0; i < items.size(); i++) {
            if (selection.equals(items.get(i).getMediaId())) {
                return i;
            }
        }
        return 0;
    }

    public void generateHeadphoneMediaItems() {
        generateHeadphoneMediaItems(getHeadphones().getValue());
    }

    /**
     * Brand rows (description "brand") each followed by its headphones (media id = headphone id),
     * favourites first, filtered by the headphone search keyword.
     */
    public void generateHeadphoneMediaItems(Headphone[] list) {
        if (headphoneItems == null) {
            headphoneItems = new MutableLiveData<>();
        }
        ArrayList<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        if (appContext == null) {
            publish(headphoneItems, items);
            return;
        }
        Locale locale = MediaUtil.getLocale(appContext);
        String keyword = headphoneSearchKeyword == null ? "" : headphoneSearchKeyword.toLowerCase(Locale.ROOT);
        ArrayList<Headphone> sorted = new ArrayList<>();
        if (list != null) {
            sorted.addAll(Arrays.asList(list));
        }
        // Favourites sort first, then by full name ignoring case; isFavorite is queried on each
        // comparison.
        sorted.sort((a, b) -> {
            boolean favA = Headphone.isFavorite(appContext, a.getId());
            boolean favB = Headphone.isFavorite(appContext, b.getId());
            if (favA != favB) {
                return favA ? -1 : 1;
            }
            return a.getFullName(locale).compareToIgnoreCase(b.getFullName(locale));
        });
        // Shown only in develop mode and when the keyword is empty or part of custom_impulse, e.g.
        // imp.
        if (AppUtils.getBoolean2(appContext, "develop_mode") && contains("custom_impulse", keyword)) {
            items.add(headphoneRow("custom_impulse", "custom_impulse"));
        }
        String lastBrand = null;
        for (Headphone headphone : sorted) {
            // The keyword is matched against the full name only, not the brand header.
            if (!keyword.isEmpty() && !contains(headphone.getFullName(locale), keyword)) {
                continue;
            }
            // Favourites are grouped under a star header instead of their brand, and because they
            // sort first that group comes first.
            String brand = Headphone.isFavorite(appContext, headphone.getId())
                    ? "\u2605" : headphone.getBrandName(locale);
            // A header is added each time the brand differs from the row before, e.g. brands A, A,
            // B give headers before the first A and before B.
            if (!brand.equals(lastBrand)) {
                items.add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                        .setMediaId("brand:" + brand).setTitle(brand).setDescription("brand").build(), 0));
                lastBrand = brand;
            }
            items.add(headphoneRow(headphone.getId(), headphone.getFullName(locale)));
        }
        publish(headphoneItems, items);
    }

    /**
     * The description tells rows apart: headphone for selectable rows, brand or type for headers.
     */
    public static MediaBrowserCompat.MediaItem headphoneRow(String id, String title) {
        return new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                .setMediaId(id).setTitle(title).setDescription("headphone").build(), 0);
    }

    public void setHeadphoneSearchKeyword(String keyword) {
        headphoneSearchKeyword = keyword;
        generateHeadphoneMediaItems();
    }

    public void setSearchQuery(String keyword) {
        // Filters the headphone rows, not the library lists.
        setHeadphoneSearchKeyword(keyword);
    }

    public void onHeadphoneSelectionChanged() {
        // Rebuilt only when the rows are already in use.
        if (headphoneItems != null) {
            generateHeadphoneMediaItems();
        }
    }

    public void onFavoritesChanged() {
        if (headphoneItems != null) {
            generateHeadphoneMediaItems();
        }
    }

    /** A header row per target type (description "type"), then its targets (extras int "type"). */
    public void generateEqTargetMediaItems() {
        if (eqTargetItems == null) {
            eqTargetItems = new MutableLiveData<>();
        }
        ArrayList<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        if (appContext != null) {
            Locale locale = MediaUtil.getLocale(appContext);
            // Type numbers are indexes into the eq_target_type array; a target whose type falls
            // outside it appears in no group.
            String[] typeNames = appContext.getResources().getStringArray(R.array.eq_target_type);
            EqTarget[] targets = EqTarget.getEqTargets(appContext);
            for (int type = 0; type < typeNames.length; type++) {
                items.add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                        .setMediaId("type:" + type).setTitle(typeNames[type]).setDescription("type").build(), 0));
                // All targets are scanned once per type, keeping the array's order within each
                // group.
                for (EqTarget target : targets) {
                    if (target.getType() != type) {
                        continue;
                    }
                    Bundle extras = new Bundle();
                    // Lets a target row know its group without looking back for its header.
                    extras.putInt("type", type);
                    items.add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                            .setMediaId(target.getId()).setTitle(target.getName(locale))
                            .setSubtitle(target.getDescription(appContext)).setExtras(extras).build(), 0));
                }
            }
        }
        publish(eqTargetItems, items);
    }

    // ---- media library ----

    /** All songs, filtered by the search keyword. */
    public LiveData<List<MediaBrowserCompat.MediaItem>> getPlaylists() {
        if (songItems == null) {
            songItems = new MediaItemsLiveData();
        }
        return songItems;
    }

    public LiveData<List<MediaBrowserCompat.MediaItem>> getSongs() {
        return getPlaylists();
    }

    public void setSearchKeyword(String keyword) {
        searchKeyword = keyword;
        // Every library list that exists is refiltered; folders is left out, so the folder
        // visibility chooser always shows all folders.
        for (MediaItemsLiveData list : new MediaItemsLiveData[]{songItems, albums, artists, genreItems, allPlaylists, folderItems, detailItems}) {
            if (list != null) {
                list.applySearchFilter(keyword);
            }
        }
    }

    /** Song rows as the lists and the queue use them (description "SONG"). */
    public static MediaBrowserCompat.MediaItem songItem(Context context, Cursor cursor, Bundle extraExtras) {
        // The cursor must include every SONG_PROJECTION column, since getColumnIndexOrThrow throws
        // for a missing one.
        long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
        long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
        String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
        Bundle extras = new Bundle();
        extras.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist);
        extras.putInt(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER,
                cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TRACK)));
        // Stored as a double, so readers of this key need getDouble.
        extras.putDouble(MediaMetadataCompat.METADATA_KEY_DURATION,
                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
        extras.putString(MediaMetadataCompat.METADATA_KEY_ALBUM,
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)));
        extras.putString("REAL_PATH", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
        // Added last, so these keys override any of the same name set above.
        if (extraExtras != null) {
            extras.putAll(extraExtras);
        }
        // The media id is the MediaStore row id, which loadMediaItems and addSongsToPlaylist parse
        // back into a long.
        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                .setMediaId(Long.toString(id))
                .setTitle(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)))
                .setSubtitle(artist)
                .setMediaUri(MediaUtil.getTrackUri(id))
                .setIconUri(MediaUtil.getAlbumArtUri(context, albumId))
                .setExtras(extras)
                .setDescription("SONG")
                .build();
        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    public static final String[] SONG_PROJECTION = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.TRACK,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA};

    public static ArrayList<MediaBrowserCompat.MediaItem> querySongs(Context context, Uri uri, String selection,
                                                                     String[] args, String order) {
        ArrayList<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        String[] projection = SONG_PROJECTION;
        // A playlist members uri is recognised by its /playlists/ segment.
        boolean playlist = uri.toString().contains("/playlists/");
        if (playlist) {
            projection = Arrays.copyOf(SONG_PROJECTION, SONG_PROJECTION.length + 1);
            // Member rows have their own _id, so audio_id is renamed to _id for songItem, and the
            // member's own id is kept as an extra member_id column.
            projection[0] = MediaStore.Audio.Playlists.Members.AUDIO_ID + " AS " + MediaStore.Audio.Media._ID;
            projection[SONG_PROJECTION.length] = MediaStore.Audio.Playlists.Members._ID + " AS member_id";
        }
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, args, order);
        // A failed query gives an empty list rather than null.
        if (cursor == null) {
            return items;
        }
        while (cursor.moveToNext()) {
            Bundle extras = null;
            if (playlist) {
                extras = new Bundle();
                extras.putInt("PLAYLIST_MEMBER_ID", cursor.getInt(cursor.getColumnIndexOrThrow("member_id")));
                // The playlist id is parsed from the members uri with /members removed, e.g.
                // .../playlists/7/members gives 7.
                extras.putLong("PLAYLIST_ID", ContentUris.parseId(Uri.parse(uri.toString().replace("/members", ""))));
            }
            items.add(songItem(context, cursor, extras));
        }
        cursor.close();
        return items;
    }

    /**
     * The songs of an album, artist, genre, playlist or folder (key album_id, artist_id, genre_id,
     * playlist_id or FOLDER). The list is loaded before this returns, unfiltered.
     */
    public MediaItemsLiveData loadMediaItems(Context context, MediaBrowserCompat.MediaItem item, String key) {
        // Stored first so the detail list can be reloaded with the same arguments.
        lastItem = item;
        lastKey = key;
        // A new list on each call; detailItems is not set here.
        MediaItemsLiveData result = new MediaItemsLiveData();
        ArrayList<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        if (item != null && key != null) {
            String id = item.getMediaId();
            Uri songs = MediaUtil.getAudioContentUri();
            // With the app's database enabled, genres go to the tag match below instead of the
            // MediaStore genre members.
            if ("genre_id".equals(key) && !AppUtils.getBoolean2(context, "use_room_db")) {
                // Long.parseLong throws for a media id that is not a number.
                items = querySongs(context, MediaStore.Audio.Genres.Members.getContentUri("external", Long.parseLong(id)),
                        null, null, MediaStore.Audio.Media.TITLE + " ASC");
            } else if ("playlist_id".equals(key)) {
                items = querySongs(context, MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(id)),
                        null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER + " ASC");
            } else if ("FOLDER".equals(key)) {
                // The folder comes from the row's REAL_PATH extra, or from its media id when it
                // has no extras.
                String folder = item.getDescription().getExtras() != null
                        ? item.getDescription().getExtras().getString("REAL_PATH") : id;
                // Every song is read and kept only if its file's parent is exactly the folder, so
                // subfolders are left out: /music/a/x.mp3 belongs to /music/a but not to /music.
                for (MediaBrowserCompat.MediaItem song : querySongs(context, songs, null, null, MediaStore.Audio.Media.TITLE + " ASC")) {
                    // songItem always sets extras, so getExtras() is not null here.
                    String path = song.getDescription().getExtras().getString("REAL_PATH");
                    if (path != null && folder != null && folder.equals(new File(path).getParent())) {
                        items.add(song);
                    }
                }
            } else {
                // Albums are ordered by track number, everything else by title.
                String order = "album_id".equals(key) ? MediaStore.Audio.Media.TRACK + " ASC" : MediaStore.Audio.Media.TITLE + " ASC";
                if (AppUtils.getBoolean2(context, "use_room_db")) {
                    // The app's database groups the songs by their own tags: an album's id is its
                    // cover key, an artist's or a genre's the id of one of its songs; so the songs are
                    // picked by those tags, not by the media store's album_id, artist_id or genre.
                    Map<Long, MediaInfo> tags = MyMediaDatabase.getInstance(context).mediaInfoCache;
                    for (MediaBrowserCompat.MediaItem song : querySongs(context, songs, null, null, order)) {
                        MediaInfo info = tags.get(Long.parseLong(song.getMediaId()));
                        // The title comparison is exact and case-sensitive, e.g. an artist row
                        // titled Queen keeps only songs whose artist tag is Queen.
                        if (info != null && ("album_id".equals(key) ? id.equals(String.valueOf(info.cacheKey))
                                : String.valueOf(item.getDescription().getTitle()).equals("genre_id".equals(key) ? info.genre : info.artist))) {
                            items.add(song);
                        }
                    }
                } else {
                    // Here key serves as the MediaStore column name, e.g. album_id = 12 for an
                    // album row with media id 12.
                    items = querySongs(context, songs, key + " = ?", new String[]{id}, order);
                }
            }
        }
        result.items = items;
        // Published unfiltered; on the main thread the value is set before this returns.
        result.setValue(items);
        return result;
    }

    /** Reloads the playlist list (allPlaylists). */
    public void refreshPlaylists() {
        if (allPlaylists == null) {
            allPlaylists = new MediaItemsLiveData();
        }
        ArrayList<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        if (appContext != null) {
            Cursor cursor = appContext.getContentResolver().query(MediaUtil.getPlaylistContentUri(),
                    new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME},
                    null, null, MediaStore.Audio.Playlists.NAME + " ASC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // playlistItem runs one members query per playlist to fill in its counts and
                    // covers.
                    items.add(playlistItem(appContext, cursor.getLong(0), cursor.getString(1)));
                }
                cursor.close();
            }
        }
        allPlaylists.items = items;
        // Keeps the current keyword applied to the new list.
        allPlaylists.applySearchFilter(searchKeyword);
    }

    /** A playlist row with its track count, total duration and up to four album covers in the extras. */
    public static MediaBrowserCompat.MediaItem playlistItem(Context context, long id, String name) {
        int count = 0;
        long duration = 0;
        ArrayList<String> covers = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", id),
                new String[]{MediaStore.Audio.Playlists.Members.ALBUM_ID, MediaStore.Audio.Playlists.Members.DURATION},
                null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                count++;
                duration += cursor.getLong(1);
                Uri cover = MediaUtil.getAlbumArtUri(context, cursor.getLong(0));
                // Covers are distinct and taken in play order, at most four; count and duration
                // still cover every member.
                if (cover != null && covers.size() < 4 && !covers.contains(cover.toString())) {
                    covers.add(cover.toString());
                }
            }
            cursor.close();
        }
        Bundle extras = new Bundle();
        extras.putInt(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, count);
        extras.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration);
        // This extra is a string list, not the single uri the key usually holds, so readers need
        // getStringArrayList.
        extras.putStringArrayList(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, covers);
        return new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                .setMediaId(Long.toString(id)).setTitle(name).setExtras(extras).setDescription("PLAYLIST").build(), 0);
    }

    /**
     * Light row without counts or covers, used for a playlist just created.
     */
    public static MediaBrowserCompat.MediaItem playlistItem(long id, String name) {

        return new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                .setMediaId(Long.toString(id)).setTitle(name).setDescription("PLAYLIST").build(), 0);
    }

    public MediaBrowserCompat.MediaItem createPlaylist(Context context, String name) throws PlaylistCreateException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        // MediaStore dates are in seconds since the epoch.
        values.put(MediaStore.Audio.Playlists.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        Uri uri;
        try {
            uri = context.getContentResolver().insert(MediaUtil.getPlaylistContentUri(), values);
        } catch (RuntimeException e) {
            // Provider failures and a null uri both become PlaylistCreateException, so callers
            // handle one checked type.
            throw new PlaylistCreateException(e.toString());
        }
        if (uri == null) {
            throw new PlaylistCreateException("playlist " + name + " not created");
        }
        // Refreshed before returning, so allPlaylists.items already holds the new playlist.
        refreshPlaylists();
        return playlistItem(ContentUris.parseId(uri), name);
    }

    public void appendSongToPlaylist(Context context, long playlistId, long songId) {
        ContentResolver resolver = context.getContentResolver();
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        int order = 0;
        // The highest play order comes first, so the new member takes it plus one, e.g. orders 0
        // to 4 give 5; an empty playlist gives 0.
        Cursor cursor = resolver.query(members, new String[]{MediaStore.Audio.Playlists.Members.PLAY_ORDER},
                null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER + " DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                order = cursor.getInt(0) + 1;
            }
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songId);
        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, order);
        // Each song costs one query and one insert.
        resolver.insert(members, values);
    }

    public void addSongsToPlaylist(Context context, long playlistId, List<MediaBrowserCompat.MediaItem> songs) {
        // With null songs nothing is added and the list is not refreshed.
        if (songs == null) {
            return;
        }
        for (MediaBrowserCompat.MediaItem song : songs) {
            appendSongToPlaylist(context, playlistId, Long.parseLong(song.getMediaId()));
        }
        refreshPlaylists();
    }

    /** Rewrites the members of a playlist in the given order. */
    public void replacePlaylistMembers(Context context, long playlistId, List<MediaBrowserCompat.MediaItem> songs) {
        // All members are deleted first, then re-added in list order with play orders 0, 1, 2 and
        // so on; with null songs the playlist is left empty.
        context.getContentResolver().delete(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), null, null);
        addSongsToPlaylist(context, playlistId, songs);
    }

    // ---- waveform and long-term average spectrum ----

    /**
     * Decodes an audio file to mono float blocks; the consumer gets each block and the fraction of
     * the file read so far. Returns false when the file cannot be decoded.
     */
    public static boolean decodeAudio(Context context, Uri uri, BlockConsumer consumer) {
        // WAV files are read directly; when decodeWav returns false, for a non-WAV file or a read
        // error, the platform decoder is used.
        if (decodeWav(context, uri, consumer)) {
            return true;
        }
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(context, uri, null);
            int track = -1;
            MediaFormat format = null;
            // The first track whose mime type starts with audio/ is decoded; the others are
            // ignored.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    track = i;
                    format = trackFormat;
                    break;
                }
            }
            if (track < 0) {
                return false;
            }
            extractor.selectTrack(track);
            // Without a duration, progress stays 0 until the end-of-stream block reports 1.
            long durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
            int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            while (true) {
                if (!inputDone) {
                    // Both dequeues wait at most 10 ms, so the loop keeps alternating between
                    // feeding input and draining output.
                    int inIndex = codec.dequeueInputBuffer(10000);
                    if (inIndex >= 0) {
                        ByteBuffer in = codec.getInputBuffer(inIndex);
                        int size = extractor.readSampleData(in, 0);
                        // A negative size means the extractor has no more samples: one empty
                        // buffer carries the end-of-stream flag, and from then on the loop only
                        // drains output.
                        if (size < 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                // Negative indexes, such as a timeout or a format change, are skipped and the loop
                // tries again.
                int outIndex = codec.dequeueOutputBuffer(info, 10000);
                if (outIndex >= 0) {
                    // The output is read as interleaved 16-bit PCM; each frame is averaged over
                    // channels and scaled to about -1..1, e.g. stereo 16384 and 0 give (0.5 + 0) /
                    // 2 = 0.25.
                    ShortBuffer pcm = codec.getOutputBuffer(outIndex).order(ByteOrder.nativeOrder()).asShortBuffer();
                    // Integer division drops a trailing partial frame.
                    float[] block = new float[pcm.remaining() / channels];
                    for (int i = 0; i < block.length; i++) {
                        float sum = 0;
                        for (int c = 0; c < channels; c++) {
                            sum += pcm.get() / 32768f;
                        }
                        block[i] = sum / channels;
                    }
                    // Progress is the buffer's presentation time over the track duration, capped
                    // at 1.
                    float progress = durationUs > 0 ? Math.min(1f, info.presentationTimeUs / (float) durationUs) : 0f;
                    // The samples are already copied into block, so the buffer goes back to the
                    // codec before the consumer runs.
                    codec.releaseOutputBuffer(outIndex, false);
                    // The end-of-stream buffer may still hold samples; they are delivered with
                    // progress 1 before returning.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        consumer.accept(block, sampleRate, 1f);
                        return true;
                    }
                    consumer.accept(block, sampleRate, progress);
                }
            }
        } catch (Exception e) {
            Log.w("MusicViewModel", "decode " + uri + ": " + e);
            return false;
        } finally {
            if (codec != null) {
                try {
                    codec.stop();
                } catch (RuntimeException ignored) {
                }
                codec.release();
            }
            extractor.release();
        }
    }

    /**
     * Reads a PCM WAV file (8/16/24/32-bit integer or 32-bit float) directly, as mono blocks;
     * false when the file is not one, so the platform decoder is tried instead.
     */
    public static boolean decodeWav(Context context, Uri uri, BlockConsumer consumer) {
        try (java.io.DataInputStream in = new java.io.DataInputStream(new java.io.BufferedInputStream(
                context.getContentResolver().openInputStream(uri)))) {
            byte[] id = new byte[4];
            byte[] word = new byte[4];
            in.readFully(id);
            // The file must start with RIFF, then a 4-byte size that is skipped, then WAVE;
            // anything else returns false.
            if (!"RIFF".equals(new String(id, "US-ASCII"))) return false;
            in.readFully(word);
            in.readFully(id);
            if (!"WAVE".equals(new String(id, "US-ASCII"))) return false;
            int format = 0, channels = 0, sampleRate = 0, bits = 0;
            // Chunks are walked until data; reaching the end of the file first throws
            // EOFException, which becomes false.
            while (true) {
                in.readFully(id);
                in.readFully(word);
                // Chunk sizes are unsigned 32-bit little-endian, so the mask keeps sizes above 2
                // GiB positive.
                long size = ByteBuffer.wrap(word).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL;
                String chunk = new String(id, "US-ASCII");
                if (chunk.equals("fmt ")) {
                    // Chunks are padded to an even length, so an odd size reads one extra byte,
                    // e.g. 17 reads 18.
                    byte[] fmt = new byte[(int) size + (int) (size & 1)];
                    in.readFully(fmt);
                    ByteBuffer f = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN);
                    // fmt layout: format tag at 0, channel count at 2, sample rate at 4, bits per
                    // sample at 14.
                    format = f.getShort(0) & 0xffff;
                    channels = f.getShort(2) & 0xffff;
                    sampleRate = f.getInt(4);
                    bits = f.getShort(14) & 0xffff;
                    // For WAVE_FORMAT_EXTENSIBLE the real format tag is the first two bytes of the
                    // subformat GUID at offset 24.
                    if (format == 0xFFFE && size >= 26) format = f.getShort(24) & 0xffff;
                } else if (chunk.equals("data")) {
                    // Only integer PCM (1) and IEEE float (3) are read; a data chunk before fmt
                    // leaves channels at 0 and also returns false.
                    if (channels == 0 || (format != 1 && format != 3)) return false;
                    int bytes = bits / 8;
                    // e.g. 176400 bytes of 16-bit stereo give 176400 / (2 × 2) = 44100 frames.
                    long frames = size / ((long) bytes * channels);
                    byte[] frame = new byte[bytes * channels];
                    float[] block = new float[4096];
                    int n = 0;
                    for (long i = 0; i < frames; i++) {
                        in.readFully(frame);
                        ByteBuffer b = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN);
                        float sum = 0;
                        for (int c = 0; c < channels; c++) {
                            int o = c * bytes;
                            // Each sample is scaled to about -1..1: 8-bit samples are unsigned
                            // around 128, 24-bit samples take their sign from the sign-extended
                            // top byte, and 32-bit integers are divided by 2^31.
                            if (format == 3) sum += b.getFloat(o);
                            else if (bits == 8) sum += ((frame[o] & 0xff) - 128) / 128f;
                            else if (bits == 16) sum += b.getShort(o) / 32768f;
                            else if (bits == 24) sum += ((frame[o + 2] << 16) | ((frame[o + 1] & 0xff) << 8) | (frame[o] & 0xff)) / 8388608f;
                            else sum += b.getInt(o) / 2147483648f;
                        }
                        block[n++] = sum / channels;
                        // Blocks hold up to 4096 mono samples; the last, shorter one is sent at
                        // the final frame, where progress reaches 1.
                        if (n == block.length || i == frames - 1) {
                            consumer.accept(java.util.Arrays.copyOf(block, n), sampleRate, (i + 1f) / frames);
                            n = 0;
                        }
                    }
                    // Chunks after data are never read.
                    return true;
                } else {
                    // Other chunks are skipped together with their padding byte.
                    in.skipBytes((int) (size + (size & 1)));
                }
            }
        } catch (Exception e) {
            // Any failure, including a uri that cannot be opened, returns false so decodeAudio
            // tries the platform decoder.
            return false;
        }
    }

    public interface BlockConsumer {
        /**
         * block holds mono samples at sampleRate; progress runs from 0 to 1 over the file.
         */
        void accept(float[] block, int sampleRate, float progress);
    }

    /** Peak amplitude (0..1) of each second of the file, decoded once per file version. */
    public LiveData<List<Float>> loadWaveform(Context context, Uri uri, long dateModified) {
        // dateModified in the key gives an edited file a new entry instead of the old peaks.
        String cacheKey = uri + "@" + dateModified;
        MutableLiveData<List<Float>> liveData = waveforms.get(cacheKey);
        if (liveData != null) {
            return liveData;
        }
        final MutableLiveData<List<Float>> result = new MutableLiveData<>();
        // Stored before decoding starts, so a second call meanwhile returns the same LiveData and
        // no second thread is started.
        waveforms.put(cacheKey, result);
        // The thread keeps only the application context.
        final Context appContext = context.getApplicationContext();
        new Thread(() -> {
            final ArrayList<Float> peaks = new ArrayList<>();
            final float[] current = new float[2];  // peak of the second being read, samples in it
            boolean decoded = decodeAudio(appContext, uri, (block, sampleRate, progress) -> {
                for (float sample : block) {
                    current[0] = Math.max(current[0], Math.abs(sample));
                    // Peaks are taken over windows of sampleRate samples, one second each; e.g.
                    // 3.5 s at 44100 Hz give three full windows, plus the half second added below.
                    if (++current[1] >= sampleRate) {
                        peaks.add(current[0]);
                        current[0] = 0;
                        current[1] = 0;
                    }
                }
            });
            if (current[1] > 0) {
                peaks.add(current[0]);
            }
            // A failed decode posts nothing, and the cached LiveData keeps no value.
            if (decoded) {
                result.postValue(peaks);
            }
        }, "WaveformLoader").start();
        return result;
    }

    /**
     * Computes the long-term average spectrum of a file on its own thread. Message what=1 with
     * "uri" and "date modified" starts it; the averaged spectrum is posted to waveform as
     * [freq Hz, dB] pairs (0 dB at the highest band) while waveformScale follows the decoding.
     */
    public class LtasHandler extends Handler {
        /**
         * 4096 samples per transform give 2048 bins, about 10.8 Hz apart at 44100 Hz.
         */
        public static final int FFT_SIZE = 4096;
        public final Context context;
        /**
         * Read and written only in handleMessage, so only on this handler's thread.
         */
        public final Map<String, List<float[]>> cache = new HashMap<>();

        public LtasHandler(Looper looper, Context context) {
            super(looper);
            this.context = context;
        }

        @Override
        public void handleMessage(Message message) {
            // Other message codes are ignored.
            if (message.what != 1) {
                return;
            }
            String uri = message.getData().getString("uri");
            String cacheKey = uri + "@" + message.getData().getLong("date modified");
            List<float[]> cached = cache.get(cacheKey);
            if (cached != null) {
                // A cached result is final, so the scale goes straight to 1.
                waveformScale = 1f;
                waveform.postValue(cached);
                return;
            }
            // Power is summed rather than averaged over frames; toDbPairs scales to the strongest
            // bin, so the frame count cancels out.
            final float[] power = new float[FFT_SIZE / 2];
            final float[] frame = new float[FFT_SIZE];
            final int[] filled = new int[2];  // samples in frame, frames summed
            final int[] rate = new int[1];
            final FloatFFT_1D fft = new FloatFFT_1D(FFT_SIZE);
            final long[] lastPost = new long[1];
            waveformScale = 0f;
            // Decodes on this handler's thread, so later messages wait until this file is
            // finished.
            decodeAudio(context, Uri.parse(uri), (block, sampleRate, progress) -> {
                rate[0] = sampleRate;
                for (float sample : block) {
                    frame[filled[0]++] = sample;
                    if (filled[0] == FFT_SIZE) {
                        // realForward works in place: bin k's real and imaginary parts land at 2k
                        // and 2k+1 for k from 1, while index 1 holds the Nyquist term, which is
                        // why bin 0 is skipped.
                        fft.realForward(frame);
                        for (int k = 1; k < FFT_SIZE / 2; k++) {
                            power[k] += frame[2 * k] * frame[2 * k] + frame[2 * k + 1] * frame[2 * k + 1];
                        }
                        // Samples left over at the end, fewer than FFT_SIZE, never reach a
                        // transform.
                        filled[0] = 0;
                        filled[1]++;
                    }
                }
                long now = System.currentTimeMillis();
                // Partial spectra go out at most every 500 ms, and always when progress reaches 1.
                if (progress >= 1f || now - lastPost[0] > 500) {
                    lastPost[0] = now;
                    waveformScale = progress;
                    waveform.postValue(toDbPairs(power, sampleRate));
                }
            });
            // If nothing decoded, rate stays 0 and the cached result is an empty list.
            waveformScale = 1f;
            List<float[]> pairs = toDbPairs(power, rate[0]);
            cache.put(cacheKey, pairs);
            waveform.postValue(pairs);
        }
    }

    /** Power per FFT bin to [freq Hz, dB] pairs, 0 dB at the strongest bin, floored at -60 dB. */
    public static List<float[]> toDbPairs(float[] power, int sampleRate) {
        ArrayList<float[]> pairs = new ArrayList<>();
        float max = 0;
        for (float p : power) {
            max = Math.max(max, p);
        }
        // All-zero power or an unknown rate gives an empty list.
        if (max <= 0 || sampleRate <= 0) {
            return pairs;
        }
        // Bin 0, the DC term, is left out.
        for (int k = 1; k < power.length; k++) {
            // e.g. a bin with half the strongest power gives about -3 dB; an empty bin gives minus
            // infinity and is floored.
            float db = (float) (10 * Math.log10(power[k] / max));
            // Bin k sits at k × sampleRate / (2 × bins) Hz, e.g. bin 1 of 2048 at 44100 Hz is
            // about 10.8 Hz.
            pairs.add(new float[]{k * sampleRate / (2f * power.length), Math.max(-60f, db)});

        }
        return pairs;
    }
}

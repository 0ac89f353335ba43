/*
 * Tests MediaPlaybackService under Robolectric, with a real ExoPlayer playing WAV files that the
 * tests write into the app's files directory. After the service is created, its MediaSessionCompat
 * callback is pulled out by reflection. Tests call that callback directly, as the system would.
 * Results are read from four places: the session's playback state and metadata, the keys the
 * service writes to the default SharedPreferences (current URI, position, queue, DSP settings),
 * its notifications, and the session events a registered client controller collects. waitFor
 * advances the shadow main-looper clock in 10 ms steps and sleeps briefly so the player's own
 * thread can run in real time. Every test calls startService before using callback. Tests that
 * depend on neighbouring tracks send the queue with sendQueue before playing. The last tests cover
 * the MyMediaDatabase singleton and the resonance trial check.
 */
package com.evrarel.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import androidx.media.session.MediaButtonReceiver;
import androidx.mediarouter.media.MediaRouter;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.evrarel.musicplayer.model.DspSettings;
import com.evrarel.musicplayer.model.MyMediaDatabase;
import com.evrarel.musicplayer.model.PlayQueue;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import app.spline.AppUtils;
import dao.MediaInfoDao;
import database.MediaInfo;
import playback.PlaybackState;

/**
 * The playback service under Robolectric with a real ExoPlayer playing generated WAV files.
 * The tests play the system's part: they call the session callback, and a client controller keeps the
 * events the service sends.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlaybackServiceTest {

    private Application app;
    private SharedPreferences prefs;
    private MediaPlaybackService service;
    /**
     * The callback the service gave its session, taken out by reflection in startService.
     */
    private MediaSessionCompat.Callback callback;
    /**
     * events and eventBundles grow together, so the same index gives an event's name and its
     * extras.
     */
    private final List<String> events = new ArrayList<>();
    private final List<Bundle> eventBundles = new ArrayList<>();

    private MediaControllerCompat clientController;

    /** A client of the service's session, as the app is: keeps the events the service sends. */
    private final MediaControllerCompat.Callback client = new MediaControllerCompat.Callback() {
        @Override
        public void onSessionEvent(String event, Bundle extras) {
            events.add(event);
            eventBundles.add(extras);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the app keeps its preferences and the playing service in statics, which outlive a test
        AppUtils.prefs = null;
        MediaPlaybackService.instance = null;
        // The preferences the service reads and writes. Tests seed and check its keys, such as
        // "shared_preferences_uri" and "shared_preferences_position".
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Creates the service as the system does and connects a client to its session. */
    private MediaPlaybackService startService() throws Exception {
        // Only onCreate runs. No start command is sent.
        service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        // mImpl is the session's private implementation object. Its getCallback returns the
        // callback the service set.
        Field impl = MediaSessionCompat.class.getDeclaredField("mImpl");
        impl.setAccessible(true);
        Object sessionImpl = impl.get(service.mediaSession);
        Method getCallback = sessionImpl.getClass().getMethod("getCallback");
        getCallback.setAccessible(true);
        callback = (MediaSessionCompat.Callback) getCallback.invoke(sessionImpl);
        // kept, as a client keeps its controller: the session reaches a controller only while it lives
        clientController = new MediaControllerCompat(app, service.mediaSession.getSessionToken());
        // The callback runs on the main looper, so events reach the lists only after the main
        // looper has idled.
        clientController.registerCallback(client);
        return service;
    }

    /** A mono 16-bit 8 kHz WAV of a 440 Hz tone. */
    private Uri wav(String name, int millis) throws IOException {
        int rate = 8000;
        // For example, 400 ms gives 3200 frames. That is 6400 data bytes plus the 44-byte header:
        // 6444 bytes.
        int frames = rate * millis / 1000;
        byte[] data = new byte[44 + frames * 2];
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(data).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is 36 plus the data size. The fmt chunk is 16 bytes long: format 1 (PCM),
        // 1 channel, the sample rate, a byte rate of rate*2, block align 2 and 16 bits. The data
        // chunk then gives its own size.
        b.put("RIFF".getBytes()).putInt(36 + frames * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(frames * 2);
        for (int i = 0; i < frames; i++) {
            // Peak amplitude is 8000 out of 32767, so the samples never clip.
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        // A repeated name overwrites the same file, which is why separate tests can each reuse
        // "a".
        File file = new File(app.getFilesDir(), name + ".wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return Uri.fromFile(file);
    }

    private static MediaBrowserCompat.MediaItem item(Uri uri) {
        // The media id and the URI are both the URI itself. The title is the file name.
        return new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                .setMediaId(uri.toString()).setMediaUri(uri).setTitle(uri.getLastPathSegment()).build(),
                MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    private static PlayQueue queue(Uri... uris) {
        PlayQueue playQueue = new PlayQueue();
        for (int i = 0; i < uris.length; i++) {
            playQueue.add(item(uris[i]), i, null);
        }
        return playQueue;
    }

    private void sendQueue(PlayQueue playQueue) {
        Bundle bundle = new Bundle();
        // The queue's JSON goes under a key equal to the action's name, the same key the service
        // stores the queue under in preferences.
        bundle.putString("set play queue", playQueue.toJson());
        callback.onCustomAction("set play queue", bundle);
        // Runs the service's posted work and delivers the events it sent back.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setPlayMode(Context context, boolean shuffle, int repeatMode) {
        // Loads the stored play mode, changes it and saves it. The service's next skip or "set
        // play mode" action sees the change. In these tests repeatMode 1 is repeat-all and 2 is
        // repeat-one.
        PlaybackState playMode = PlaybackState.load(context);
        playMode.shuffle = shuffle;
        playMode.repeatMode = repeatMode;
        playMode.save();
    }

    /**
     * Lets the main looper and the player's thread run, 10 ms of the shadow clock per step, until
     * the condition holds: at least the given shadow time, and on a busy machine up to 20 s real time.
     */
    private static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long realEnd = System.currentTimeMillis() + 20000;
        // Returns as soon as the condition holds. Otherwise the loop ends only once about 20 s of
        // real time has passed, and the condition is checked one last time.
        for (long t = 0; t < millis || System.currentTimeMillis() < realEnd; t += 10) {
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > realEnd) {
                break;
            }
            // Each step moves the shadow clock 10 ms and runs every main-looper task due by then.
            // The 2 ms sleep lets the player's thread advance.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
        return condition.getAsBoolean();
    }

    private int sessionState() {
        PlaybackStateCompat state = service.mediaSession.getController().getPlaybackState();
        // -1 when the session has no state yet. No PlaybackStateCompat state uses that value.
        return state == null ? -1 : state.getState();
    }

    private String playingUri() {
        // The URI the service last saved as current. It is "" when none is saved.
        return prefs.getString("shared_preferences_uri", "");
    }

    private boolean playing() {
        return sessionState() == PlaybackStateCompat.STATE_PLAYING;
    }

    private void play(Uri uri) throws InterruptedException {
        Bundle extras = new Bundle();
        extras.putBoolean("ignore_audio_focus", true);
        callback.onPlayFromUri(uri, extras);
        // Each call waits up to 5000 ms of shadow time for the playing state.
        assertTrue("plays " + uri, waitFor(this::playing, 5000));
    }

    // J1
    @Test
    public void clientOfOwnPackageGetsRoot() throws Exception {
        startService();
        assertNotNull(service.onGetRoot(app.getPackageName(), 0, null));
        // Only a client with the app's own package gets a browse root. Any other package gets
        // null.
        assertNull(service.onGetRoot("com.other.app", 0, null));
    }

    // J2
    @Test
    public void startRestoresQueueAndSavedTrackPaused() throws Exception {
        Uri a = wav("a", 400);
        Uri b = wav("b", 400);
        // Seeded before the service is created, so onCreate restores this queue and track.
        prefs.edit().putString("set play queue", queue(a, b).toJson())
                .putString("shared_preferences_uri", a.toString())
                .putLong("shared_preferences_position", 100).commit();
        startService();
        assertEquals(2, service.playQueue.size());
        assertNotNull(service.player);
        // The saved track is prepared but left paused.
        assertFalse(service.player.getPlayWhenReady());
        assertEquals(823, service.playbackStateBuilder.build().getActions());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("MyChannelID"));
        assertNotNull(prefs.getString("set dsp switch", null));
    }

    // J3, J13, J17 and the metadata keys
    @Test
    public void playFromUriPlaysTrackWithMetadataAndNotification() throws Exception {
        Uri a = wav("a", 600);
        // The shadow retriever returns these values only for this data source. They must be
        // registered before the service reads the file.
        DataSource source = DataSource.toDataSource(app, a);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tone");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "600");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/wav");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_BITRATE, "128000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_SAMPLERATE, "8000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_BITS_PER_SAMPLE, "16");
        AtomicLong written = new AtomicLong();
        // Counts the bytes written to the shadow AudioTrack, which proves audio actually reached
        // the output. The listener is static, so the finally block removes it even when the test
        // fails.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, audioData, format) -> written.addAndGet(audioData.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            startService();
            play(a);
            assertTrue(waitFor(() -> written.get() > 0, 2000));
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
        assertEquals(a.toString(), playingUri());
        assertEquals(service, MediaPlaybackService.instance);
        assertTrue(waitFor(() -> service.mediaSession.getController().getMetadata() != null, 2000));
        MediaMetadataCompat metadata = service.mediaSession.getController().getMetadata();
        assertEquals(a.toString(), metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI));
        assertEquals("Tone", metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE));
        assertEquals("Artist", metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        assertEquals("Album", metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM));
        assertEquals(600, metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
        // The service's own keys, beyond the standard ones. A bitrate of 128000 comes out as 128,
        // so it is divided by 1000.
        assertEquals("16", metadata.getString("METADATA_KEY_BIT_DEPTH"));
        assertEquals(8000, metadata.getLong("METADATA_KEY_SAMPLE_RATE"));
        assertEquals("audio/wav", metadata.getString("METADATA_KEY_MIME_TYPE"));
        assertEquals(128, metadata.getLong("METADATA_KEY_BIT_RATE"));
        // the notification is rebuilt on the next state change; pausing shows it with the metadata
        callback.onPause();
        assertTrue(waitFor(() -> sessionState() == PlaybackStateCompat.STATE_PAUSED, 2000));
        // The playback notification uses id 101.
        assertEquals(101, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(3, notification.actions.length);
        assertEquals("Tone", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("play", notification.actions[1].title.toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The three actions are previous, play/pause and next, in that order. While paused, the
        // middle one is titled "play".
        int[] keys = {KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT};
        for (int i = 0; i < 3; i++) {
            // Each action carries a media-button intent to MediaButtonReceiver, holding the
            // matching key event.
            Intent button = shadowOf(notification.actions[i].actionIntent).getSavedIntent();
            assertEquals(MediaButtonReceiver.class.getName(), button.getComponent().getClassName());
            assertEquals(keys[i], ((KeyEvent) button.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode());
        }
    }

    // J4, J5
    @Test
    public void pauseThenPlayResumesAndPauseReleasesFocusLater() throws Exception {
        Uri a = wav("a", 2000);
        startService();
        // Focus is held before playing so that pausing has a focus to give back later.
        service.requestAudioFocus();
        play(a);
        callback.onPause();
        assertFalse(service.player.getPlayWhenReady());
        assertTrue(waitFor(() -> sessionState() == PlaybackStateCompat.STATE_PAUSED, 2000));
        // Pausing also deactivates the session.
        assertFalse(service.mediaSession.isActive());
        // Focus is released only some time after the pause; 6 s of shadow time is enough for it to
        // be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(service.audioFocusRequest);
        callback.onPlay();
        // onPlay resumes the same player; no new player is built.
        assertTrue(service.player.getPlayWhenReady());
        assertTrue(waitFor(this::playing, 2000));
    }

    // J4 without a player: rebuilt from the saved uri and position
    @Test
    public void playWithoutPlayerRebuildsFromSavedTrack() throws Exception {
        Uri a = wav("a", 2000);
        startService();
        // Nothing was saved, so starting builds no player.
        assertNull(service.player);
        prefs.edit().putString("shared_preferences_uri", a.toString())
                .putLong("shared_preferences_position", 500).commit();
        callback.onPlay();
        assertNotNull(service.player);
        assertTrue(waitFor(this::playing, 5000));
        // The rebuilt player starts from the saved 500 ms.
        assertTrue(service.player.getCurrentPosition() >= 500);
    }

    // J6
    @Test
    public void stopPausesLeavesForegroundAndDeactivatesSession() throws Exception {
        startService();
        play(wav("a", 2000));
        callback.onStop();
        assertFalse(service.player.getPlayWhenReady());
        assertFalse(service.mediaSession.isActive());
        // Stopping takes the service out of the foreground.
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    // J7
    @Test
    public void seekMovesThePlayerAndReportsPaused() throws Exception {
        startService();
        play(wav("a", 3000));
        callback.onSeekTo(1500);
        assertTrue(service.player.getCurrentPosition() >= 1500);
        // The state after seeking reports paused even though the track had been playing.
        assertEquals(PlaybackStateCompat.STATE_PAUSED, sessionState());
    }

    // J7 without a player: only the position is saved
    @Test
    public void seekWithoutPlayerSavesPosition() throws Exception {
        startService();
        callback.onSeekTo(1234);
        // With no player, the seek is only saved as the position to resume from.
        assertEquals(1234, prefs.getLong("shared_preferences_position", 0));
        assertNull(service.player);
    }

    // J8
    @Test
    public void nextAndPreviousPlayTheNeighbours() throws Exception {
        Uri a = wav("a", 2000);
        Uri b = wav("b", 2000);
        startService();
        sendQueue(queue(a, b));
        play(a);
        callback.onSkipToNext();
        // The skip saves the new URI at once. The metadata follows later, which is why it is
        // waited for.
        assertEquals(b.toString(), playingUri());
        assertTrue(waitFor(() -> b.toString().equals(service.mediaSession.getController().getMetadata()
                .getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)), 2000));
        callback.onSkipToPrevious();
        assertEquals(a.toString(), playingUri());
    }

    // J8: repeat-all wraps from the last item to the first; without it next at the end stays
    @Test
    public void nextAtTheEndWrapsOnlyWithRepeatAll() throws Exception {
        Uri a = wav("a", 2000);
        Uri b = wav("b", 2000);
        startService();
        sendQueue(queue(a, b));
        play(b);
        // The metadata is waited for so that b is fully current before skipping.
        assertTrue(waitFor(() -> service.mediaSession.getController().getMetadata() != null, 2000));
        callback.onSkipToNext();
        // Without repeat, next on the last item stays on it.
        assertEquals(b.toString(), playingUri());
        // Repeat-all is set, so the next skip wraps from b back to a.
        setPlayMode(app, false, 1);
        callback.onSkipToNext();
        assertEquals(a.toString(), playingUri());
    }

    // J8: with repeat-all, previous still goes back
    @Test
    public void previousGoesBackWithRepeatAll() throws Exception {
        Uri a = wav("a", 2000);
        Uri b = wav("b", 2000);
        Uri c = wav("c", 2000);
        startService();
        sendQueue(queue(a, b, c));
        // Repeat-all is set before playing, so going back from b is tested with wrapping on.
        setPlayMode(app, false, 1);
        play(b);
        assertTrue(waitFor(() -> b.toString().equals(service.mediaSession.getController().getMetadata()
                .getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)), 2000));
        callback.onSkipToPrevious();
        assertEquals(a.toString(), playingUri());
    }

    // J8 and J12: shuffle follows the shuffled order, which "set play mode" starts at the current track
    @Test
    public void shuffleSkipsInTheShuffledOrder() throws Exception {
        Uri a = wav("a", 2000);
        Uri b = wav("b", 2000);
        Uri c = wav("c", 2000);
        startService();
        sendQueue(queue(a, b, c));
        play(b);
        assertTrue(waitFor(() -> service.mediaSession.getController().getMetadata() != null, 2000));
        // Shuffle is saved first. The "set play mode" action then makes the service read it and
        // reshuffle.
        setPlayMode(app, true, 0);
        // Cleared so that index 0 holds the event answering the action.
        events.clear();
        eventBundles.clear();
        callback.onCustomAction("set play mode", new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("set play queue", events.get(0));
        // get with true reads the shuffled order. Its first item is b, the track playing when
        // shuffle began.
        assertEquals(b.toString(), service.playQueue.get(0, true).getDescription().getMediaUri().toString());
        String next = service.playQueue.get(1, true).getDescription().getMediaUri().toString();
        callback.onSkipToNext();
        assertEquals(next, playingUri());
    }

    // J9
    @Test
    public void endOfTrackAdvancesToTheNext() throws Exception {
        Uri a = wav("a", 300);
        Uri b = wav("b", 2000);
        startService();
        sendQueue(queue(a, b));
        play(a);
        // The 300 ms track ends on its own, and the service moves to b. The 8000 ms budget leaves
        // room for the real playback.
        assertTrue(waitFor(() -> b.toString().equals(playingUri()), 8000));
        assertTrue(waitFor(this::playing, 5000));
    }

    // J9: repeat-one replays the same track
    @Test
    public void endOfTrackReplaysWithRepeatOne() throws Exception {
        Uri a = wav("a", 300);
        Uri b = wav("b", 2000);
        startService();
        sendQueue(queue(a, b));
        setPlayMode(app, false, 2);
        play(a);
        // The URI stays the same under repeat-one. The replay shows up as a new player listener
        // taking the place of this one.
        Object firstListener = service.playerListener;
        assertTrue(waitFor(() -> service.playerListener != firstListener, 8000));
        assertEquals(a.toString(), playingUri());
    }

    // J10
    @Test
    public void dspSwitchIsAdjustedSavedAndSentBack() throws Exception {
        startService();
        DspSettings settings = new DspSettings();
        // The convolver is requested on, but no headphone is chosen, so the service turns it off
        // before saving and sending the settings.
        settings.setUseConvolver(true);
        Bundle bundle = new Bundle();
        bundle.putSerializable("set dsp switch", settings);
        callback.onCustomAction("set dsp switch", bundle);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("set dsp switch", events.get(events.size() - 1));
        // The settings sent back are the adjusted ones, not the ones this test sent.
        DspSettings sent = (DspSettings) eventBundles.get(eventBundles.size() - 1).getSerializable("set dsp switch");
        assertFalse("no headphone chosen: convolver off", sent.isConvolverOnByUser());
        assertTrue(sent.isSpeaker(app));
        // The saved JSON holds the adjusted value too.
        assertTrue(prefs.getString("set dsp switch", "").contains("\"useConvolver\":false"));
    }

    // J10, J11: an empty bundle (what a controller's null arrives as) asks for the current value
    @Test
    public void emptyBundlesAreQueries() throws Exception {
        Uri a = wav("a", 2000);
        startService();
        sendQueue(queue(a));
        events.clear();
        eventBundles.clear();
        callback.onCustomAction("set dsp switch", new Bundle());
        callback.onCustomAction("set play queue", new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains("set dsp switch"));
        // events and eventBundles share indices, so the queue's event finds its own bundle.
        String json = eventBundles.get(events.indexOf("set play queue")).getString("set play queue");
        assertTrue(PlayQueue.fromJson(json).containsKey(a.toString()));
    }

    // J11
    @Test
    public void playQueueIsStoredAndSentWithoutUnreadableItems() throws Exception {
        Uri a = wav("a", 2000);
        // This file is never written, so it cannot be read.
        Uri gone = Uri.fromFile(new File(app.getFilesDir(), "gone.wav"));
        startService();
        sendQueue(queue(a, gone));
        // lastIndexOf takes the reply to this sendQueue rather than to an earlier one.
        String json = eventBundles.get(events.lastIndexOf("set play queue")).getString("set play queue");
        PlayQueue sent = PlayQueue.fromJson(json);
        assertEquals(1, sent.size());
        assertTrue(sent.containsKey(a.toString()));
        // the queue is stored as given, before the unreadable items are dropped for sending
        assertEquals(2, PlayQueue.fromJson(prefs.getString("set play queue", null)).size());
        // the first item is loaded, paused, when nothing was playing
        assertNotNull(service.player);
        // The player is prepared but not set to play.
        assertFalse(service.player.getPlayWhenReady());
    }

    // J11: when the playing track leaves the queue, the next old neighbour still queued plays
    @Test
    public void removingThePlayingTrackMovesToTheNextStillQueued() throws Exception {
        // long tracks: b must not reach its end (and move on by itself) before the new queue arrives
        Uri a = wav("a", 20000);
        Uri b = wav("b", 20000);
        Uri c = wav("c", 20000);
        startService();
        sendQueue(queue(a, b, c));
        play(b);
        // The new queue drops b, the playing track. c, the next of b's old neighbours still
        // queued, becomes current and plays.
        sendQueue(queue(a, c));
        assertEquals(c.toString(), playingUri());
        assertTrue(waitFor(this::playing, 5000));
    }

    // J11: an empty queue forgets the saved track
    @Test
    public void emptyPlayQueueClearsTheSavedTrack() throws Exception {
        startService();
        play(wav("a", 2000));
        sendQueue(new PlayQueue());
        // An empty queue resets the saved URI to "" and the position to 0. The default of -1 tells
        // a 0 apart from a missing key.
        assertEquals("", playingUri());
        assertEquals(0, prefs.getLong("shared_preferences_position", -1));
    }

    // J3: a track that can no longer be read leaves no released player to act on
    @Test
    public void unreadableTrackDropsTheOldPlayer() throws Exception {
        startService();
        play(wav("a", 2000));
        // The unreadable URI leaves no player, so the next seek only saves the position instead of
        // reaching the old released player.
        callback.onPlayFromUri(Uri.fromFile(new File(app.getFilesDir(), "gone.wav")), null);
        callback.onSeekTo(700);
        assertEquals(700, prefs.getLong("shared_preferences_position", 0));
    }

    // J1: destroying the service releases its player and its audio focus
    @Test
    public void destroyReleasesThePlayerAndFocus() throws Exception {
        startService();
        // With null extras the service requests audio focus before it plays.
        callback.onPlayFromUri(wav("a", 3000), null);
        assertTrue(waitFor(this::playing, 5000));
        SimpleExoPlayer player = service.player;
        service.onDestroy();
        // A released player reports STATE_IDLE.
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        assertNotNull(shadowOf(app.getSystemService(AudioManager.class)).getLastAbandonedAudioFocusRequest());
    }

    // J14
    @Test
    public void audioFocusIsRequestedForMusic() throws Exception {
        startService();
        // 1 is AUDIOFOCUS_REQUEST_GRANTED.
        assertEquals(1, service.requestAudioFocus());
        assertNotNull(shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest());
        service.abandonAudioFocus();
        assertNull(service.audioFocusRequest);
    }

    // J14: on wired headphones focus raises the volume by the DSP's gain loss, and its release lowers it again
    @Test
    public void automaticVolumeFollowsFocusOnHeadphones() throws Exception {
        startService();
        Thread.sleep(700); // the start-up volume nudge runs first, off the main thread
        AudioManager audioManager = app.getSystemService(AudioManager.class);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Marks the output as headphones, the case in which the volume is raised automatically.
        service.isSpeaker = false;
        service.volumeLiveData.setValue(0.5f); // -6 dB in the DSP
        assertEquals(1, service.requestAudioFocus());
        // The volume from before the raise, 5, is saved. Abandoning focus restores it.
        assertEquals(5, prefs.getLong("shared_preferences_volume_previous", 0));
        assertTrue(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 5);
        service.abandonAudioFocus();
        assertEquals(5, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    // J3: a refused focus request keeps the uri as the current track but plays nothing
    @Test
    public void refusedFocusSavesTrackWithoutPlaying() throws Exception {
        Uri a = wav("a", 2000);
        startService();
        // Only the next focus request fails; later ones are granted again.
        shadowOf(app.getSystemService(AudioManager.class)).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        callback.onPlayFromUri(a, null);
        assertEquals(a.toString(), playingUri());
        // No player is built while focus is refused.
        assertNull(service.player);
    }

    // J15: a route change seen while playing republishes the speaker flag, pauses and keeps the volumes
    @Test
    public void routeChangeDuringPlaybackPauses() throws Exception {
        startService();
        play(wav("a", 3000));
        MediaRouter.RouteInfo selected = service.mediaRouter.getSelectedRoute();
        // The flag is set to the opposite of the route, so the callback sees a change.
        service.isSpeaker = !selected.isDeviceSpeaker();
        service.routeCallback.onRouteChanged(service.mediaRouter, selected);
        assertEquals(selected.isDeviceSpeaker(), service.isSpeaker);
        assertEquals(selected.isBluetooth(), service.isBluetooth);
        assertEquals(service.isSpeaker, service.dspSettingsLiveData.getValue().isSpeaker(app));
        assertFalse(service.player.getPlayWhenReady());
        // This flag is set on a route change.
        assertTrue(prefs.getBoolean("shared_preferences_volume_ignore", false));
    }

    // J28: the media-info table opens, validates its schema and groups songs per album and artist
    @Test
    public void mediaDatabaseGroupsAlbumsAndArtists() throws Exception {
        // The singleton is cleared so the database is opened fresh. All database work runs on a
        // worker thread, not on the test's main thread.
        MyMediaDatabase.instance = null;
        java.util.concurrent.ExecutorService worker = java.util.concurrent.Executors.newSingleThreadExecutor();
        List<MediaInfo> albums = worker.submit(() -> {
            MediaInfoDao dao = MyMediaDatabase.getInstance(app).getMediaInfoDao();
            // Two songs on "Album" (100 + 200 = 300 ms, count 2) and one on "Other". Across them
            // are two artists, X and Y.
            String[][] songs = {{"1", "Album", "X", "100"}, {"2", "Album", "Y", "200"}, {"3", "Other", "X", "50"}};
            for (String[] song : songs) {
                MediaInfo info = new MediaInfo();
                info.id = Long.parseLong(song[0]);
                info.album = song[1];
                info.cacheKey = song[1].hashCode();
                info.artist = song[2];
                info.duration = Long.parseLong(song[3]);
                dao.insert(info);
            }
            return dao.getAlbumsStatic();
        }).get();
        assertEquals(2, albums.size());
        assertEquals("Album", albums.get(0).getAlbum());
        assertEquals(2, albums.get(0).getCount());
        assertEquals(300, albums.get(0).getDuration());
        // reopened, the stored schema is validated against the expected one
        MyMediaDatabase.getInstance(app).close();
        MyMediaDatabase.instance = null;
        List<MediaInfo> artists = worker.submit(() -> MyMediaDatabase.getInstance(app).getMediaInfoDao().getArtistsStatic()).get();
        assertEquals(2, artists.size());
        // Opening fills the cache with all 3 stored songs.
        assertEquals(3, MyMediaDatabase.instance.mediaInfoCache.size());
        worker.shutdown();
    }

    // J28: another thread sees the database only once its cache is filled
    @Test
    public void mediaDatabaseIsSeenOnlyWithItsCacheFilled() throws Exception {
        MyMediaDatabase.instance = null;
        java.util.concurrent.ExecutorService worker = java.util.concurrent.Executors.newSingleThreadExecutor();
        // One row is stored, then the database is closed, so the next open has a row to cache.
        worker.submit(() -> MyMediaDatabase.getInstance(app).getMediaInfoDao().insert(new MediaInfo())).get();
        MyMediaDatabase.getInstance(app).close();
        MyMediaDatabase.instance = null;
        Future<MyMediaDatabase> opening = worker.submit(() -> MyMediaDatabase.getInstance(app));
        // The test thread spins until the worker publishes the instance. It then checks that the
        // cache already holds that row.
        while (MyMediaDatabase.instance == null && !opening.isDone()) {
            Thread.onSpinWait();
        }
        assertNotNull(MyMediaDatabase.instance.mediaInfoCache);
        assertEquals(1, MyMediaDatabase.instance.mediaInfoCache.size());
        // get() rethrows any failure the worker hit while opening.
        opening.get();
        worker.shutdown();
    }

    // J16: without a readable trial end the trial ends at once; the check stays in force
    @Test
    public void resonanceTrialEndsWithoutValidEnd() throws Exception {
        startService();
        // The switch is turned on, and no trial end has been saved.
        prefs.edit().putBoolean("resonance_switch", true).commit();
        service.isResonanceActive();
        // The toast is posted, so it is waited for.
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 3000));
        assertEquals(app.getString(R.string.trial_end), ShadowToast.getTextOfLatestToast());
        // The check also turns the switch off in the preferences.
        assertFalse(prefs.getBoolean("resonance_switch", true));
    }
}

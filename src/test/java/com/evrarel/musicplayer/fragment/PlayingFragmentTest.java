package com.evrarel.musicplayer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.lifecycle.LiveData;

import com.evrarel.musicplayer.MainActivity;
import com.evrarel.musicplayer.MediaPlaybackService;
import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.host.PlaybackHost;
import com.evrarel.musicplayer.model.PlayQueue;
import com.evrarel.musicplayer.util.MediaUtil;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.spline.AppUtils;
import playback.PlaybackState;

/** The now-playing card and the bottom navigation, from the app's start with files to play. */
@RunWith(RobolectricTestRunner.class)
public class PlayingFragmentTest {
    static MediaPlaybackService service;
    private MainActivity activity;
    private PlayingFragment fragment;

    @Before
    public void start() {
        activity = launch();
        fragment = MediaUtil.getPlayerViewModel(activity).playingFragment;
    }

    // ---- the host's part: the service bound, the app started, files to play ----

    static MainActivity launch() {
        AppUtils.prefs = null;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_AUDIO);
        service = PlaybackHost.bindPlaybackService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        return activity;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the clock run, 10 ms a step, until the condition holds (commands reach the session asynchronously). */
    static void waitFor(String what, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(what, condition.getAsBoolean());
    }

    /** Levels for a song of the given length at half scale: long enough not to end during a test. */
    static double[] steady(int seconds) {
        double[] levels = new double[seconds];
        java.util.Arrays.fill(levels, 0.5);
        return levels;
    }

    /** A mono 8 kHz 16-bit WAV file whose second i has a sine of amplitude levels[i]. */
    static Uri wav(String name, double... levels) throws IOException {
        return wav(name, 8000, 1, levels);
    }

    /** A 16-bit WAV file of the given rate and channels whose second i has a sine of amplitude levels[i]. */
    static Uri wav(String name, int rate, int channels, double... levels) throws IOException {
        int samples = rate * levels.length * channels;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels).putInt(rate)
                .putInt(rate * 2 * channels).putShort((short) (2 * channels)).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            int frame = i / channels;
            b.putShort((short) (levels[frame / rate] * 32767 * Math.sin(2 * Math.PI * 440 * frame / rate)));
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return Uri.fromFile(file);
    }

    /** A queue item without extras: PlayQueue's Gson cannot write a Bundle on this JVM. */
    static MediaBrowserCompat.MediaItem item(Uri uri) {
        return new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                .setMediaId(uri.toString()).setMediaUri(uri).setTitle(uri.getLastPathSegment())
                .build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    /** The playback service that the host bound, read back through its session. */
    static class Player {
        final MediaPlaybackService service;

        Player(MediaPlaybackService service) {
            this.service = service;
        }

        int state() {
            PlaybackStateCompat state = service.mediaSession.getController().getPlaybackState();
            return state == null ? -1 : state.getState();
        }

        Uri current() {
            MediaMetadataCompat metadata = service.mediaSession.getController().getMetadata();
            return metadata == null ? null : Uri.parse(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI));
        }
    }

    /** Sends a queue of the files to the player and plays the first, as the library pages do. */
    static Player play(MainActivity activity, Uri... uris) {
        Player player = new Player(service);
        PlayQueue queue = new PlayQueue();
        for (int i = 0; i < uris.length; i++) {
            queue.add(item(uris[i]), i, null);
        }
        activity.sendPlayQueue(queue);
        waitFor("queue sent", () -> service.playQueue.size() == uris.length);
        activity.playUri(uris[0]);
        waitFor("playing " + uris[0] + ", not " + player.current() + " in state " + player.state(),
                () -> uris[0].equals(player.current()) && player.state() == PlaybackStateCompat.STATE_PLAYING);
        idle(500);
        return player;
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    private View card() {
        return activity.findViewById(R.id.playing_layout);
    }

    // ---- one test per job ----

    @Test
    public void cardShowsTheQueuedSongAndHidesWithAnEmptyQueue() throws IOException {
        View root = activity.findViewById(R.id.playing_card_root);
        // a song of the media store, as the library plays them: 44.1 kHz, 16 bits, stereo
        LibraryStoreProvider.scan(new File(wav("a.wav", 44100, 2, steady(30)).getPath()).getParentFile());
        Robolectric.setupContentProvider(LibraryStoreProvider.class, "media");
        play(activity, Uri.parse("content://media/external/audio/media/1"));
        assertEquals(0f, root.getTranslationY(), 0.01f);
        assertEquals("a.wav", ((TextView) activity.findViewById(R.id.playing_layout_top_bar_title)).getText().toString());
        assertEquals("a.wav", ((TextView) activity.findViewById(R.id.playing_layout_info_title)).getText().toString());
        // the format line, as the platform's metadata retriever reads it from the file
        StringBuilder format = new StringBuilder();
        for (int id : new int[]{R.id.playing_card_bit_depth, R.id.playing_card_sample_rate, R.id.playing_card_mime_type,
                R.id.playing_card_bit_rate}) {
            format.append(format.length() == 0 ? "" : " | ").append(((TextView) activity.findViewById(id)).getText());
        }
        assertEquals("16 | 44100Hz | audio/x-wav | 1411kbps", format.toString());

        activity.sendPlayQueue(new PlayQueue());
        waitFor("queue emptied", () -> MediaUtil.getPurchaseViewModel(activity).getPlayQueue().getValue().size() == 0);
        assertEquals(MediaUtil.dpToPx(100, activity), root.getTranslationY(), 0.5f);
    }

    @Test
    public void tapExpandsTheCardAndBackCollapsesIt() throws IOException {
        play(activity, wav("a.wav", steady(30)));
        View topBar = activity.findViewById(R.id.playing_layout_top_bar);
        float collapsedY = card().getY();
        touch(topBar, MotionEvent.ACTION_DOWN, 10, 10);
        touch(topBar, MotionEvent.ACTION_UP, 10, 10);
        idle(400);
        assertTrue(fragment.playingCard.isExpanded());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.bottom_navigation).getVisibility());

        activity.getOnBackPressedDispatcher().onBackPressed();
        idle(400);
        assertEquals(collapsedY, card().getY(), 1f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_navigation).getVisibility());

        // back at the root keeps the activity and only sends the task back
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void draggingTheOpenQueueSheetFollowsTheFinger() {
        // the queue sheet opened all the way rests at its minY, zero
        View sheet = fragment.pagerWrapper;
        sheet.setY(0f);
        app.ui.PlayingSwipeListener swipe = new app.ui.PlayingSwipeListener(fragment);
        for (int y : new int[]{100, 150, 200}) {
            long now = SystemClock.uptimeMillis();
            MotionEvent e = MotionEvent.obtain(now, now, y == 100 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, y, 0);
            swipe.onTouch(sheet, e);
            e.recycle();
            idle(50);
        }
        // the finger went 100 px down, and so did the sheet
        assertEquals(100f, sheet.getY(), 1f);
    }

    @Test
    public void playPauseButtonPausesAndResumesThePlayer() throws IOException {
        Player player = play(activity, wav("a.wav", steady(30)));
        ImageButton button = activity.findViewById(R.id.playing_layout_play_pause_button);
        button.performClick();
        waitFor("paused", () -> player.state() == PlaybackStateCompat.STATE_PAUSED);
        assertFalse(service.player.getPlayWhenReady());
        button.performClick();
        waitFor("playing", () -> player.state() == PlaybackStateCompat.STATE_PLAYING);
        assertTrue(service.player.getPlayWhenReady());
    }

    @Test
    public void shuffleButtonSavesTheModeAndTheServiceReshuffles() throws IOException {
        Uri a = wav("a.wav", steady(30));
        play(activity, a, wav("b.wav", steady(30)), wav("c.wav", steady(30)), wav("d.wav", steady(30)));
        PlayQueue sent = MediaUtil.getPurchaseViewModel(activity).getPlayQueue().getValue();
        ImageButton shuffle = activity.findViewById(R.id.playing_layout_play_mode_shuffle);
        shuffle.performClick();
        // the service is told and sends back its queue reshuffled around the playing song
        waitFor("queue sent back", () -> MediaUtil.getPurchaseViewModel(activity).getPlayQueue().getValue() != sent);
        assertTrue(PlaybackState.load(activity).shuffle);
        assertEquals(ColorStateList.valueOf(activity.getColor(android.R.color.white)), shuffle.getImageTintList());
        PlayQueue queue = MediaUtil.getPurchaseViewModel(activity).getPlayQueue().getValue();
        assertEquals(a, queue.get(0, true).getDescription().getMediaUri());
        assertEquals(a, service.playQueue.get(0, true).getDescription().getMediaUri());

        shuffle.performClick();
        idle(200);
        assertFalse(PlaybackState.load(activity).shuffle);
        assertEquals(ColorStateList.valueOf(activity.getColor(R.color.disabledLight)), shuffle.getImageTintList());
    }

    @Test
    public void repeatButtonCyclesOffAllOne() throws IOException {
        play(activity, wav("a.wav", steady(30)), wav("b.wav", steady(30)));
        ImageButton repeat = activity.findViewById(R.id.playing_layout_play_mode_repeat);
        repeat.performClick();
        idle(300);
        assertEquals(1, PlaybackState.load(activity).repeatMode);
        // repeat all makes the cover pager endless
        assertEquals(Integer.MAX_VALUE, fragment.albumPager.getAdapter().getItemCount());
        repeat.performClick();
        idle(300);
        assertEquals(2, PlaybackState.load(activity).repeatMode);
        repeat.performClick();
        idle(300);
        assertEquals(0, PlaybackState.load(activity).repeatMode);
        assertEquals(2, fragment.albumPager.getAdapter().getItemCount());
        assertEquals(ColorStateList.valueOf(activity.getColor(R.color.disabledLight)), repeat.getImageTintList());
    }

    @Test
    public void endlessCoverPagerTakesTheShortWayToAnEarlySong() throws Exception {
        Uri[] songs = new Uri[6];
        for (int i = 0; i < songs.length; i++) {
            songs[i] = wav(i + ".wav", steady(30));
        }
        Player player = play(activity, songs);
        activity.findViewById(R.id.playing_layout_play_mode_repeat).performClick();
        idle(300);
        activity.playUri(songs[3]);
        waitFor("fourth song", () -> songs[3].equals(player.current()) && "3.wav".equals(cardTitle()));
        activity.playUri(songs[0]);
        waitFor("first song", () -> songs[0].equals(player.current()) && "0.wav".equals(cardTitle()));
        idle(500);
        // six songs: the middle page shows the fourth, so the first is three pages away either way
        assertEquals(3, Math.abs(fragment.albumPager.getCurrentItem() - PlayingFragment.INITIAL_PAGE));
    }

    @Test
    public void waveformComesFromTheFileAndADragSeeks() throws IOException {
        // a song of the media store, as the library plays them (the waveform is kept per file date)
        double[] levels = steady(60);
        levels[0] = 0.25;
        levels[1] = 1.0;
        File music = new File(wav("a.wav", levels).getPath()).getParentFile();
        LibraryStoreProvider.scan(music);
        Robolectric.setupContentProvider(LibraryStoreProvider.class, "media");
        Player player = play(activity, Uri.parse("content://media/external/audio/media/1"));
        waitFor("waveform decoded", () -> fragment.visualizer.amplitudes.size() == 60);
        assertTrue(fragment.visualizer.amplitudes.get(1) > fragment.visualizer.amplitudes.get(0));

        // a sideways drag on the waveform, as the card passes it on: pause, scrub, seek and resume
        View scroll = fragment.visualizerScroll;
        int[] at = new int[2];
        int[] cardAt = new int[2];
        scroll.getLocationInWindow(at);
        card().getLocationInWindow(cardAt);
        float x = at[0] - cardAt[0] + 200, y = at[1] - cardAt[1] + 10;
        touch(card(), MotionEvent.ACTION_DOWN, x, y);
        touch(card(), MotionEvent.ACTION_MOVE, x - 80, y);
        waitFor("paused", () -> !service.player.getPlayWhenReady());
        int range = fragment.visualizer.getLayoutParams().width - scroll.getWidth();
        scroll.scrollTo(range / 2, 0);
        idle(100);
        touch(card(), MotionEvent.ACTION_UP, x - 80, y);
        double fraction = (double) scroll.getScrollX() / range;
        long duration = MediaUtil.getPurchaseViewModel(activity).getNowPlayingMetadata().getValue()
                .getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
        waitFor("playing on from the new place", () -> service.player.getPlayWhenReady()
                && Math.abs(fraction * duration - service.player.getCurrentPosition()) < duration * 0.02);
        // the mini bar follows the new position
        android.widget.ProgressBar bar = activity.findViewById(R.id.playing_layout_top_bar_progress_bar);
        assertEquals((int) (bar.getMax() * fraction), bar.getProgress(), 2);
    }

    private String cardTitle() {
        return ((TextView) activity.findViewById(R.id.playing_layout_top_bar_title)).getText().toString();
    }

    @Test
    public void notificationSkipsByThePlayModeSetOnTheCard() throws Exception {
        // songs of the media store, as the library plays them
        wav("a.wav", steady(30));
        LibraryStoreProvider.scan(new File(wav("b.wav", steady(30)).getPath()).getParentFile());
        Robolectric.setupContentProvider(LibraryStoreProvider.class, "media");
        Uri a = Uri.parse("content://media/external/audio/media/1");
        Uri b = Uri.parse("content://media/external/audio/media/2");
        Player player = play(activity, a, b);
        // the notification's next button reaches the service through the media-button receiver
        shadowOf(service).getLastForegroundNotification().actions[2].actionIntent.send();
        waitFor("next song", () -> b.equals(player.current()) && "b.wav".equals(cardTitle()));
        // the cover pager follows the playing song
        waitFor("cover shown", () -> fragment.albumPager.getCurrentItem() == 1);
        // repeat all, set on the card, makes next wrap from the last song to the first
        activity.findViewById(R.id.playing_layout_play_mode_repeat).performClick();
        waitFor("playing b", () -> player.state() == PlaybackStateCompat.STATE_PLAYING);
        shadowOf(service).getLastForegroundNotification().actions[2].actionIntent.send();
        waitFor("wrapped to the first song", () -> a.equals(player.current()) && "a.wav".equals(cardTitle()));
        // shuffle, set on the card, makes next follow the service's shuffled order from the playing song
        activity.findViewById(R.id.playing_layout_play_mode_shuffle).performClick();
        waitFor("reshuffled", () -> a.equals(service.playQueue.get(0, true).getDescription().getMediaUri()));
        Uri shuffledNext = service.playQueue.get(1, true).getDescription().getMediaUri();
        shadowOf(service).getLastForegroundNotification().actions[2].actionIntent.send();
        waitFor("next in the shuffled order", () -> shuffledNext.equals(player.current()));
    }

    @Test
    public void theCoverColourTintsTheCard() throws Exception {
        // a media-store song without art: the default cover gives the colour
        LibraryStoreProvider.scan(new File(wav("a.wav", steady(30)).getPath()).getParentFile());
        Robolectric.setupContentProvider(LibraryStoreProvider.class, "media");
        play(activity, Uri.parse("content://media/external/audio/media/1"));
        LiveData<Integer> colour = MediaUtil.getPurchaseViewModel(activity).getAlbumColor();
        waitFor("colour taken from the cover", () -> colour.getValue() != null);
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(colour.getValue(), hsl);
        // brightened and saturated so that it shows on the dark card
        assertTrue(hsl[2] >= 0.24f && hsl[1] >= 0.49f);
        android.widget.ProgressBar bar = activity.findViewById(R.id.playing_layout_top_bar_progress_bar);
        assertEquals(ColorStateList.valueOf(MediaUtil.darkenColor(colour.getValue())), bar.getProgressTintList());
    }

    @Test
    public void swipingTheCoverOfTheOpenCardPlaysThatSong() throws Exception {
        Uri b = wav("b.wav", steady(30));
        Player player = play(activity, wav("a.wav", steady(30)), b);
        View topBar = activity.findViewById(R.id.playing_layout_top_bar);
        touch(topBar, MotionEvent.ACTION_DOWN, 10, 10);
        touch(topBar, MotionEvent.ACTION_UP, 10, 10);
        idle(400);
        androidx.viewpager2.widget.ViewPager2 pager = fragment.albumPager;
        assertTrue(pager.beginFakeDrag());
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        waitFor("the swiped-to song plays", () -> b.equals(player.current()) && "b.wav".equals(cardTitle()));
    }

    @Test
    public void endOfASongPlaysTheNextAndTheCardFollows() throws Exception {
        Uri a = wav("a.wav", steady(2));
        Uri b = wav("b.wav", steady(30));
        Player player = new Player(service);
        PlayQueue queue = new PlayQueue();
        queue.add(item(a), 0, null);
        queue.add(item(b), 1, null);
        activity.sendPlayQueue(queue);
        activity.playUri(a);
        waitFor("next song at the end", () -> b.equals(player.current()) && "b.wav".equals(cardTitle()));
        waitFor("playing", () -> player.state() == PlaybackStateCompat.STATE_PLAYING);
    }

    @Test
    public void bottomNavigationSwitchesPagesAndKeepsThePage() {
        BottomNavigationView nav = activity.findViewById(R.id.bottom_navigation);
        // the sound page's title carries its on/off state
        assertEquals(activity.getString(R.string.dsp) + activity.getString(R.string.off),
                nav.getMenu().getItem(1).getTitle().toString());
        nav.setSelectedItemId(R.id.dsp);
        idle(300);
        assertEquals(1, fragment.mainPager.getCurrentItem());
        // kept for the next start, which opens the pager on this page
        assertEquals(1, AppUtils.getInt2(activity, "bottom_navigation_current_pos"));
        nav.setSelectedItemId(R.id.media_library);
        idle(300);
        assertEquals(0, fragment.mainPager.getCurrentItem());
        assertEquals(0, AppUtils.getInt2(activity, "bottom_navigation_current_pos"));
    }

    @Test
    public void responsePlotTakesDataEndingBelowTheTopFrequency() {
        // a response measured up to 16 kHz (32 kHz material): the plot keeps the points it can
        // bracket instead of reading past the end of the data
        com.evrarel.musicplayer.view.PeqVisualizerView plot = new com.evrarel.musicplayer.view.PeqVisualizerView(
                activity, Robolectric.buildAttributeSet().build());
        List<float[]> data = new ArrayList<>();
        for (float f = 10f; f <= 16000f; f *= 2f) {
            data.add(new float[]{f, 1f});
        }
        plot.setResponseData(data, true, false);
        assertFalse(plot.points.isEmpty());
        float last = data.get(data.size() - 1)[0];
        for (float[] point : plot.points) {
            assertTrue(point[0] <= last);
            assertEquals(1f, point[1], 1e-4f);
        }
    }
}

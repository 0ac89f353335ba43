/*
 * Builds the shared fixture for the library tests and the helpers they use to drive the UI. Before
 * each test, startApp writes four tagged WAV files into two temporary folders and scans them into
 * LibraryStoreProvider, registered under "media". It then grants storage permissions, binds the
 * playback service and launches MainActivity, and waits until the view model holds four items in
 * getPlaylists, two albums and two genres. The helpers find fragments anywhere in the fragment
 * tree, lay out a RecyclerView at a fixed size, read each row's visible text joined by "|", and
 * run the main looper so that posted work runs.
 */
package com.evrarel.musicplayer.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.evrarel.musicplayer.MainActivity;
import com.evrarel.musicplayer.MediaPlaybackService;
import com.evrarel.musicplayer.host.PlaybackHost;
import com.evrarel.musicplayer.model.MyMediaDatabase;
import com.evrarel.musicplayer.util.MediaUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.media.browse.MusicViewModel;
import app.spline.AppUtils;
import filehost.StaticFileHost;


/**
 * Shared start for the library tests: two folders of tagged WAV files registered in the media
 * store, MainActivity launched with storage granted and the playback service bound.
 */
public abstract class LibraryTestBase {
    /**
     * Each test gets a fresh temporary folder, which the JUnit rule deletes afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    public File music;
    public File other;
    public MainActivity activity;
    public MusicViewModel viewModel;
    public MediaPlaybackService service;
    public PlayingFragmentTest.Player player;

    /** A 3 s 16-bit mono WAV tone with RIFF INFO tags. */
    public static void writeWav(File dir, String name, String title, String artist, String album, String genre, int track)
            throws IOException {
        // This is the body of a RIFF LIST chunk. It starts with "INFO", then for each tag: its
        // four-letter id, the value's byte length as a little-endian int, the UTF-8 value ending
        // in NUL, and a pad byte when the length is odd, keeping every chunk an even size.
        // "Jazz\0" is 5 bytes and gets a pad; "Alpha\0" is 6 bytes and gets none.
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        info.write("INFO".getBytes(StandardCharsets.US_ASCII));
        String[][] tags = {{"INAM", title}, {"IART", artist}, {"IPRD", album}, {"IGNR", genre}, {"ITRK", String.valueOf(track)}};
        for (String[] tag : tags) {
            byte[] value = (tag[1] + "\0").getBytes(StandardCharsets.UTF_8);
            info.write(tag[0].getBytes(StandardCharsets.US_ASCII));
            info.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value.length).array());
            info.write(value);
            if ((value.length & 1) == 1) {
                info.write(0);
            }
        }
        // 24,000 samples at 8000 Hz last 3 s; at 2 bytes per sample, the data chunk is 48,000
        // bytes.
        int samples = 24000;
        // The capacity is exact: 44 bytes for the RIFF header, fmt chunk and data header, 8 for
        // the LIST header, then the tags and the samples. The array written below is therefore
        // filled to its end.
        ByteBuffer wav = ByteBuffer.allocate(44 + 8 + info.size() + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its first 8 bytes. The fmt chunk is 16 bytes: PCM
        // format 1, one channel, 8000 Hz, 16,000 bytes per second, 2-byte blocks and 16 bits.
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(wav.capacity() - 8).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("LIST".getBytes(StandardCharsets.US_ASCII)).putInt(info.size()).put(info.toByteArray())
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            // This is a 440 Hz sine at amplitude 8000, inside the 16-bit range.
            wav.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0)));
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(wav.array());
        }
    }

    @Before
    public void startApp() throws Exception {
        // Static fields keep their values from test to test in the same JVM, so they are reset
        // before the app starts.
        AppUtils.prefs = null;
        // the app's process of an earlier test has ended, and with it its database
        MyMediaDatabase.instance = null;
        music = folder.newFolder("Music");
        other = folder.newFolder("Other");
        writeWav(music, "01.wav", "Alpha", "Ann", "First Light", "Jazz", 1);
        writeWav(music, "02.wav", "Beta", "Ann", "First Light", "Jazz", 2);
        writeWav(music, "03.wav", "Gamma", "Bob", "Second Wind", "Rock", 1);
        writeWav(other, "04.wav", "Delta", "Bob", "Second Wind", "Rock", 2);
        // The scan comes before the provider is set up, so the app's first query finds songs 1 to
        // 4: Alpha, Beta and Gamma from Music, then Delta from Other.
        LibraryStoreProvider.scan(music, other);
        Robolectric.setupContentProvider(LibraryStoreProvider.class, "media");
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_AUDIO);
        // the app's file host is served from an empty folder on loopback
        System.setProperty(StaticFileHost.HOSTS_PROPERTY, StaticFileHost.start(folder.newFolder("host")).url());
        service = PlaybackHost.bindPlaybackService();
        player = new PlayingFragmentTest.Player(service);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        viewModel = MediaUtil.getPurchaseViewModel(activity);
        // Loading finishes later, so the wait checks four items in getPlaylists, two albums and
        // two genres, matching the files above. albums and genreItems are tested for null first
        // because they may not be set yet.
        waitFor("library loaded", () -> size(viewModel.getPlaylists().getValue()) == 4 && viewModel.albums != null
                && size(viewModel.albums.getValue()) == 2 && viewModel.genreItems != null && size(viewModel.genreItems.getValue()) == 2);
        waitFor("library page shown", () -> find(MediaBrowserFragment.class) != null && find(SongListFragment.class) != null);
    }

    /** Shows a tab of the library page (0 playlists, 1 albums, 2 songs, 3 artists, 4 genres, 5 folders). */
    public void showTab(int position) {
        ((androidx.viewpager2.widget.ViewPager2) find(MediaBrowserFragment.class).requireView()
                .findViewById(com.evrarel.musicplayer.R.id.media_browser_pager)).setCurrentItem(position, false);
        // Idling lets the pager create and show the page's fragment before the caller looks for
        // it.
        idle();
    }

    /** Opens an album's detail screen from the Albums tab and goes back to the tabs. */
    public void visitAlbum(String album) throws InterruptedException {
        showTab(1);
        row(find(AlbumListFragment.class).recyclerView, album).performClick();
        waitFor("detail shown", () -> find(DetailFragment.class) != null);
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitFor("back on the tabs", () -> find(DetailFragment.class) == null && find(MediaBrowserFragment.class) != null);
    }

    public static int size(List<?> list) {
        // A list not yet loaded gives -1, so a wait on a count can tell null from empty.
        return list == null ? -1 : list.size();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 15 s of wall time, then idles once more and asserts, so a failed wait
        // reports what it was waiting for.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // the clock runs as the time passes, as on a device: the player's thread waits on it
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        idle();
        assertTrue(what, condition.getAsBoolean());
    }

    /** The first fragment of the given class with a view anywhere in the activity's fragment tree. */
    public <T extends Fragment> T find(Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            // Only a fragment that is added and has a view counts, so one without a view is passed
            // over. The search is depth-first: each fragment's children are searched right after
            // the fragment itself is checked.
            if (type.isInstance(fragment) && fragment.isAdded() && fragment.getView() != null) {

                return type.cast(fragment);
            }
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** The visible rows of a list, laid out at phone size. */
    public static List<View> rows(RecyclerView list) {
        // Laying the list out at exactly 1080 by 4000 pixels makes the RecyclerView bind its rows.
        // Only rows that fit in that height become children, so a longer list is cut off.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Text of every TextView under a view, joined by "|". */
    public static String text(View view) {
        // A TextView answers its own text. Any other view joins the text of its visible children,
        // skipping empty strings, so a song row reads like "1|Gamma|Bob"; a group that is not
        // visible gives "".
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (child.getVisibility() != View.VISIBLE) {
                    continue;
                }
                String inner = text(child);
                if (!inner.isEmpty()) {
                    text.append(text.length() == 0 ? "" : "|").append(inner);
                }
            }
        }
        return text.toString();
    }

    /** The first row whose text contains the given words. */
    public static View row(RecyclerView list, String words) {
        for (View row : rows(list)) {
            if (text(row).contains(words)) {
                return row;
            }
        }
        // The failure message lists the visible rows, showing what was there instead.
        throw new AssertionError("no row with " + words + " in " + titles(list));
    }

    public static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(list)) {
            titles.add(text(row));
        }
        return titles;
    }

    public static List<String> titles(List<MediaBrowserCompat.MediaItem> items) {
        List<String> titles = new ArrayList<>();
        for (MediaBrowserCompat.MediaItem item : items) {
            // String.valueOf turns a null title into "null".
            titles.add(String.valueOf(item.getDescription().getTitle()));
        }
        return titles;
    }
}

package com.evrarel.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.Navigation;
import androidx.test.core.app.ApplicationProvider;

import com.evrarel.musicplayer.util.MediaUtil;
import com.google.android.material.navigation.NavigationView;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.media.browse.MusicViewModel;
import app.spline.AppUtils;
import com.evrarel.musicplayer.host.PlaybackHost;

import filehost.StaticFileHost;

/** The app's start: launch, loading the music library and opening a file from another app. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private StaticFileHost host;

    @Before
    public void setUp() {
        AppUtils.prefs = null;
        app = ApplicationProvider.getApplicationContext();
        FakeMediaStoreProvider.songs.clear();
        Robolectric.setupContentProvider(FakeMediaStoreProvider.class, "media");
        ShadowMediaScannerConnection.reset();
        // Downloads go to the loopback file host, never to the code's own hosts.
        try {
            host = StaticFileHost.start(Files.createTempDirectory("filehost").toFile());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        System.setProperty(StaticFileHost.HOSTS_PROPERTY, host.url());
        // The host's part: binding MainActivity's media browser reaches the playback service.
        PlaybackHost.bindPlaybackService();
    }

    /** A short silent 16-bit mono WAV file. */
    private File writeWav(File dir, String name) throws IOException {
        File file = new File(dir, name);
        int dataSize = 800;
        byte[] header = ("RIFF....WAVEfmt ").getBytes(StandardCharsets.US_ASCII);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header);
            out.write(new byte[]{16, 0, 0, 0, 1, 0, 1, 0, 0x40, 0x1f, 0, 0, (byte) 0x80, 0x3e, 0, 0, 2, 0, 16, 0});
            out.write("data".getBytes(StandardCharsets.US_ASCII));
            out.write(new byte[]{(byte) (dataSize & 0xff), (byte) (dataSize >> 8), 0, 0});
            out.write(new byte[dataSize]);
        }
        return file;
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(what, condition.getAsBoolean());
    }

    private static List<String> titles(List<MediaBrowserCompat.MediaItem> items) {
        List<String> titles = new ArrayList<>();
        for (MediaBrowserCompat.MediaItem item : items) {
            titles.add(String.valueOf(item.getDescription().getTitle()));
        }
        return titles;
    }

    @Test
    public void launchShowsTheMainScreenAndAsksForStorage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(activity.findViewById(R.id.drawer_layout));
        assertNotNull(activity.findViewById(R.id.nav_view));
        assertNotNull(activity.mediaBrowser);
        assertEquals(R.id.playingFragment,
                Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());

        // Without the storage permission the app asks for it and loads the library once granted.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotNull(progress);
        waitFor("library loaded", () -> !progress.isShowing());
    }

    @Test
    public void drawerMenuOpensSettings() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);

        assertTrue(navigationView.getMenu().performIdentifierAction(R.id.settingsFragment, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(R.id.settingsFragment,
                Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
    }

    @Test
    public void loadAppDataScansTheLibraryAndDownloadsTheHeadphoneList() throws Exception {
        File music = folder.newFolder("Music");
        FakeMediaStoreProvider.album = "Blue Album";
        FakeMediaStoreProvider.artist = "The Band";
        FakeMediaStoreProvider.songs.add(writeWav(music, "First Song.wav"));
        FakeMediaStoreProvider.songs.add(writeWav(music, "Second Song.wav"));
        String prefix = Robolectric.buildActivity(MainActivity.class).get().getTrackPathPrefix();
        File list = new File(host.root, prefix + "headphone_list.json");
        list.getParentFile().mkdirs();
        Files.write(list.toPath(), ("[{\"id\":\"test_phone\",\"eq\":[[1000.0,0.0,1.0]],\"brandName\":[\"Acme\",\"Acme\"],"
                + "\"modelName\":[\"One\",\"One\"],\"type\":1,\"version\":1,\"noDspOffsetDb\":0.0}]").getBytes(StandardCharsets.UTF_8));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MusicViewModel viewModel = MediaUtil.getPurchaseViewModel(controller.get());

        waitFor("songs listed", () -> viewModel.getPlaylists().getValue() != null
                && viewModel.getPlaylists().getValue().size() == 2);
        assertEquals(List.of("First Song", "Second Song"), titles(viewModel.getPlaylists().getValue()));
        waitFor("albums listed", () -> viewModel.albums != null && viewModel.albums.getValue() != null);
        assertEquals(List.of("Blue Album"), titles(viewModel.albums.getValue()));
        waitFor("artists listed", () -> viewModel.artists != null && viewModel.artists.getValue() != null);
        assertEquals(List.of("The Band"), titles(viewModel.artists.getValue()));
        assertEquals(List.of("Music"), titles(viewModel.folderItems.getValue()));
        waitFor("headphone list downloaded", () -> viewModel.findHeadphone("test_phone") != null);
        assertTrue(new File(app.getFilesDir(), "headphone_list.json").exists());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void viewIntentHandsTheFilesPathToTheMediaScanner() throws Exception {
        File song = writeWav(folder.newFolder("Download"), "Shared Song.wav");
        FakeMediaStoreProvider.songs.add(song);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        controller.newIntent(new Intent(Intent.ACTION_VIEW, MediaUtil.getTrackUri(1)));

        assertEquals(java.util.Set.of(song.getCanonicalPath()), ShadowMediaScannerConnection.getSavedPaths());
    }

    /**
     * Test support: the part of the system's media provider (authority "media") that the library scan
     * reads, over the audio files of one folder. Every file is a song of album 1 by artist 1; songs are
     * opened through their content URIs like MediaStore's own.
     */
    public static class FakeMediaStoreProvider extends ContentProvider {
        public static final List<File> songs = new ArrayList<>();
        public static String album = "Album";
        public static String artist = "Artist";

        @Override
        public boolean onCreate() {
            return true;
        }

        public static Map<String, Object> song(int index) {
            File file = songs.get(index);
            Map<String, Object> row = new HashMap<>();
            row.put(MediaStore.Audio.Media._ID, (long) index + 1);
            row.put(MediaStore.Audio.Media.TITLE, file.getName().replaceFirst("\\.[^.]*$", ""));
            row.put(MediaStore.Audio.Media.ARTIST, artist);
            row.put(MediaStore.Audio.Media.ALBUM, album);
            row.put(MediaStore.Audio.Media.ALBUM_ID, 1L);
            row.put(MediaStore.Audio.Media.ARTIST_ID, 1L);
            row.put(MediaStore.Audio.Media.TRACK, index + 1);
            row.put(MediaStore.Audio.Media.DURATION, 1000L);
            row.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
            row.put(MediaStore.Audio.Media.IS_MUSIC, 1);
            row.put(MediaStore.Audio.Media.DATE_MODIFIED, file.lastModified() / 1000);
            return row;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            List<Map<String, Object>> rows = new ArrayList<>();
            String path = uri.getPath();
            if (path.matches(".*/audio/media/\\d+")) {
                rows.add(song((int) Long.parseLong(uri.getLastPathSegment()) - 1));
            } else if (path.endsWith("/audio/media")) {
                for (int i = 0; i < songs.size(); i++) {
                    rows.add(song(i));
                }
            } else if (path.endsWith("/audio/albums") && !songs.isEmpty()) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put(MediaStore.Audio.Albums._ID, 1L);
                row.put(MediaStore.Audio.Albums.ALBUM, album);
                row.put(MediaStore.Audio.Albums.ARTIST, artist);
                row.put(MediaStore.Audio.Albums.NUMBER_OF_SONGS, songs.size());
                rows.add(row);
            } else if (path.endsWith("/audio/artists") && !songs.isEmpty()) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put(MediaStore.Audio.Artists._ID, 1L);
                row.put(MediaStore.Audio.Artists.ARTIST, artist);
                row.put(MediaStore.Audio.Artists.NUMBER_OF_TRACKS, songs.size());
                row.put(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS, 1);
                rows.add(row);
            }
            if (projection == null) {
                projection = rows.isEmpty() ? new String[]{"_id"} : rows.get(0).keySet().toArray(new String[0]);
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map<String, Object> row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            if (!uri.getPath().matches(".*/audio/media/\\d+")) {
                throw new FileNotFoundException(uri.toString());
            }
            File file = songs.get((int) Long.parseLong(uri.getLastPathSegment()) - 1);
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "audio/wav";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}

/*
 * Launches MainActivity under Robolectric and checks the main screen, the storage-permission
 * request, drawer navigation, the library scan into MusicViewModel, the headphone-list download,
 * and the playing of files opened from other apps. setUp clears the cached preferences and
 * registers the test media-store provider. It starts a loopback file host and points downloads at
 * it through a system property, then binds the playback service. Library loading and downloads run
 * off the main thread, so waitFor polls in real time while it idles the main looper. Each test
 * scans its own WAV files into the store before it builds the activity.
 */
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
import android.net.Uri;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.Navigation;
import androidx.test.core.app.ApplicationProvider;

import com.evrarel.musicplayer.fragment.LibraryStoreProvider;
import com.evrarel.musicplayer.fragment.LibraryTestBase;
import com.evrarel.musicplayer.host.PlaybackHost;
import com.evrarel.musicplayer.util.MediaUtil;
import com.google.android.material.navigation.NavigationView;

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

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.media.browse.MusicViewModel;
import app.spline.AppUtils;
import filehost.StaticFileHost;

/** The app's start: launch, loading the music library and opening a file from another app. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Gives the Music and Download folders for the test's WAV files. JUnit deletes them after each
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    /**
     * Serves files from a temporary root. A test writes a file under host.root, and the app's
     * download fetches it from there.
     */
    private StaticFileHost host;
    /**
     * The bound service. playsQueued reads its session and its queue.
     */
    private MediaPlaybackService service;

    @Before
    public void setUp() {
        AppUtils.prefs = null;
        app = ApplicationProvider.getApplicationContext();
        // A scan with no folder runs before the provider is registered. Tests that need songs scan
        // their folder again later.
        LibraryStoreProvider.scan();
        // Registers the provider under the "media" authority, the one the platform's MediaStore
        // URIs use, so the app's media queries reach it.
        Robolectric.setupContentProvider(LibraryStoreProvider.class, "media");
        // Downloads go to the loopback file host, never to the code's own hosts.
        try {
            host = StaticFileHost.start(Files.createTempDirectory("filehost").toFile());
        } catch (IOException e) {
            // Wrapped so setUp needs no checked exception, and a host that fails to start fails
            // the test.
            throw new AssertionError(e);
        }
        System.setProperty(StaticFileHost.HOSTS_PROPERTY, host.url());
        // The host's part: binding MainActivity's media browser reaches the playback service.
        service = PlaybackHost.bindPlaybackService();
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is 15 s of real time. The condition is checked before each idle, so a
        // condition that already holds costs no wait.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // A real sleep gives the background scan and download threads time to run between
            // idles.
            Thread.sleep(20);
        }
        // One last idle delivers results posted just before the deadline. The assertion then
        // reports `what` if the condition still fails.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(what, condition.getAsBoolean());
    }

    private static List<String> titles(List<MediaBrowserCompat.MediaItem> items) {
        List<String> titles = new ArrayList<>();
        for (MediaBrowserCompat.MediaItem item : items) {
            // String.valueOf turns a null title into the text "null" rather than throwing.
            titles.add(String.valueOf(item.getDescription().getTitle()));
        }
        return titles;
    }

    @Test
    public void launchShowsTheMainScreenAndAsksForStorage() throws Exception {
        // setup() runs the activity through create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(activity.findViewById(R.id.drawer_layout));
        assertNotNull(activity.findViewById(R.id.nav_view));
        assertNotNull(activity.mediaBrowser);
        // The nav graph starts on the playing screen.
        assertEquals(R.id.playingFragment,
                Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());

        // Without the storage permission the app asks for it and loads the library once granted.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // No dialog is showing yet: loading waits for the permission.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A result of 0 is PERMISSION_GRANTED, so the activity handles this as the user's grant.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        // The dialog shown after the grant is the progress dialog of the library load. The wait
        // ends when it hides.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotNull(progress);
        waitFor("library loaded", () -> !progress.isShowing());
    }

    @Test
    public void drawerMenuOpensSettings() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so the menu can be used at once.
        drawer.openDrawer(GravityCompat.START, false);

        // Triggers the menu item as a tap would. It returns true when the item's action was
        // handled.
        assertTrue(navigationView.getMenu().performIdentifierAction(R.id.settingsFragment, 0));
        // Navigation is posted to the main looper, so it must run before the destination is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(R.id.settingsFragment,
                Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
    }

    @Test
    public void loadAppDataScansTheLibraryAndDownloadsTheHeadphoneList() throws Exception {
        File music = folder.newFolder("Music");
        LibraryTestBase.writeWav(music, "1.wav", "First Song", "The Band", "Blue Album", "Jazz", 1);
        LibraryTestBase.writeWav(music, "2.wav", "Second Song", "The Band", "Blue Album", "Jazz", 2);
        // The folder is scanned into the store before launch, so the activity's first query finds
        // both songs.
        LibraryStoreProvider.scan(music);
        // This activity is only built, not set up, and is used just to get the prefix that the
        // headphone-list URL carries.
        String prefix = Robolectric.buildActivity(MainActivity.class).get().getTrackPathPrefix();
        // The file goes under that prefix inside the host's root, so the URL the app builds
        // resolves to it.
        File list = new File(host.root, prefix + "headphone_list.json");
        list.getParentFile().mkdirs();
        // A one-entry list whose id, "test_phone", is the one the test looks up once the download
        // ends.
        Files.write(list.toPath(), ("[{\"id\":\"test_phone\",\"eq\":[[1000.0,0.0,1.0]],\"brandName\":[\"Acme\",\"Acme\"],"
                + "\"modelName\":[\"One\",\"One\"],\"type\":1,\"version\":1,\"noDspOffsetDb\":0.0}]").getBytes(StandardCharsets.UTF_8));
        // Granted before launch, so the activity loads the library without asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MusicViewModel viewModel = MediaUtil.getPurchaseViewModel(controller.get());

        // The lists are filled asynchronously. Each waits first for its LiveData to exist and then
        // for its value.
        waitFor("songs listed", () -> viewModel.getPlaylists().getValue() != null
                && viewModel.getPlaylists().getValue().size() == 2);
        // Titles come back in the order First Song, Second Song.
        assertEquals(List.of("First Song", "Second Song"), titles(viewModel.getPlaylists().getValue()));
        waitFor("albums listed", () -> viewModel.albums != null && viewModel.albums.getValue() != null);
        assertEquals(List.of("Blue Album"), titles(viewModel.albums.getValue()));
        waitFor("artists listed", () -> viewModel.artists != null && viewModel.artists.getValue() != null);
        assertEquals(List.of("The Band"), titles(viewModel.artists.getValue()));
        assertEquals(List.of("Music"), titles(viewModel.folderItems.getValue()));
        // The lookup succeeds only once the list has been downloaded and parsed.
        waitFor("headphone list downloaded", () -> viewModel.findHeadphone("test_phone") != null);
        // The downloaded list is saved in the app's files directory.
        assertTrue(new File(app.getFilesDir(), "headphone_list.json").exists());
        // The progress dialog has closed once loading finished.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void viewIntentPlaysTheOpenedFileAndQueuesIt() throws Exception {
        File download = folder.newFolder("Download");
        LibraryTestBase.writeWav(download, "Shared Song.wav", "Shared Song", "The Band", "Blue Album", "Jazz", 1);
        LibraryTestBase.writeWav(download, "Theme Song.wav", "Theme Song", "The Band", "Blue Album", "Jazz", 2);
        LibraryStoreProvider.scan(download);
        // Both permissions are granted, so the activity can read the file whichever of the two its
        // platform level asks for.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_AUDIO);

        // at launch, as another app opens the file: the media scanner finds it in the media store
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(new File(download, "Shared Song.wav")), "audio/*")).setup();
        // The opened file plays under its media-store URI, which here is MediaUtil.getTrackUri(1).
        waitFor("the opened file plays and is queued", () -> playsQueued(MediaUtil.getTrackUri(1)));

        // and through onNewIntent while the app runs
        controller.newIntent(new Intent(Intent.ACTION_VIEW, MediaUtil.getTrackUri(2)));
        waitFor("the second file plays and is queued", () -> playsQueued(MediaUtil.getTrackUri(2)));
    }

    /** The service plays the song of this URI, and its queue holds it. */
    private boolean playsQueued(Uri uri) {
        // Both are read through the service's own session controller.
        MediaMetadataCompat metadata = service.mediaSession.getController().getMetadata();
        PlaybackStateCompat state = service.mediaSession.getController().getPlaybackState();
        // True only when the metadata's media URI equals this URI, the state is playing, and the
        // queue holds the URI string as a key.
        return metadata != null && uri.toString().equals(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI))
                && state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING
                && service.playQueue != null && service.playQueue.containsKey(uri.toString());
    }
}

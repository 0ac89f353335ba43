/*
 * Opens the Settings destination through the navigation controller and clicks preferences by key.
 * Each test checks what the handler did to stored preferences, dialogs, started activities, audio
 * tracks, navigation or the view model. The playback service is bound to an empty Binder, so no
 * media session ever connects. Because the JVM is shared between tests where a real app would
 * start a new process, several tests reset static state first: cached preferences, the database
 * instance, service instances, the log timer and AppCompat's delegate list. The last two tests
 * cover logging the settings as one analytics event and the log timer ending when nothing plays.
 */
package com.evrarel.musicplayer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Bundle;
import android.content.ComponentName;
import android.os.Binder;
import android.os.Looper;

import android.widget.EditText;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.evrarel.musicplayer.MainActivity;
import com.evrarel.musicplayer.GlobalEqService;
import com.evrarel.musicplayer.MediaPlaybackService;
import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.model.MyMediaDatabase;
import com.evrarel.musicplayer.util.MediaUtil;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import app.spline.AppUtils;
import app.spline.FirebaseLogger;
import dao.MediaInfoDao;
import database.MediaInfo;

/** The Settings screen, each key with its handler, and the analytics of the settings (issue 11). */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private MainActivity activity;
    private SettingsFragment settings;

    @Before
    public void setUp() {
        AppUtils.prefs = null;
        // the playback service's binder is not served here: the browser's connection stays pending
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MediaPlaybackService.class), new Binder());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Navigating needs an idle before the new fragment exists. It is then the primary
        // navigation fragment of the nav host's child manager.
        NavController nav = Navigation.findNavController(activity, R.id.nav_host_fragment);
        nav.navigate(R.id.settingsFragment);
        idle();
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        settings = (SettingsFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        assertNotNull(settings);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(String key) {
        // findPreference returns null for an unknown key, so a mistyped key fails on the next line
        // with a NullPointerException.
        Preference preference = settings.findPreference(key);
        preference.performClick();
        idle();
    }

    @Test
    public void appDatabaseSwitchReloadsTheLibrary() throws Exception {
        // Two WAV files in a fresh temp directory are scanned into the provider, which is then
        // registered under the media authority so the app's queries reach it.
        File music = Files.createTempDirectory("music").toFile();
        LibraryTestBase.writeWav(music, "1.wav", "First Song", "The Band", "Blue Album", "Jazz", 1);
        LibraryTestBase.writeWav(music, "2.wav", "Second Song", "The Band", "Blue Album", "Rock", 2);
        LibraryStoreProvider.scan(music);
        Robolectric.setupContentProvider(LibraryStoreProvider.class, "media");
        // the app's database of an earlier test in this JVM ended with its process
        MyMediaDatabase.instance = null;
        // Switching the database on stores the flag and shows a progress dialog while the library
        // is read into the database.
        click("use_room_db");
        assertTrue(AppUtils.getBoolean2(activity, "use_room_db"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // the app's database holds the files' tags, as its parser reads them: the genres and the track numbers
        LibraryTestBase.waitFor("genres and track numbers stored", () -> stored().equals("First Song 1, Jazz, Rock, Second Song 2"));
    }

    /** What the app's database lists: its genres, and each song's title with its track number. */
    private String stored() {
        // The queries run on a separate single-thread executor, and get() waits for them. Any
        // failure, including one from the queries, is rethrown as an AssertionError.
        try {
            return Executors.newSingleThreadExecutor().submit(() -> {
                MediaInfoDao dao = MyMediaDatabase.getInstance(activity).getMediaInfoDao();
                List<String> rows = new ArrayList<>();
                for (MediaInfo genre : dao.getGenresStatic()) {
                    rows.add(genre.getGenre());
                }
                for (MediaInfo song : dao.getAll()) {
                    rows.add(song.title + " " + song.track);
                }
                // Sorting genres and song rows together makes the string independent of row order,
                // for example "First Song 1, Jazz, Rock, Second Song 2".
                Collections.sort(rows);
                return String.join(", ", rows);
            }).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void testTonePlaysItsThreeSeconds() {
        List<AudioTrack> tracks = new ArrayList<>();
        // The listener collects every track that receives audio while the click starts the tone,
        // and the first one collected is the tone.
        ShadowAudioTrack.OnAudioDataWrittenListener written = (track, data, format) -> tracks.add(track);
        ShadowAudioTrack.addAudioDataListener(written);
        click("sine_wave_generator");
        ShadowAudioTrack.removeAudioDataListener(written);
        AudioTrack tone = tracks.get(0);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, tone.getPlayState());
        // 48000 frames a second, played by the clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // At 48000 frames a second, 1500 ms is 72000 frames.
        assertEquals(72000, tone.getPlaybackHeadPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // Another 2500 ms would reach 192000 frames at that rate, but the head stops at 144000,
        // which is three seconds of tone.
        assertEquals(144000, tone.getPlaybackHeadPosition());
    }

    @Test
    public void developModeWarnsWhenSwitchedOn() {
        click("develop_mode");
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.warning), shadowOf(warning).getTitle().toString());
        // Switching develop_mode on both stores it and shows a dialog titled with the warning
        // string.
        assertTrue(AppUtils.getBoolean2(activity, "develop_mode"));
    }

    @Test
    public void customImpulseFileIsPickedAndStored() {
        click("custom_impulse_path");
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // The provider is registered under the impulses authority so that the summary can show the
        // document's display name.
        Robolectric.buildContentProvider(NameProvider.class).create("impulses");
        // The pick result is delivered directly, with request code 42 and result -1 (RESULT_OK).
        // The full uri is stored, while the summary shows only room.wav.
        activity.onActivityResult(42, -1, new Intent().setData(Uri.parse("content://impulses/room.wav")));
        idle();
        assertEquals("content://impulses/room.wav", AppUtils.getString2(activity, "custom_impulse_path"));
        assertEquals("room.wav", settings.customImpulsePathPreference.getSummary().toString());
    }

    /** A document provider that knows only the display name of its documents. */
    public static class NameProvider extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{android.provider.OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "audio/wav"; }
        /**
         * Writes change nothing and report no rows.
         */
        @Override public Uri insert(Uri uri, android.content.ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void dynamicRangeOffResetsTheVolume() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Volume 10 is set first so that the drop can be seen. Turning the option off leaves the
        // music volume at 1 or less and shows the please_adjust_volume toast.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        click("increased_dynamic_range");
        // The option reads as on when unset, so the click turns it off, and the fallback of true
        // would hide a missing write.
        assertFalse(AppUtils.getBooleanOr(activity, "increased_dynamic_range", true));
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) <= 1);
        assertEquals(activity.getString(R.string.please_adjust_volume), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void disableEqIsStored() {
        click("disable_eq");
        assertTrue(AppUtils.getBoolean2(activity, "disable_eq"));
    }

    @Test
    public void globalDspAppListOpensAndGoesBack() {
        click("global_dsp_app_list");
        NavController nav = Navigation.findNavController(activity, R.id.nav_host_fragment);
        assertEquals(R.id.globalEqAppListFragment, nav.getCurrentDestination().getId());
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        GlobalDspAppListFragment list = (GlobalDspAppListFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(list.isResumed());
        // The app list opens as its own destination, resumed and with its adapter set, and back
        // returns to settings.
        assertNotNull(list.recyclerView.getAdapter());

        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals(R.id.settingsFragment, nav.getCurrentDestination().getId());
    }

    @Test
    public void globalDspAppRowRecycledForAnotherAppKeepsTheFirstAppsState() {
        // Two apps are stored, com.a on and com.b off, and the static map is cleared so it is
        // loaded again from that string.
        AppUtils.putString(activity, "GLOBAL_EQ_APPS", "{\"com.a\":true,\"com.b\":false}");
        GlobalEqService.appEnabledMap = null;
        click("global_dsp_app_list");
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        GlobalDspAppListFragment list = (GlobalDspAppListFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        android.view.View row = android.view.LayoutInflater.from(activity).inflate(R.layout.global_dsp_app_item, list.recyclerView, false);
        // One row view is bound to every item in turn, as a recycled row would be. Rebinding the
        // same view must leave each app's stored flag as it was.
        for (android.support.v4.media.MediaBrowserCompat.MediaItem item : list.itemListLiveData.getValue()) {
            list.itemsAdapter.bindItemView(row, item);
        }
        idle();
        assertEquals(Boolean.TRUE, GlobalEqService.loadAppEnabledMap(activity).get("com.a"));
        assertEquals(Boolean.FALSE, GlobalEqService.loadAppEnabledMap(activity).get("com.b"));
    }

    @Test
    public void testTrackNeedsThePassword() {
        click("use_test_track");
        Fragment prompt = settings.getChildFragmentManager().findFragmentByTag("typePassword");
        assertNotNull(prompt);
        AlertDialog dialog = (AlertDialog) ((androidx.fragment.app.DialogFragment) prompt).requireDialog();
        ((EditText) dialog.findViewById(R.id.create_playlist_dialog_playlist_name)).setText("guess");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(((SwitchPreferenceCompat) settings.findPreference("use_test_track")).isChecked());
    }

    @Test
    public void hiddenFoldersOpenTheChooser() {
        click("hidden_folders");
        // The folder chooser is added to the parent fragment manager, not to the settings
        // fragment's own.
        assertNotNull(settings.getParentFragmentManager().findFragmentByTag("chooseFolderVisibility"));
    }

    @Test
    public void darkModeIsChosenAppliedAndKeptAtTheNextStart() {
        // the activities of earlier tests ended with their process: a night-mode change recreates only this one
        activityDelegates().removeIf(delegate -> delegate.get() != activity.getDelegate());
        click("dark_mode");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 2 of the dark mode list is stored as 2 and sets the default night mode to
        // MODE_NIGHT_YES.
        shadowOf(dialog).clickOnItem(2);
        idle();
        assertEquals(2, AppUtils.getInt2(activity, "dark_mode"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // the app is started again: a new process follows the system until the stored mode is applied
        endProcess();
        // The system reports day, so a night ui mode in the new activity can only come from the
        // stored choice.
        RuntimeEnvironment.setQualifiers("notnight");
        AppUtils.prefs = null;
        MainActivity started = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                started.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        // Cleared again so that later tests start with no delegates and follow the system.
        endProcess();
    }

    private static java.util.Collection<java.lang.ref.WeakReference<AppCompatDelegate>> activityDelegates() {
        // Reads AppCompat's private static list of activity delegates by reflection. The field
        // name must match the AppCompat library on the classpath.
        return ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates");
    }

    /**
     * Acts as the end of a process: it forgets every activity delegate and returns the default
     * night mode to following the system.
     */
    private static void endProcess() {
        activityDelegates().clear();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void openSourceLicencesOpen() {
        click("copyright");
        assertEquals(OssLicensesMenuActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherLicencesShowTheirLinks() {
        click("copyright2");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.more_copyright), shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("pffft"));
    }

    @Test
    public void albumViewSwitchesToTwoColumns() {
        click("album_two_columns");
        // Item 1 of the album view dialog means two columns. It sets both the stored flag and the
        // view model's album column value.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertTrue(AppUtils.getBoolean2(activity, "album_two_columns"));
        assertEquals(Boolean.TRUE, MediaUtil.getPurchaseViewModel(activity).getAlbumTwoColumns().getValue());
    }

    @Test
    public void settingsAreLoggedAsOneEvent() {
        FirebaseLogger.logSettings(activity, -1);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        // The newest entry in eventNames and eventParams is the one just logged. It is a single
        // LOG event whose bundle holds the settings as strings.
        Bundle logged = analytics.eventParams.get(analytics.eventParams.size() - 1);
        assertEquals("LOG", analytics.eventNames.get(analytics.eventNames.size() - 1));
        // increased_dynamic_range is logged as "true" with nothing stored, while convolver_switch
        // is left out of the bundle entirely.
        assertEquals("true", logged.getString("increased_dynamic_range"));
        assertFalse(logged.containsKey("convolver_switch"));
    }

    @Test
    public void logTimerEndsWithoutPlayback() throws InterruptedException {
        // services and a timer left by earlier tests in this JVM would keep it running
        MediaPlaybackService.instance = null;
        GlobalEqService.instance = null;
        if (FirebaseLogger.logTimer != null) FirebaseLogger.logTimer.interrupt();
        FirebaseLogger.logTimer = null;
        FirebaseLogger.startLogTimer(activity.getApplication());
        // join waits at most 5 s. With both service instances cleared, the timer finds no playback
        // and its thread must have terminated by then.
        FirebaseLogger.logTimer.join(5000);
        assertEquals(Thread.State.TERMINATED, FirebaseLogger.logTimer.getState());
    }
}

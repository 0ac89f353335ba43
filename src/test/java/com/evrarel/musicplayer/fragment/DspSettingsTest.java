/*
 * Robolectric tests that drive the DSP page of the main activity. Each test builds MainActivity,
 * clicks the DSP button, then presses switches, rows and dialogs in the resulting fragments. It
 * then checks what lands in preferences, in the playback service's live data, in the global EQ
 * service's per-session effects and on screen. Helpers walk the fragment tree and view hierarchy
 * to find the pager, the current navigation destination and rows by their text. Download tests
 * point StaticFileHost's hosts system property at a local server and restore the old value in a
 * finally block; every UI action is followed by idle() so posted main-looper work runs before the
 * checks.
 */
package com.evrarel.musicplayer.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.audiofx.DynamicsProcessing;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.fragment.NavHostFragment;
import org.robolectric.RuntimeEnvironment;

import com.evrarel.musicplayer.GlobalEqService;
import com.evrarel.musicplayer.MainActivity;
import com.evrarel.musicplayer.MediaPlaybackService;
import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.model.EqTarget;
import com.evrarel.musicplayer.model.PeqParameter;
import com.google.gson.Gson;
import com.evrarel.musicplayer.host.PlaybackHost;
import com.evrarel.musicplayer.util.MediaUtil;
import com.evrarel.musicplayer.view.PeqVisualizerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import app.spline.AppUtils;
import app.spline.ImpulseResponses;
import filehost.StaticFileHost;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import android.support.v4.media.session.PlaybackStateCompat;

import org.robolectric.shadows.ShadowToast;

/** The DSP page of the playing screen: settings, headphone picker, limiter, PEQ editor. */
@RunWith(RobolectricTestRunner.class)
public class DspSettingsTest {
    /**
     * Gives each test a fresh directory that is removed afterwards; it serves as the root of the
     * files the local hosts hand out.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private MainActivity activity;
    /**
     * Bound in setUp before any activity exists; tests read its flags and live data to see that
     * settings made on the page reached playback.
     */
    private MediaPlaybackService service;

    @Before
    public void setUp() {
        // Static caches are nulled so a value cached by an earlier test does not carry over into
        // this one.
        AppUtils.prefs = null;
        GlobalEqService.appEnabledMap = null;
        app = RuntimeEnvironment.getApplication();
        service = PlaybackHost.bindPlaybackService();
    }

    /**
     * Runs every task queued on the main looper up to the current shadow clock time; fragment
     * transactions, click handlers and LiveData posts all land there.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Needs openDsp to have run: with no pager, findDspPager returns null and this throws. The
     * primary navigation fragment of the nested nav host's child manager is the destination on
     * screen.
     */
    private Fragment current() {
        NavHostFragment host = (NavHostFragment) findDspPager().getChildFragmentManager().findFragmentById(R.id.dsp_nav_host);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private DspPagerFragment findDspPager() {
        return (DspPagerFragment) find(activity.getSupportFragmentManager(), DspPagerFragment.class);
    }

    /**
     * Depth-first search: a fragment is tested before its children, so an outer match wins over a
     * nested one. Returns null when no fragment in the whole tree is an instance of type.
     */
    private static Fragment find(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return f;
            Fragment inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /**
     * setup() takes the activity through create, start and resume, and idle lets its first
     * fragments attach. The DSP fragment is searched through the whole tree because it sits inside
     * nested child managers.
     */
    private DspFragment openDsp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        activity.findViewById(R.id.dsp).performClick();
        idle();
        DspFragment dsp = (DspFragment) find(activity.getSupportFragmentManager(), DspFragment.class);
        assertNotNull("DSP page shown", dsp);
        return dsp;
    }

    @Test
    public void dspPageShowsTheSettingsAndAppliesASwitch() {
        DspFragment dsp = openDsp();
        // Clicking the DSP button records R.id.dsp as the player view model's position.
        assertEquals(Integer.valueOf(R.id.dsp), MediaUtil.getPlayerViewModel(activity).position.getValue());
        assertTrue(dsp.resonanceSwitch.isVisible());
        assertFalse(dsp.crossfeedSwitch.isVisible());

        // The preference reads false after the reset in setUp, so the later true shows that the
        // click itself wrote it.
        assertFalse(AppUtils.getBoolean2(app, "peq_button"));
        dsp.peqButton.performClick();
        idle();
        assertTrue(dsp.peqButton.isChecked());
        assertTrue(AppUtils.getBoolean2(app, "peq_button"));
    }

    /**
     * Only children of a RecyclerView count as rows, matched when their text_line_1 or title view
     * contains the text. Children of other groups are only searched into. Matching uses contains,
     * so "In-ear" also matches a longer title holding those words. Returns the first hit in
     * depth-first order, or null.
     */
    private static View rowWithText(View view, String text) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (group instanceof RecyclerView) {
                    for (int id : new int[]{R.id.text_line_1, android.R.id.title}) {
                        TextView title = child.findViewById(id);
                        if (title != null && title.getText().toString().contains(text)) return child;
                    }
                }
                View found = rowWithText(child, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Appends each TextView's text followed by '|', depth-first. It serves as the failure message,
     * so a missing row shows what the screen held.
     */
    private static StringBuilder texts(View view, StringBuilder out) {
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    @Test
    public void correctionWithoutHeadphoneOpensThePickerWhosePickDownloadsAndTurnsItOn() throws Exception {
        // The sample files go in a subfolder of the folder handed to the host below, which is
        // started with port 0 so any free port is used.
        File dir = new File(folder.newFolder("host"), "releasea8dft43he");
        dir.mkdirs();
        // Five files named demo_in_ear_1_<rate>.wav of 64 zero bytes each; only the 192 one is
        // checked later.
        for (String rate : new String[]{"44", "48", "88", "96", "192"}) {
            Files.write(new File(dir, "demo_in_ear_1_" + rate + ".wav").toPath(), new byte[64]);
        }
        try (java.io.InputStream list = app.getResources().openRawResource(R.raw.headphone_list)) {
            Files.copy(list, new File(dir, "headphone_list.json").toPath());
        }
        StaticFileHost host = new StaticFileHost(dir.getParentFile(), 0);
        // The previous value is kept so finally can put it back, or clear it when it was unset;
        // otherwise later tests would reach a closed host.
        String hosts = System.getProperty(StaticFileHost.HOSTS_PROPERTY);
        System.setProperty(StaticFileHost.HOSTS_PROPERTY, host.url());
        try {
            // headphones plugged: a Bluetooth route is selected
            shadowOf(app.getSystemService(android.media.MediaRouter.class)).addBluetoothRoute();
            DspFragment dsp = openDsp();
            assertFalse(service.isSpeaker);
            // With no headphone chosen, the click does not turn the correction on: the switch and
            // the view model's setting stay false and the headphone picker becomes the current
            // destination.
            dsp.convolverSwitch.performClick();
            idle();
            assertFalse(dsp.convolverSwitch.isChecked());
            assertFalse(MediaUtil.getPurchaseViewModel(activity).getDspSettings().getValue().isConvolverOnByUser());
            HeadphoneListFragment list = (HeadphoneListFragment) current();
            View row = rowWithText(list.requireView(), "In-ear");
            // The message lists every text on the picker, so a failure shows which rows were there
            // instead.
            assertNotNull(texts(list.requireView(), new StringBuilder()).toString(), row);
            row.performClick();
            // The download runs off the main thread, so this loop alternates draining the main
            // looper with 20 ms sleeps. It stops once the selection preference holds the headphone
            // id or 20 seconds pass; the asserts below then report a timeout as a failure.
            long end = System.currentTimeMillis() + 20000;
            while (!"demo_in_ear".equals(AppUtils.getString2(app, "headphone_selection")) && System.currentTimeMillis() < end) {
                idle();
                Thread.sleep(20);
            }
            idle();
            assertEquals("demo_in_ear", AppUtils.getString2(app, "headphone_selection"));
            assertTrue(new File(app.getFilesDir(), "demo_in_ear_1_192.wav").exists());
            assertTrue(MediaUtil.getPurchaseViewModel(activity).getDspSettings().getValue().isConvolverOnByUser());
            // the service took the settings and sent them back
            assertTrue(service.dspSettingsLiveData.getValue().isConvolverOnByUser());
            // After the pick, navigation has gone back from the picker to the DSP settings.
            assertTrue(current() instanceof DspFragment);
        } finally {
            // Runs even when an assert fails, so the property and the host never outlive this
            // test.
            if (hosts == null) System.clearProperty(StaticFileHost.HOSTS_PROPERTY); else System.setProperty(StaticFileHost.HOSTS_PROPERTY, hosts);
            host.close();
        }
    }

    @Test
    public void downloadCutOffLeavesNoPartialFile() throws Exception {
        // A host that sends the start of a chunked body and then closes the connection.
        java.net.ServerSocket server = new java.net.ServerSocket(0, 4, java.net.InetAddress.getLoopbackAddress());
        // Serves connections one after another: reads the request headers up to the blank line,
        // writes the response, then closes the socket by leaving the try block. Any exception,
        // including accept failing once the server socket is closed in finally, ends the thread.
        Thread cutter = new Thread(() -> {
            while (true) {
                try (java.net.Socket socket = server.accept()) {
                    java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(socket.getInputStream()));
                    // readLine returns null if the client closes first; the call on null throws
                    // and the catch ends the thread.
                    while (!in.readLine().isEmpty()) { }
                    // The chunk size 4 matches the four characters [{}], so the bytes so far
                    // parse, but the closing zero-length chunk never comes and the client sees the
                    // stream end mid-body.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n4\r\n[{}]\r\n".getBytes());
                } catch (Exception e) {
                    return;
                }
            }
        });
        cutter.start();
        String hosts = System.getProperty(StaticFileHost.HOSTS_PROPERTY);
        System.setProperty(StaticFileHost.HOSTS_PROPERTY, "http://127.0.0.1:" + server.getLocalPort());
        try {
            File[] done = new File[1];
            AppUtils.DownloadTask task = new AppUtils.DownloadTask(Robolectric.buildActivity(MainActivity.class).get(),
                    f -> done[0] = f, app.getFilesDir().toString(), "cut", false, true, false);
            // get blocks for up to 20 seconds until the task's result is ready; idle then runs
            // whatever the task posted to the main looper, including the callback.
            task.execute(new String[]{"/cut.json"});
            task.get(20, java.util.concurrent.TimeUnit.SECONDS);
            idle();

            assertFalse(new File(app.getFilesDir(), "cut.json").exists());
            // The callback still runs and hands over a File; done[0] being null here would fail
            // with an exception instead.
            assertFalse(done[0].exists()); // reported as failed
        } finally {
            if (hosts == null) System.clearProperty(StaticFileHost.HOSTS_PROPERTY); else System.setProperty(StaticFileHost.HOSTS_PROPERTY, hosts);
            server.close();
        }
    }

    @Test
    public void downloadOutlivesTheActivityThatStartedIt() throws Exception {
        File dir = folder.newFolder("files");
        Files.write(new File(dir, "a.json").toPath(), "[]".getBytes());
        StaticFileHost host = new StaticFileHost(dir, 0);
        String hosts = System.getProperty(StaticFileHost.HOSTS_PROPERTY);
        System.setProperty(StaticFileHost.HOSTS_PROPERTY, host.url());
        try {
            File[] done = new File[2];
            // One activity is gone before its download starts, the other before its download reports.
            AppUtils.DownloadTask early = new AppUtils.DownloadTask(Robolectric.buildActivity(MainActivity.class).get(),
                    f -> done[0] = f, app.getFilesDir().toString(), "a", false, true, true);
            // clear() drops the task's reference to its activity before execute, as if the
            // activity were gone before the download started.
            early.activityRef.clear();
            early.execute(new String[]{"/a.json"});
            early.get(20, java.util.concurrent.TimeUnit.SECONDS);
            AppUtils.DownloadTask late = new AppUtils.DownloadTask(Robolectric.buildActivity(MainActivity.class).get(),
                    f -> done[1] = f, app.getFilesDir().toString(), "a", false, true, true);
            late.execute(new String[]{"/a.json"});
            late.get(20, java.util.concurrent.TimeUnit.SECONDS);
            // Cleared after the background work finishes but before idle, so the completion work
            // posted to the main looper runs with no activity.
            late.activityRef.clear();
            idle();

            assertTrue(done[0].exists() && done[1].exists());
            // Notification id 0 is read; its title is the download_complete string followed by the
            // name "a" given to the tasks.
            android.app.Notification n = shadowOf(app.getSystemService(android.app.NotificationManager.class)).getNotification(0);
            assertEquals(app.getString(R.string.download_complete) + "a", n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString());
        } finally {
            if (hosts == null) System.clearProperty(StaticFileHost.HOSTS_PROPERTY); else System.setProperty(StaticFileHost.HOSTS_PROPERTY, hosts);
            host.close();
        }
    }

    @Test
    public void eqTargetListSavesTheTargetForTheHeadphoneType() {
        // a headphone chosen earlier: the service keeps the correction on with it
        AppUtils.putString(app, "headphone_selection", "demo_in_ear");
        DspFragment dsp = openDsp();
        // The headphone chosen above gives the target list a type; the pick below is stored for
        // the in-ear type.
        DspFragment.getNavController(dsp).navigate(R.id.action_dspFragment_to_eqTargetListFragment);
        idle();
        View row = rowWithText(current().requireView(), "Bass boost");
        assertNotNull(row);
        row.performClick();
        idle();
        assertEquals("bass_boost", EqTarget.getSelectedEqTarget(app, EqTarget.TYPE_IN_EAR).getId());
        assertTrue(MediaUtil.getPurchaseViewModel(activity).getDspSettings().getValue().isConvolverOnByUser());
        assertTrue(service.dspSettingsLiveData.getValue().isConvolverOnByUser());

        // a row view bound to a target, then a header, then another target shows that target's curve
        EqTargetListFragment list = (EqTargetListFragment) current();
        List<MediaBrowserCompat.MediaItem> items = list.itemListLiveData.getValue();
        // Both rows come from the same layout and are not attached to the list. The recycled one
        // is bound to a target, then a header, then another target; the fresh one only to that
        // last target. Equal points and a visible curve show that nothing from the earlier binds
        // lingers.
        View recycled = inflate(list), fresh = inflate(list);
        list.itemsAdapter.bindItemView(recycled, items.get(1));
        list.itemsAdapter.bindItemView(recycled, items.get(0));
        list.itemsAdapter.bindItemView(recycled, items.get(2));
        list.itemsAdapter.bindItemView(fresh, items.get(2));
        PeqVisualizerView curve = recycled.findViewById(R.id.peq_custom_visualizer);
        assertEquals(View.VISIBLE, curve.getVisibility());
        assertArrayEquals(((PeqVisualizerView) fresh.findViewById(R.id.peq_custom_visualizer)).points.toArray(), curve.points.toArray());
    }

    /**
     * attachToRoot false gives the row the list's layout params without adding it to the list.
     */
    private static View inflate(EqTargetListFragment list) {
        return LayoutInflater.from(list.requireContext()).inflate(R.layout.eq_target_item, list.recyclerView, false);
    }

    /** The clickable text area of the custom-layout switch row with this key. */
    private View clickableAreaOf(DspFragment dsp, String key) {
        // The row must be attached to be found among the list's children, hence the scroll first.
        dsp.scrollToPreference(key);
        idle();
        CharSequence title = dsp.findPreference(key).getTitle();
        RecyclerView list = dsp.getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            View area = list.getChildAt(i).findViewById(R.id.clickable_area_1);
            TextView text = list.getChildAt(i).findViewById(android.R.id.title);
            // Rows are matched by title text, not by key, so the first attached row whose title
            // equals this preference's title is returned. Throws when no such row is attached.
            if (area != null && text != null && title.toString().contentEquals(text.getText())) return area;
        }
        throw new AssertionError("no row " + key);
    }

    @Test
    public void customOptimizationStepsThroughTheBandsToCompletion() {
        AppUtils.putString(app, "headphone_selection", "demo_in_ear");
        DspFragment dsp = openDsp();
        // The custom category stays hidden until the EQ switch is on.
        assertFalse(dsp.customCategory.isVisible());
        clickableAreaOf(dsp, "eq_switch").performClick();
        idle();
        assertTrue(dsp.eqSwitch.isChecked());
        assertTrue(dsp.customCategory.isVisible());
        assertTrue(dsp.findPreference("in_ear_bass").isVisible());
        assertFalse(dsp.isEqSetupCompleted());
        assertEquals(app.getString(R.string.incomplete), titleShownFor(dsp, "eq_done"));

        // Each pass scrolls to the step buttons and finds the next button afresh, so the test
        // never holds a view from an earlier binding.
        for (int step = 0; step < 3; step++) {
            dsp.scrollToPreference("eq_step_buttons");
            idle();
            dsp.getListView().findViewById(R.id.eq_step_next).performClick();
            idle();
        }
        assertFalse(dsp.customCategory.isVisible());
        // After three steps the stored step counter is 3, the category hides again and the done
        // row reads complete.
        assertEquals(3, AppUtils.getInt2(app, "eq_step0"));
        assertTrue(dsp.isEqSetupCompleted());
        assertEquals(app.getString(R.string.complete), titleShownFor(dsp, "eq_done"));
    }

    /** The title text that the row of this preference shows, or null when the row hides it. */
    private static String titleShownFor(DspFragment dsp, String key) {
        // Scrolling makes the row attached; findViewHolderForAdapterPosition returns null for a
        // detached row and the next line would throw.
        dsp.scrollToPreference(key);
        idle();
        int position = ((androidx.preference.PreferenceGroup.PreferencePositionCallback) dsp.getListView().getAdapter())
                .getPreferenceAdapterPosition(key);
        TextView title = dsp.getListView().findViewHolderForAdapterPosition(position).itemView.findViewById(android.R.id.title);
        // INVISIBLE and GONE both count as hidden and give null.
        return title.getVisibility() == View.VISIBLE ? title.getText().toString() : null;
    }

    /** The global EQ running, with another app's audio session 5 open on it. */
    private GlobalEqService startGlobalEqOnAnotherApp(ServiceController<GlobalEqService> controller) {
        // create and startCommand with flags 0 and start id 1. The broadcast goes out on the main
        // looper, and the service's own looper is then drained so it handles the new session.
        GlobalEqService service = controller.create().startCommand(0, 1).get();
        app.sendBroadcast(new Intent(android.media.audiofx.AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION)
                .putExtra(android.media.audiofx.AudioEffect.EXTRA_AUDIO_SESSION, 5)
                .putExtra(android.media.audiofx.AudioEffect.EXTRA_PACKAGE_NAME, "com.other.player"));
        idle();
        shadowOf(service.looper).idle();
        shadowOf(service.looper).idle();
        // Every caller starts from session 5 already holding a DynamicsProcessing effect.
        assertNotNull(service.sessionDataMap.get(5).getDp());
        return service;
    }

    @Test
    public void peqBandReachesTheGlobalEqOnAnotherAppsSession() {
        // one band as the PEQ editor stores it: a 6 dB peak at 1 kHz
        PeqParameter band = new PeqParameter();
        // Only the gain is set; the frequency and the rest come from the PeqParameter defaults.
        band.setGain(6f);
        AppUtils.putString(app, PeqParameter.SHARED_PREFERENCE_KEY, new Gson().toJson(new PeqParameter[]{band}));
        // Nulls the shared manager so no instance kept by an earlier test is reused with other
        // bands.
        PeqParameter.PeqManager.instance = null;
        // The other player must be enabled, or the global service would not attach an effect to
        // its session.
        GlobalEqService.setAppEnabled(app, "com.other.player", true);
        ServiceController<GlobalEqService> controller = Robolectric.buildService(GlobalEqService.class);
        try {
            GlobalEqService service = startGlobalEqOnAnotherApp(controller);
            DspFragment dsp = openDsp();
            // Both loopers are drained twice so the change passes from the page through to the
            // service's thread.
            dsp.peqButton.performClick();
            idle();
            idle();
            shadowOf(service.looper).idle();
            shadowOf(service.looper).idle();
            DynamicsProcessing dp = service.sessionDataMap.get(5).getDp();
            float[] frequencies = ImpulseResponses.getFrequencies();
            // Index 0 is skipped. Within 10 Hz of 1000 the band must read 6 dB, below 100 Hz it
            // must read 0, and every other frequency is NaN and left unchecked. For example 995 Hz
            // expects 6, 50 Hz expects 0, 3000 Hz is skipped; each check allows 0.5 dB on channel
            // 0.
            for (int i = 1; i < frequencies.length; i++) {
                float expected = Math.abs(frequencies[i] - 1000) < 10 ? 6f : frequencies[i] < 100 ? 0f : Float.NaN;
                if (!Float.isNaN(expected)) {
                    assertEquals(frequencies[i] + " Hz", expected, dp.getPostEqBandByChannelIndex(0, i).getGain(), 0.5f);
                }
            }
        } finally {
            controller.destroy();
        }
    }

    @Test
    public void appListSwitchReleasesTheGlobalEffect() {
        GlobalEqService.setAppEnabled(app, "com.other.player", true);
        ServiceController<GlobalEqService> controller = Robolectric.buildService(GlobalEqService.class);
        try {
            GlobalEqService service = startGlobalEqOnAnotherApp(controller);

            DspFragment dsp = openDsp();
            // The app list opens as the current destination, with one row per known package.
            dsp.globalDspAppList.performClick();
            idle();
            View row = rowWithText(current().requireView(), "com.other.player");
            assertNotNull(row);
            row.performClick();
            idle();
            shadowOf(service.looper).idle();
            shadowOf(service.looper).idle();
            // Tapping the row turns the package off in the stored map, and the service releases
            // the effect on its session.
            assertFalse(GlobalEqService.loadAppEnabledMap(app).get("com.other.player"));
            assertNull(service.sessionDataMap.get(5).getDp());
        } finally {
            controller.destroy();
        }
    }

    @Test
    public void limiterSwitchResetsTheOffsetAndOpensTheSetup() {
        // A stored offset of 3 makes the limiter start checked, with "3dB" as its summary.
        AppUtils.putInt(app, "limiter_offset_db", 3);
        DspFragment dsp = openDsp();
        assertTrue(dsp.limiterSwitch.isChecked());
        assertEquals("3dB", String.valueOf(dsp.limiterSwitch.getSummary()));

        // The first click resets the offset to 0; the second opens the setup as a dialog tagged
        // setupLimiter, whose setup fragment sits in the dialog's child manager.
        dsp.limiterSwitch.performClick();
        idle();
        assertEquals(0, AppUtils.getInt2(app, "limiter_offset_db"));
        assertEquals("0dB", String.valueOf(dsp.limiterSwitch.getSummary()));

        dsp.limiterSwitch.performClick();
        idle();
        Fragment dialog = dsp.getParentFragmentManager().findFragmentByTag("setupLimiter");
        assertNotNull(dialog);
        LimiterSetupFragment setup = (LimiterSetupFragment) find(dialog.getChildFragmentManager(), LimiterSetupFragment.class);
        assertNotNull(setup);
    }

    @Test
    public void peqAreaOpensTheEditorWhichAddsABand() {
        // a locale that writes decimals with a comma
        Locale locale = Locale.getDefault();
        // Locale.getDefault is JVM-wide, so finally restores it even when the body fails.
        Locale.setDefault(Locale.GERMANY);
        try {
            peqAreaOpensTheEditorWhichAddsABandIn();
        } finally {
            Locale.setDefault(locale);
        }
    }

    private void peqAreaOpensTheEditorWhichAddsABandIn() {
        DspFragment dsp = openDsp();
        // the PEQ row's text area (bound by DspEqClickBinder) opens the editor
        dsp.getListView().scrollToPosition(dsp.getListView().getAdapter().getItemCount() - 1);
        idle();
        boolean opened = false;
        for (int i = 0; i < dsp.getListView().getChildCount() && !opened; i++) {
            View row = dsp.getListView().getChildAt(i);
            View click = row.findViewById(R.id.clickable_area_1);
            CharSequence title = ((android.widget.TextView) row.findViewById(android.R.id.title)) == null ? null
                    : ((android.widget.TextView) row.findViewById(android.R.id.title)).getText();
            if (click != null && String.valueOf(title).equals(app.getString(R.string.peq))) {
                click.performClick();
                opened = true;
            }
        }
        idle();
        assertTrue(opened);
        PeqCustomFragment peq = (PeqCustomFragment) current();
        int before = peq.parameters.getParameterCount();
        peq.addNewButton.performClick();
        idle();
        assertEquals(before + 1, peq.parameters.getParameterCount());
        // A stored value longer than the two characters of an empty JSON array, "[]", shows that
        // the new band was saved.
        assertTrue(AppUtils.getString2(app, "peq_parameters").length() > 2);

        // a band row bound afresh and laid out adds no undo step (its type selector shows the band's type)
        RecyclerView.Adapter adapter = peq.recycler.getAdapter();
        // A holder made and bound outside the recycler is attached to the activity's content for
        // 100 ms of layout and then removed; the undo stack size must be unchanged.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(peq.recycler, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        int undo = peq.parameters.undoStack.size();
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(holder.itemView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        content.removeView(holder.itemView);
        assertEquals(undo, peq.parameters.undoStack.size());

        // a gain typed into the new band's row is taken
        TextView gain = peq.recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.peq_item_gain);
        gain.setText("3");
        gain.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(3f, peq.parameters.getParameter(before).getGain(), 0f);

        // presets need the full version: unpaid, saving one offers the purchase
        peq.toolbar.getMenu().performIdentifierAction(R.id.acton_save, 0);
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("showPurchasePopup"));
    }

    @Test
    public void tipsAndPresetDialogsAreRecreatedAfterARotation() {
        openDsp();
        com.evrarel.musicplayer.model.Headphone headphone = MediaUtil.getPurchaseViewModel(activity).getHeadphones().getValue()[0];
        // One dialog of each kind, built with the constructors the page uses; only their arguments
        // survive into the copies.
        DialogFragment[] shown = {new DspFragment.HeadphoneTipsDialogFragment(headphone),
                new PeqCustomFragment.PeqSaveLoadDialogFragment(false, null)};
        for (DialogFragment dialog : shown) {
            // the system makes a new instance from the class name and gives it the arguments back
            DialogFragment copy = (DialogFragment) activity.getSupportFragmentManager().getFragmentFactory()
                    .instantiate(activity.getClassLoader(), dialog.getClass().getName());
            copy.setArguments(dialog.getArguments());
            copy.show(activity.getSupportFragmentManager(), "recreated");
            idle();
            if (copy instanceof DspFragment.HeadphoneTipsDialogFragment) {
                // the tips find their headphone again by the id in the arguments
                assertTrue(copy.getDialog().isShowing());
                // The copy found the same headphone object the view model holds as its first
                // headphone.
                assertSame(headphone, ((DspFragment.HeadphoneTipsDialogFragment) copy).headphone);
                copy.dismiss();
                idle();
            } else {
                // the preset list has lost the editor it was opened from, so it closes
                assertFalse(copy.isAdded());
            }
        }
    }

    @Test
    public void globalEqSwitchShowsARunningService() {
        // The service runs before the page opens, so the page must read its state when created
        // rather than only follow switch clicks.
        ServiceController<GlobalEqService> service = Robolectric.buildService(GlobalEqService.class).create().startCommand(0, 1);
        try {
            DspFragment dsp = openDsp();
            assertTrue(dsp.globalEq.isChecked());
            assertTrue(dsp.globalDspAppList.isVisible());
        } finally {
            service.destroy();
        }
    }

    @Test
    public void globalEqSwitchOffersTheTrialThenStartsTheService() {
        DspFragment dsp = openDsp();
        dsp.globalEq.performClick();
        idle();
        // The first click does not start anything: the switch stays off and the trial popup is
        // shown.
        assertFalse(dsp.globalEq.isChecked());
        Fragment trial = activity.getSupportFragmentManager().findFragmentByTag("showTrialPopup");
        assertNotNull(trial);

        trial.requireView().findViewById(R.id.dialog_continue).performClick();
        idle();
        boolean started = false;
        // Drains every service start recorded by the shadow application, since others may have
        // been started too, and notes whether any was GlobalEqService.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            started |= GlobalEqService.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue(started);
    }

    /** Lets the clock and the app's threads run together until the real time given, or until the condition holds. */
    private static void runUntil(long realTime, BooleanSupplier condition) throws InterruptedException {
        while (System.currentTimeMillis() < realTime && !condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    @Test
    public void resonanceTrialRunsItsThirtySecondsWithHeadphones() throws Exception {
        // Resonance needs headphones; plugging them before the page opens leaves the switch
        // enabled.
        PlaybackHost.plugHeadphones(true);
        try {
            DspFragment dsp = openDsp();
            // a song playing: its audio processors ask the service whether resonance is on
            PlayingFragmentTest.Player player = new PlayingFragmentTest.Player(service);
            // A 60-second steady WAV keeps playback going for the whole trial.
            activity.playUri(PlayingFragmentTest.wav("a.wav", PlayingFragmentTest.steady(60)));
            PlayingFragmentTest.waitFor("playing", () -> player.state() == PlaybackStateCompat.STATE_PLAYING);
            assertTrue(dsp.resonanceSwitch.isEnabled());

            long start = System.currentTimeMillis();
            dsp.resonanceSwitch.performClick();
            idle();
            activity.getSupportFragmentManager().findFragmentByTag("showTrialPopup").requireView()
                    .findViewById(R.id.dialog_continue).performClick();
            // Ten seconds in, the trial has turned resonance on both in the switch and in the
            // service.
            runUntil(start + 10000, () -> false);
            assertTrue(dsp.resonanceSwitch.isChecked());
            assertTrue(service.isResonanceActive());

            // Waits up to 40 seconds for the switch to turn off on its own. At least 30 seconds
            // must have passed: ending at 31 s passes, ending at 25 s fails.
            runUntil(start + 40000, () -> !dsp.resonanceSwitch.isChecked());
            assertTrue(System.currentTimeMillis() - start >= 30000);
            assertFalse(dsp.resonanceSwitch.isChecked());
            assertFalse(service.isResonanceActive());
            assertEquals(app.getString(R.string.trial_end), ShadowToast.getTextOfLatestToast());
        } finally {
            // The headphone state is set through a static call, so finally unplugs them and later
            // tests start without headphones.
            PlaybackHost.plugHeadphones(false);
        }
    }
}

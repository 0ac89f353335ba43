/*
 * Drives the app's "Compose test" screen in Robolectric and checks it through the Compose
 * semantics tree rather than through views. openComposeTest must run first: it scans two generated
 * WAV songs into the library provider, launches MainActivity, waits for the song list and opens
 * the screen from the drawer. It then stores the Compose root that every other helper reads. nodes
 * re-measures that root and lists its semantics nodes, which texts, hasAction and iconButtons then
 * filter; click and touch act on them, and idle lets recomposition and animations advance. Colours
 * and positions are read by reflection from Compose's packed long values.
 */
package com.evrarel.musicplayer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.os.Binder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.platform.ComposeView;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfiguration;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsOwnerKt;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.semantics.SemanticsPropertyKey;
import androidx.compose.ui.text.AnnotatedString;
import androidx.compose.ui.text.TextLayoutResult;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.evrarel.musicplayer.MainActivity;
import com.evrarel.musicplayer.MediaPlaybackService;
import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.util.MediaUtil;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.spline.AppUtils;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/** The drawer's "Compose test" screen: the library's songs, the backdrop, the media/dsp routes, the theme. */
@RunWith(RobolectricTestRunner.class)
public class ComposeTestFragmentTest {
    /**
     * Holds the generated music folder; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The Compose host view inside the fragment's ComposeView; null until openComposeTest has run.
     */
    private RootForTest root;

    /** Starts the app with two songs in the library and opens "Compose test" from the drawer. */
    private void openComposeTest() throws Exception {
        // Clears the static preferences so settings from an earlier test do not carry over.
        AppUtils.prefs = null;
        Application app = RuntimeEnvironment.getApplication();
        File music = folder.newFolder("Music");
        LibraryTestBase.writeWav(music, "1.wav", "First Song", "The Band", "Blue Album", "Jazz", 1);
        LibraryTestBase.writeWav(music, "2.wav", "Second Song", "The Band", "Blue Album", "Jazz", 2);
        LibraryStoreProvider.scan(music);
        // Registers the provider under the "media" authority, so the app's queries reach the songs
        // scanned above.
        Robolectric.setupContentProvider(LibraryStoreProvider.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A bind to MediaPlaybackService is answered with this bare Binder, so the activity gets a
        // connection without the service being created.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class), new Binder());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits up to 15 s of real time for the song list to get a value; idling the looper and
        // sleeping between checks lets background loading finish.
        long end = System.currentTimeMillis() + 15000;
        while (MediaUtil.getPurchaseViewModel(activity).getSongs().getValue() == null && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // performIdentifierAction returns true only if the item exists and its action was handled,
        // as a tap in the drawer would be.
        assertTrue(navigationView.getMenu().performIdentifierAction(R.id.test_compose, 0));
        idle();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        Fragment fragment = host.getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(String.valueOf(fragment), fragment instanceof ComposeTestFragment);
        // The ComposeView's first child is the Compose owner view, which implements RootForTest.
        View view = ((ComposeView) fragment.requireView()).getChildAt(0);
        root = (RootForTest) view;
    }

    private void idle() {
        // Ten 50 ms steps move the main looper's clock 0.5 s on, running the frames and
        // recompositions due in that time.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private List<SemanticsNode> nodes() {
        // Pending changes are laid out first, so the semantics reflect the latest composition.
        root.measureAndLayoutForTest();
        // Uses the merged tree (true), so descendants that merge appear in their parent's node;
        // deactivated nodes are skipped.
        return SemanticsOwnerKt.getAllSemanticsNodes(root.getSemanticsOwner(), true, true);
    }

    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (SemanticsNode node : nodes()) {
            if (node.getConfig().contains(SemanticsProperties.INSTANCE.getText())) {
                // The Text property holds a list, and each AnnotatedString in it is added as a
                // plain string.
                for (AnnotatedString s : node.getConfig().get(SemanticsProperties.INSTANCE.getText())) {
                    texts.add(s.getText());
                }
            }
        }
        return texts;
    }

    private boolean hasAction(SemanticsPropertyKey<?> key) {
        for (SemanticsNode node : nodes()) {
            if (node.getConfig().contains(key)) {
                return true;
            }
        }
        return false;
    }

    /** The icon buttons (clickable nodes without text), top to bottom, left to right. */
    private List<SemanticsNode> iconButtons() {
        List<SemanticsNode> buttons = new ArrayList<>();
        for (SemanticsNode node : nodes()) {
            SemanticsConfiguration config = node.getConfig();
            // A clickable node with no text counts as an icon button, so buttons that carry text
            // are left out.
            if (config.contains(SemanticsActions.INSTANCE.getOnClick()) && !config.contains(SemanticsProperties.INSTANCE.getText())) {
                buttons.add(node);
            }
        }
        // Sorting by bottom edge, then left edge, puts the app bar's button first and the bottom
        // bar's buttons last; buttons with equal bottoms go left to right.
        buttons.sort(Comparator.comparingDouble((SemanticsNode n) -> n.getBoundsInRoot().getBottom())
                .thenComparingDouble(n -> n.getBoundsInRoot().getLeft()));
        return buttons;
    }

    @SuppressWarnings("unchecked")
    private void click(SemanticsNode node) {
        // Runs the node's onClick handler directly, with no touch event, then idles so its effect
        // is composed.
        AccessibilityAction<Function0<Boolean>> action = node.getConfig().get(SemanticsActions.INSTANCE.getOnClick());
        action.getAction().invoke();
        idle();
    }

    /** The ARGB colour the text of the song "First Song" is drawn with. */
    @SuppressWarnings("unchecked")
    private int titleColor() throws Exception {
        // Uses the unmerged tree (false), unlike nodes(), so the title's own text node is
        // searched.
        for (SemanticsNode node : SemanticsOwnerKt.getAllSemanticsNodes(root.getSemanticsOwner(), false, true)) {
            SemanticsConfiguration config = node.getConfig();
            if (config.contains(SemanticsProperties.INSTANCE.getText())
                    && config.get(SemanticsProperties.INSTANCE.getText()).get(0).getText().equals("First Song")) {
                // The GetTextLayoutResult action fills this list with the text's layout, whose
                // input style carries the colour.
                List<TextLayoutResult> results = new ArrayList<>();
                ((AccessibilityAction<Function1<List<TextLayoutResult>, Boolean>>) config
                        .get(SemanticsActions.INSTANCE.getGetTextLayoutResult())).getAction().invoke(results);
                Object style = results.get(0).getLayoutInput().getStyle();
                // Color is a Kotlin value class, so its getter has a mangled name and returns the
                // packed long; an sRGB colour keeps its ARGB in the top 32 bits. For example,
                // black packs to 0xFF000000_00000000, and >>> 32 gives back 0xFF000000.
                long color = (Long) style.getClass().getMethod("getColor-0d7_KjU").invoke(style);
                return (int) (color >>> 32);
            }
        }
        throw new AssertionError("no song title in " + texts());
    }

    @Test
    public void drawerOpensTheSongListWithBackdropAndRoutes() throws Exception {
        openComposeTest();
        List<String> texts = texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("First Song", "Second Song", "The Band")));
        // the songs' duration (3 s) as the library scan stores it
        assertTrue(texts.toString(), texts.contains("00:03"));
        // In the default light theme the title is opaque black.
        assertEquals(0xFF000000, titleColor());

        // the app bar's menu button reveals the back layer, and conceals it again
        assertTrue(hasAction(SemanticsActions.INSTANCE.getCollapse()));
        // By iconButtons' order, index 0 is the app bar's menu, and the last two are the bottom
        // bar's home and dsp buttons.
        List<SemanticsNode> buttons = iconButtons();
        SemanticsNode menu = buttons.get(0);
        SemanticsNode home = buttons.get(buttons.size() - 2);
        SemanticsNode dsp = buttons.get(buttons.size() - 1);
        click(menu);
        // Once the back layer is revealed, the expand action replaces collapse.
        assertTrue(hasAction(SemanticsActions.INSTANCE.getExpand()));
        assertFalse(hasAction(SemanticsActions.INSTANCE.getCollapse()));
        click(menu);
        assertTrue(hasAction(SemanticsActions.INSTANCE.getCollapse()));

        // the bottom bar switches between the "dsp" and "media" routes
        click(dsp);
        // On the "dsp" route the song list is gone, and going home brings it back.
        assertTrue(texts().toString(), texts().contains("dsp"));
        assertFalse(texts().contains("First Song"));
        click(home);
        assertTrue(texts().toString(), texts().contains("First Song"));
        assertFalse(texts().contains("dsp"));
    }

    /** The top of the text's node in the root's pixels, unclipped. */
    private float top(String text) throws Exception {
        for (SemanticsNode node : nodes()) {
            SemanticsConfiguration config = node.getConfig();
            if (config.contains(SemanticsProperties.INSTANCE.getText())
                    && config.get(SemanticsProperties.INSTANCE.getText()).get(0).getText().equals(text)) {
                // The position is an Offset packed into a long, x in the high 32 bits and y in the
                // low 32 bits as float bits; the int cast keeps y.
                long offset = (Long) SemanticsNode.class.getMethod("getPositionInRoot-F1C5BW0").invoke(node);
                return Float.intBitsToFloat((int) offset);
            }
        }
        throw new AssertionError("no " + text + " in " + texts());
    }

    private void touch(int action, float x, float y, long time) {
        // Down time and event time are both set to the given time, with no meta keys.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        ((View) root).dispatchTouchEvent(event);
        // Returns the event to MotionEvent's pool once it has been dispatched.
        event.recycle();
    }

    @Test
    public void floatingButtonPullsTheDrawerUpFromItsPlace() throws Exception {
        openComposeTest();
        // at rest the drawer with the song list is in place, below the app bar
        float rest = top("First Song");
        assertTrue("song list at " + rest, rest >= 0);

        // the floating button (docked, just above the bar's two buttons) drags the drawer up by its height
        List<SemanticsNode> buttons = iconButtons();
        // Third from last by iconButtons' order: the docked button's bottom edge sits just above
        // the bar's two buttons, so it sorts right before them.
        androidx.compose.ui.geometry.Rect fab = buttons.get(buttons.size() - 3).getBoundsInRoot();
        float x = (fab.getLeft() + fab.getRight()) / 2, y = (fab.getTop() + fab.getBottom()) / 2;
        long time = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y, time);
        // Ten moves 16 ms apart raise the finger 60 px each, 600 px in all by 160 ms.
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, x, y - 60 * i, time + 16 * i);
        }
        // Released 600 px above the start at 176 ms, one step after the last move.
        touch(MotionEvent.ACTION_UP, x, y - 600, time + 176);
        idle();
        // The list must end more than 300 px above its resting top, half of the 600 px drag.
        assertTrue("song list at " + top("First Song"), top("First Song") < rest - 300);
    }

    @Test
    @Config(qualifiers = "night")
    public void darkModeDrawsTheSongsLightOnDark() throws Exception {
        openComposeTest();
        // The "night" qualifier selects the dark theme, where the title is opaque white.
        assertEquals(0xFFFFFFFF, titleColor());
    }
}

/*
 * Robolectric tests of the play-queue sheet inside the expanded now-playing card, built on the
 * static helpers of PlayingFragmentTest. Before each test, start() launches the app, writes three
 * 30-second WAV files, queues and plays them, and taps the card open. queue(), list() and row()
 * look the sheet up again on every call, so they see the views as they are after each step. The
 * tests drive the sheet with touches, clicks, menu actions and back presses, then check the rows,
 * the view model's edit state and the service's queue.
 */
package com.evrarel.musicplayer.fragment;

import static com.evrarel.musicplayer.fragment.PlayingFragmentTest.idle;
import static com.evrarel.musicplayer.fragment.PlayingFragmentTest.play;
import static com.evrarel.musicplayer.fragment.PlayingFragmentTest.touch;
import static com.evrarel.musicplayer.fragment.PlayingFragmentTest.waitFor;
import static com.evrarel.musicplayer.fragment.PlayingFragmentTest.wav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrarel.musicplayer.MainActivity;
import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.fragment.dialog.FillWidthDialogFragment;
import com.evrarel.musicplayer.fragment.dialog.PlayQueueDialogFragment;
import com.evrarel.musicplayer.util.MediaUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import app.media.browse.PlayerViewModel;

/** The queue sheet of the now-playing card, from the app's start with three files queued. */
@RunWith(RobolectricTestRunner.class)
public class PlayQueueFragmentTest {
    private MainActivity activity;
    private PlayingFragment playing;
    private PlayingFragmentTest.Player player;
    /**
     * File URIs of the three queued songs in queue order; their string forms are the keys that the
     * service's queue and the view model's selection hold.
     */
    private Uri a, b, c;

    @Before
    public void start() throws IOException {
        activity = PlayingFragmentTest.launch();
        playing = MediaUtil.getPlayerViewModel(activity).playingFragment;
        a = wav("a.wav", PlayingFragmentTest.steady(30));
        b = wav("b.wav", PlayingFragmentTest.steady(30));
        c = wav("c.wav", PlayingFragmentTest.steady(30));
        // Returns only after the service holds all three items and a is playing, so every test
        // starts with a as the current song.
        player = play(activity, a, b, c);
        // the card opens with a tap on its top bar
        View topBar = activity.findViewById(R.id.playing_layout_top_bar);
        touch(topBar, MotionEvent.ACTION_DOWN, 10, 10);
        touch(topBar, MotionEvent.ACTION_UP, 10, 10);
        // Lets the main looper run so the expansion started by the tap settles before any test
        // reads positions.
        idle(400);
    }

    private PlayQueueFragment queue() {
        // The sheet is found by tag among the playing fragment's children; if it is not attached
        // this gives null and list() throws.
        return (PlayQueueFragment) playing.getChildFragmentManager().findFragmentByTag("f90000");
    }

    private RecyclerView list() {
        return queue().playQueueRecyclerView;
    }

    private View row(int position) {
        // The holder lookup gives null for positions that are not laid out, so this works only for
        // rows on screen; the tests use positions 0 to 2.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    /** Drags the sheet up by its first row, as a finger would. */
    private void openSheet() {
        RecyclerView list = list();
        touch(list, MotionEvent.ACTION_DOWN, 50, 20);
        // Two moves carry the finger from y 20 to -400, 420 px upward in all, before the release
        // at the same point.
        touch(list, MotionEvent.ACTION_MOVE, 50, -100);
        touch(list, MotionEvent.ACTION_MOVE, 50, -400);
        touch(list, MotionEvent.ACTION_UP, 50, -400);
        idle(400);
    }

    @Test
    public void rowsShowTheQueueWithThePlayingSongMarked() {
        assertEquals(4, list().getAdapter().getItemCount()); // three songs and the footer
        TextView first = row(0).findViewById(R.id.text_line_1);
        assertEquals("a.wav", first.getText().toString());
        assertEquals(Typeface.BOLD, first.getTypeface().getStyle());
        TextView second = row(1).findViewById(R.id.text_line_1);
        assertEquals("b.wav", second.getText().toString());
        // A null typeface counts as not bold here, so the check holds whether the row has no
        // typeface or a plain one.
        assertFalse(second.getTypeface() != null && second.getTypeface().isBold());
        assertTrue(queue().titleBar.getText().toString().startsWith(activity.getString(R.string.play_queue)));
    }

    @Test
    public void sheetDragsUpAndBackCollapsesIt() {
        float collapsed = playing.pagerWrapper.getY();
        openSheet();
        // After the upward drag the sheet should rest at minY, within 1 px.
        assertEquals(playing.pagerWrapper.minY, playing.pagerWrapper.getY(), 1f);
        assertTrue(playing.pagerWrapper.isQueueVisible());
        // The first back press folds only the sheet, so the card must still be expanded
        // afterwards.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle(400);
        assertEquals(collapsed, playing.pagerWrapper.getY(), 1f);
        // the card stays open
        assertTrue(playing.playingCard.isExpanded());
    }

    @Test
    public void tapOnARowPlaysIt() {
        openSheet();
        row(1).performClick();
        // Polls because the play command reaches the session asynchronously.
        waitFor("played", () -> b.equals(player.current()));
    }

    @Test
    public void longPressEditsTheQueueAndDeleteSendsIt() {
        openSheet();
        PlayerViewModel model = MediaUtil.getPlayerViewModel(activity);
        assertTrue(row(1).performLongClick());
        idle(200);
        assertTrue(model.getEnabled().getValue());
        assertTrue(model.getSelectedKeys().getValue().contains(b.toString()));
        assertEquals(View.VISIBLE, queue().editorBar.getVisibility());

        queue().editorBar.getMenu().performIdentifierAction(R.id.action_delete, 0);
        // Deleting the one selected row sends the edited queue: three songs minus b leaves two,
        // and the selection is cleared.
        waitFor("queue sent", () -> player.service.playQueue.size() == 2);
        assertFalse(player.service.playQueue.containsKey(b.toString()));
        assertTrue(model.getSelectedKeys().getValue().isEmpty());

        // back leaves edit mode and sends the queue as shown
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle(200);
        // A second back press, now in edit mode, hides the editor bar and shows the tabs again.
        assertFalse(model.getEnabled().getValue());
        assertEquals(View.GONE, queue().editorBar.getVisibility());
        assertEquals(View.VISIBLE, queue().tabLayout.getVisibility());
    }

    @Test
    public void savingASelectionToAPlaylistIgnoresAnEarlierPopUpItem() {
        openSheet();
        PlayerViewModel model = MediaUtil.getPlayerViewModel(activity);
        // the row pop-up of c leaves its item in the view model ...
        row(2).findViewById(R.id.library_item_overflow_button).performClick();
        idle(300);
        // The pop-up is shown through the activity's fragment manager under this tag.
        PlayQueueDialogFragment popUp = (PlayQueueDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("addToPlaylist");
        assertNotNull(popUp);
        // ... whose "edit queue" entry enters edit mode with that row selected
        popUp.requireView().findViewById(R.id.popup_edit_queue).performClick();
        idle(300);
        assertTrue(model.getEnabled().getValue());
        assertTrue(model.getSelectedKeys().getValue().contains(c.toString()));

        // In edit mode a tap toggles the row into the selection, which then holds c and a.
        row(0).performClick();
        idle(200);
        queue().editorBar.getMenu().performIdentifierAction(R.id.action_save_selected_to_playlist, 0);
        idle(300);
        // Two items means the saved songs are the selection of a and c.
        assertEquals(2, model.queue.size());
        // the selection is what gets added, not the pop-up's song
        assertNull(model.currentMediaItem);
        // The playlist dialog may be shown through either fragment manager, so either one holding
        // it passes.
        assertTrue(playing.getParentFragmentManager().findFragmentByTag("addToPlaylist") instanceof FillWidthDialogFragment
                || queue().getParentFragmentManager().findFragmentByTag("addToPlaylist") instanceof FillWidthDialogFragment);
    }
}

/*
 * Drives the library screens through row pop-up menus, input dialogs and pickers, then checks the
 * effects in three places: the static playlist and member tables of LibraryStoreProvider, the
 * service's play queue, and the rows the lists show. The helpers create playlists through the view
 * model, open a row's overflow menu, click menu entries in order and answer the input dialog, each
 * calling idle() at the end so the next step sees the settled UI. Most tests go menu, then dialog
 * or picker, then store change, then list refresh. The store is asserted at once, while refreshed
 * list rows are awaited with waitFor.
 */
package com.evrarel.musicplayer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evrarel.musicplayer.R;
import com.evrarel.musicplayer.util.ViewUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Playlists (create, rename, delete, edit, song picker) and the row pop-up menus. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest extends LibraryTestBase {

    /**
     * Returns the audio ids of one playlist in its stored order. It sorts a copy of the shared
     * member list by play_order before filtering, so the provider's own list is not reordered. For
     * example, rows (playlist 5, order 2, audio 1) and (playlist 5, order 0, audio 3) give [3, 1].
     * An unknown playlist id gives an empty list.
     */
    private static List<Object> memberIds(long playlistId) {
        List<Object> ids = new ArrayList<>();
        List<Map<String, Object>> members = new ArrayList<>(LibraryStoreProvider.members);
        members.sort((a, b) -> Integer.compare(((Number) a.get("play_order")).intValue(), ((Number) b.get("play_order")).intValue()));
        for (Map<String, Object> member : members) {
            if (((Number) member.get("playlist_id")).longValue() == playlistId) {
                // The ids are boxed as Long, so they compare equal to List.of(3L, ...) in the
                // assertions.
                ids.add(((Number) member.get("audio_id")).longValue());
            }
        }
        return ids;
    }

    /**
     * The names follow the provider's own iteration order. An empty table gives an empty list,
     * which is what the delete test compares against.
     */
    private static List<Object> playlistNames() {
        List<Object> names = new ArrayList<>();
        for (Map<String, Object> playlist : LibraryStoreProvider.playlists) {
            names.add(playlist.get("name"));
        }
        return names;
    }

    /**
     * Builds the playlist without the UI and returns its id, parsed from the new item's media id,
     * so that media id must be numeric. Songs are appended in argument order, which the edit test
     * relies on when it expects [1, 2, 3] right after creating with 1, 2, 3. The refresh and idle
     * let the playlist tab already list the playlist before the test goes on.
     */
    private long createPlaylist(String name, long... songIds) throws Exception {
        long id = Long.parseLong(viewModel.createPlaylist(activity, name).getMediaId());
        for (long songId : songIds) {
            viewModel.appendSongToPlaylist(activity, id, songId);
        }
        viewModel.refreshPlaylists();
        idle();
        return id;
    }

    /** Opens a row's pop-up menu and returns it. */
    private DialogFragment popUp(RecyclerView list, String row) {
        // Clicks the overflow button of the row matching the given text. The menu is then looked
        // up by the tag itemListOverflowDialog, and the result is null if no menu was shown.
        row(list, row).findViewById(R.id.library_item_overflow_button).performClick();
        idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("itemListOverflowDialog");
    }

    /**
     * The ids are clicked in the given order with an idle after each, and every entry must be
     * visible first. So a submenu such as popup_add_to must come before its child ids in the call.
     */
    private static void click(DialogFragment dialog, int... ids) {
        for (int id : ids) {
            View entry = dialog.requireView().findViewById(id);
            assertEquals(View.VISIBLE, entry.getVisibility());
            entry.performClick();
            idle();
        }
    }

    /** Types into the app's input dialog and confirms it. */
    private static void answer(Fragment input, String text) {
        // The fragment must be a ViewUtil.InputDialogFragment that is already showing. Its text
        // field is reached through dialogView, and only the positive button commits the typed
        // text.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) input).getDialog();
        ((EditText) ((ViewUtil.InputDialogFragment) input).dialogView.findViewById(R.id.create_playlist_dialog_playlist_name)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void createNewPlaylistRowCreatesAPlaylist() throws Exception {
        // the tab lists it also after a detail screen
        visitAlbum("First Light");
        showTab(0);
        PlaylistListFragment tab = find(PlaylistListFragment.class);
        row(tab.recyclerView, "Create new playlist").performClick();
        idle();
        answer(tab.getParentFragmentManager().findFragmentByTag("newPlaylist"), "Road Trip");

        assertEquals(List.of("Road Trip"), playlistNames());
        // The list refresh comes later, so the row is awaited, while the store was checked at
        // once. The joined row text carries the track count, which is "0 tracks" for a new
        // playlist.
        waitFor("playlist listed", () -> titles(tab.recyclerView).contains("Road Trip|0 tracks"));
    }

    @Test
    public void createNewPlaylistWithAnEmptyNameUsesTheDefaultName() throws Exception {
        showTab(0);
        PlaylistListFragment tab = find(PlaylistListFragment.class);
        row(tab.recyclerView, "Create new playlist").performClick();
        idle();
        // Confirming with no text still creates a playlist.
        answer(tab.getParentFragmentManager().findFragmentByTag("newPlaylist"), "");

        // The empty answer falls back to the default name "My playlist" instead of storing a blank
        // one.
        assertEquals(List.of("My playlist"), playlistNames());
    }

    @Test
    public void songPopUpAddsTheSongToAPlaylist() throws Exception {
        long id = createPlaylist("Road Trip");
        DialogFragment menu = popUp(find(SongListFragment.class).recyclerView, "Gamma");
        click(menu, R.id.popup_add_to, R.id.popup_add_to_playlist);
        AddToPlaylistFragment picker = find(AddToPlaylistFragment.class);
        assertNotNull(picker);
        row(picker.recyclerView, "Road Trip").performClick();
        idle();

        // Gamma is audio id 3, so the playlist's only member is 3. After a single pick the picker
        // tagged addToPlaylist has closed itself, and a toast names the playlist.
        assertEquals(List.of(3L), memberIds(id));
        assertEquals("Added to Road Trip", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("addToPlaylist"));
    }

    @Test
    public void albumPopUpPutsItsSongsInTheQueue() throws Exception {
        showTab(1);
        DialogFragment menu = popUp(find(AlbumListFragment.class).recyclerView, "First Light");
        click(menu, R.id.popup_add_to, R.id.popup_add_to_end_of_play_queue);
        // The album First Light holds Alpha and Beta, so adding it at the end makes the queue size
        // 2. Its JSON form is then searched for both titles.
        waitFor("queue sent", () -> service.playQueue.size() == 2);
        String sentQueue = service.playQueue.toJson();
        assertTrue(sentQueue, sentQueue.contains("Alpha") && sentQueue.contains("Beta"));

        menu = popUp(find(AlbumListFragment.class).recyclerView, "Second Wind");
        click(menu, R.id.popup_add_to, R.id.popup_add_to_next);
        // Adding Second Wind as next grows the queue by that album's two songs, from 2 to 4.
        waitFor("queue grown", () -> service.playQueue.size() == 4);

        menu = popUp(find(AlbumListFragment.class).recyclerView, "Second Wind");
        click(menu, R.id.popup_add_to, R.id.popup_add_to_new_play_queue);
        // A new play queue replaces the old one, so the size drops back to 2 and the queue now
        // holds Gamma from Second Wind.
        waitFor("new queue", () -> service.playQueue.size() == 2 && service.playQueue.toJson().contains("Gamma"));
    }

    @Test
    public void songPopUpSharesTheFile() throws Exception {
        DialogFragment menu = popUp(find(SongListFragment.class).recyclerView, "Beta");
        click(menu, R.id.popup_share);
        // Sharing goes through a chooser that wraps ACTION_SEND_MULTIPLE even for one song. The
        // stream list holds the media content uri of Beta, audio id 2.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(List.of(Uri.parse("content://media/external/audio/media/2")),
                send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void songInfoShowsTagsAndAudioFormat() throws Exception {
        DialogFragment menu = popUp(find(SongListFragment.class).recyclerView, "Alpha");
        click(menu, R.id.popup_song_info);
        // The info dialog puts the file's tags in dialog_message and the audio format in
        // dialog_message2. Only substrings are checked, so the wording and order of each text may
        // change without failing the test.
        DialogFragment info = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("showSongInfo");
        String tags = ((TextView) info.requireView().findViewById(R.id.dialog_message)).getText().toString();
        String format = ((TextView) info.requireView().findViewById(R.id.dialog_message2)).getText().toString();
        assertTrue(tags, tags.contains("INAM: Alpha") && tags.contains("IART: Ann"));
        assertTrue(format, format.contains("pcm_s16le") && format.contains("8000hz") && format.contains("16") && format.contains("mono"));
    }

    @Test
    public void spectrumNeedsTheFullVersion() throws Exception {
        DialogFragment menu = popUp(find(SongListFragment.class).recyclerView, "Alpha");
        click(menu, R.id.popup_spectrum);
        // Without the full version, the spectrum entry opens the purchase pop-up instead of any
        // song dialog.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("showPurchasePopup"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("showSongInfo"));
    }

    @Test
    public void playlistPopUpRenamesAndDeletes() throws Exception {
        // The playlist starts with song 1, so after the rename its row reads "1 track" in the
        // singular.
        createPlaylist("Road Trip", 1);
        // the tab follows both also after a detail screen
        visitAlbum("First Light");
        showTab(0);
        DialogFragment menu = popUp(find(PlaylistListFragment.class).recyclerView, "Road Trip");
        click(menu, R.id.popup_manage, R.id.popup_rename);
        answer(activity.getSupportFragmentManager().findFragmentByTag("renamePlaylist"), "Night Drive");
        assertEquals(List.of("Night Drive"), playlistNames());
        waitFor("renamed", () -> titles(find(PlaylistListFragment.class).recyclerView).contains("Night Drive|1 track"));

        menu = popUp(find(PlaylistListFragment.class).recyclerView, "Night Drive");
        click(menu, R.id.popup_manage, R.id.popup_delete);
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("deletePlaylist");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of(), playlistNames());
        assertTrue(LibraryStoreProvider.members.isEmpty());
        // The whole list of row texts is searched as one string, so any row still naming the
        // playlist fails the wait.
        waitFor("no longer listed", () -> !titles(find(PlaylistListFragment.class).recyclerView).toString().contains("Night Drive"));
    }

    @Test
    public void songInAPlaylistCanBeRemovedFromIt() throws Exception {
        // Removing Alpha (id 1) from [1, 3] leaves [3]. The detail header then reads one track
        // with a total time of 00:03, followed by the remaining song numbered 1.
        long id = createPlaylist("Road Trip", 1, 3);
        showTab(0);
        row(find(PlaylistListFragment.class).recyclerView, "Road Trip").performClick();
        waitFor("detail shown", () -> find(DetailFragment.class) != null);
        DialogFragment menu = popUp(find(DetailFragment.class).recyclerView, "Alpha");
        click(menu, R.id.popup_manage, R.id.popup_remove_from_playlist);

        assertEquals(List.of(3L), memberIds(id));
        assertEquals(List.of("Road Trip|1 track|00:03", "1|Gamma|Bob"), titles(find(DetailFragment.class).recyclerView));
        // After going back, the playlist tab must list the playlist with the lowered count.
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitFor("listed with one track", () -> find(PlaylistListFragment.class) != null
                && titles(find(PlaylistListFragment.class).recyclerView).contains("Road Trip|1 track"));
    }

    @Test
    public void editScreenReordersRemovesAndAddsSongs() throws Exception {
        // The playlist holds Alpha 1, Beta 2 and Gamma 3. Adapter position 1 is the first song, so
        // moving position 3 to 1 puts Gamma first.
        long id = createPlaylist("Road Trip", 1, 2, 3);
        showTab(0);
        DialogFragment menu = popUp(find(PlaylistListFragment.class).recyclerView, "Road Trip");
        click(menu, R.id.popup_manage, R.id.popup_edit);
        waitFor("edit screen", () -> find(ListEditFragment.class) != null);
        ListEditFragment edit = find(ListEditFragment.class);
        rows(edit.recyclerView);
        // Gamma is dragged to the top, then Beta is removed.
        new ListEditItemTouchCallback(edit).onMove(edit.recyclerView,
                edit.recyclerView.findViewHolderForAdapterPosition(3), edit.recyclerView.findViewHolderForAdapterPosition(1));
        rows(edit.recyclerView);
        // On the edit screen a row's overflow button removes the row directly, with no menu. Only
        // the edit list changes here, which the store check after the picker confirms.
        row(edit.recyclerView, "Beta").findViewById(R.id.library_item_overflow_button).performClick();
        assertEquals(List.of("Gamma", "Alpha"), titles(edit.adapter.items));

        // "Add song" opens the picker; Delta is ticked and handed back to the edit screen.
        row(edit.recyclerView, "Add songs").performClick();
        waitFor("song picker", () -> find(SongAddFragment.class) != null);
        SongAddFragment picker = find(SongAddFragment.class);
        // Beta was removed only from the edit list, so the picker offers it again. Delta and Beta
        // are ticked, and they come back appended in tick order.
        row(picker.recyclerView, "Delta").performClick();
        row(picker.recyclerView, "Beta").performClick();
        shadowOf(activity).clickMenuItem(R.id.action_save);
        waitFor("back on the edit screen", () -> find(ListEditFragment.class) != null && find(SongAddFragment.class) == null);
        // Saving in the picker only hands the songs back to the edit screen: the store still holds
        // the original [1, 2, 3].
        assertEquals(List.of(1L, 2L, 3L), memberIds(id));

        assertEquals(List.of("Gamma", "Alpha", "Delta", "Beta"), titles(find(ListEditFragment.class).adapter.items));

        // The save on the edit screen writes the whole edited order, Gamma 3, Alpha 1, Delta 4 and
        // Beta 2, and leaves for the playlist tab with the new count.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        idle();
        assertEquals(List.of(3L, 1L, 4L, 2L), memberIds(id));
        waitFor("listed with the new count", () -> find(PlaylistListFragment.class) != null
                && titles(find(PlaylistListFragment.class).recyclerView).contains("Road Trip|4 tracks"));
    }

    @Test
    public void deleteAndNameDialogsRecreatedAfterARotationClose() {
        // Both dialogs are built with a null third argument. The copy made from each receives only
        // the arguments bundle, so it cannot reach anything passed to its constructor.
        DialogFragment[] shown = {new DetailFragment.DeletePlaylistDialogFragment(1, "Road Trip", null),
                new ViewUtil.InputDialogFragment(activity, "Name", "Road Trip", null)};
        for (DialogFragment dialog : shown) {
            // the system makes a new instance from the class name and gives it the arguments back
            DialogFragment copy = (DialogFragment) activity.getSupportFragmentManager().getFragmentFactory()
                    .instantiate(activity.getClassLoader(), dialog.getClass().getName());
            copy.setArguments(dialog.getArguments());
            // The same tag is reused each round, because the copy from the round before has
            // already closed.
            copy.show(activity.getSupportFragmentManager(), "recreated");
            idle();
            // without the playlist, view or callback its caller handed in, it closes
            assertFalse(copy.isAdded());
        }
    }
}

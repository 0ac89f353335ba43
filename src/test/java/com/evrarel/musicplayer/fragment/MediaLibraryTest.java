/*
 * Tests the library page end to end on the base fixture. Alpha and Beta by Ann (First Light, Jazz)
 * and Gamma by Bob (Second Wind, Rock) sit in Music, and Delta by Bob (Second Wind, Rock) sits in
 * Other; each is 3 s long. Each test acts through views, menus and back presses, waits for the
 * view model or fragments to settle, and compares row text read as "|"-joined strings. The tests
 * cover the six tabs, the album grid switch, search on the tabs and on a detail screen, playing
 * from a tap or from Shuffle all, loading from the app's database, and hiding a folder.
 */
package com.evrarel.musicplayer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrarel.musicplayer.fragment.dialog.FillWidthDialogFragment;

import com.evrarel.musicplayer.R;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.spline.AppUtils;

/** The media library page: tabs, lists, detail screen, search and folder visibility. */
@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest extends LibraryTestBase {

    @Test
    public void libraryPageShowsSixTabsWithTheSongs() throws Exception {
        MediaBrowserFragment browser = find(MediaBrowserFragment.class);
        TabLayout tabs = browser.requireView().findViewById(R.id.media_browser_tab);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        assertEquals(List.of("Playlists", "Albums", "Songs", "Artists", "Genres", "Folders"), names);
        // The Songs tab is open from the start. Its list holds a Shuffle all row and one row per
        // song, 5 rows in all.
        RecyclerView songs = find(SongListFragment.class).recyclerView;
        List<String> rows = titles(songs);
        assertEquals("Shuffle all", rows.get(0));
        assertTrue(rows.toString(), rows.get(1).contains("Alpha|Ann"));
        assertEquals(5, rows.size());
    }
    @Test
    public void toolbarSwitchesTheAlbumsToTwoColumns() throws Exception {
        showTab(1);
        AlbumListFragment albums = find(AlbumListFragment.class);
        // Album rows read album|artist, and the grid starts at one column.
        assertEquals(List.of("First Light|Ann", "Second Wind|Bob"), titles(albums.recyclerView));
        assertEquals(1, ((GridLayoutManager) albums.recyclerView.getLayoutManager()).getSpanCount());

        // The toolbar item switches the grid to two columns, stores the choice under
        // album_two_columns and swaps the row layout to library_item_vertical.
        shadowOf(activity).clickMenuItem(R.id.switch_display_grid);
        idle();
        assertEquals(2, ((GridLayoutManager) albums.recyclerView.getLayoutManager()).getSpanCount());
        assertTrue(AppUtils.getBoolean2(activity, "album_two_columns"));
        assertEquals(R.layout.library_item_vertical, albums.itemsAdapter.layoutResId);
    }

    @Test
    public void searchNarrowsTheListsAndBackClearsIt() throws Exception {
        // the lists stay live after a detail screen
        visitAlbum("First Light");
        showTab(2);
        MediaBrowserFragment browser = find(MediaBrowserFragment.class);
        SearchView search = browser.searchView;
        search.setIconified(false);
        // "ann" matches the artist Ann, so only Alpha and Beta stay, and the album list narrows to
        // First Light.
        search.setQuery("ann", false);
        idle();
        assertEquals(List.of("Shuffle all", "1|Alpha|Ann", "2|Beta|Ann"), titles(find(SongListFragment.class).recyclerView));

        assertEquals(List.of("First Light"), titles(viewModel.albums.getValue()));

        // One back press clears the keyword and brings back all four songs, staying on the library
        // page.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals("", viewModel.searchKeyword);
        assertEquals(5, titles(find(SongListFragment.class).recyclerView).size());
        assertTrue(find(MediaBrowserFragment.class) != null);
    }

    @Test
    public void searchCollapsedByTheUpArrowLeavesNoBackStep() throws Exception {
        MediaBrowserFragment browser = find(MediaBrowserFragment.class);
        android.view.MenuItem item = ((androidx.appcompat.widget.Toolbar) browser.requireView().findViewById(R.id.my_toolbar))
                .getMenu().findItem(R.id.search);
        boolean[] reached = {false};
        // The dispatcher calls the most recently added enabled callback. This one therefore runs
        // only if searching left no enabled back step in front of it.
        activity.getOnBackPressedDispatcher().addCallback(new androidx.activity.OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                reached[0] = true;
            }
        });
        // Two rounds of expanding and collapsing, so that a back step left behind by either round
        // would show.
        for (int i = 0; i < 2; i++) {
            item.expandActionView();
            idle();
            item.collapseActionView();
            idle();
        }
        // with the search collapsed, back goes past it
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(reached[0]);
    }

    @Test
    public void tappingASongQueuesAndPlaysIt() throws Exception {
        row(find(SongListFragment.class).recyclerView, "Gamma").performClick();
        // Gamma is the third file registered, so it plays as media id 3.
        waitFor("played", () -> Uri.parse("content://media/external/audio/media/3").equals(player.current()));
        // The queue is keyed by the content URI string, and its JSON holds the song's title.
        assertTrue(service.playQueue.containsKey("content://media/external/audio/media/3"));
        assertTrue(service.playQueue.toJson().contains("Gamma"));

        // the card's queue names the song's artist and album
        View topBar = activity.findViewById(R.id.playing_layout_top_bar);
        // A touch down and up on the now-playing top bar opens the play queue.
        PlayingFragmentTest.touch(topBar, MotionEvent.ACTION_DOWN, 10, 10);
        PlayingFragmentTest.touch(topBar, MotionEvent.ACTION_UP, 10, 10);
        waitFor("queue shown", () -> find(PlayQueueFragment.class) != null
                && titles(find(PlayQueueFragment.class).playQueueRecyclerView).toString().contains("Gamma"));
        View queued = row(find(PlayQueueFragment.class).playQueueRecyclerView, "Gamma");
        assertEquals("Bob • Second Wind", ((TextView) queued.findViewById(R.id.text_line_2)).getText().toString());
    }

    @Test
    public void shuffleAllQueuesEverySongAndPlays() throws Exception {
        row(find(SongListFragment.class).recyclerView, "Shuffle all").performClick();
        // Shuffle all queues all four songs, including Delta from the Other folder, and starts
        // playback.
        waitFor("queued and played", () -> service.playQueue.size() == 4 && player.current() != null
                && player.state() == PlaybackStateCompat.STATE_PLAYING);
        assertTrue(service.playQueue.toJson().contains("Delta"));
    }

    @Test
    public void tappingAnAlbumOpensItsDetailScreen() throws Exception {
        showTab(1);
        row(find(AlbumListFragment.class).recyclerView, "Second Wind").performClick();
        waitFor("detail shown", () -> find(DetailFragment.class) != null);
        DetailFragment detail = find(DetailFragment.class);
        List<String> rows = titles(detail.recyclerView);
        // The header reads artist|track count; below it come the album's songs in track order,
        // Gamma 1 then Delta 2.
        assertTrue(rows.toString(), rows.get(0).startsWith("Bob|2 tracks|"));
        assertEquals(List.of("1|Gamma|Bob", "2|Delta|Bob"), rows.subList(1, 3));

        activity.getOnBackPressedDispatcher().onBackPressed();
        waitFor("back on the tabs", () -> find(DetailFragment.class) == null && find(MediaBrowserFragment.class) != null);
    }

    @Test
    public void appDatabaseListsTheSongsOfEachAlbumArtistAndGenre() throws Exception {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // The settings screen opens from the drawer, and the use_room_db preference switches
        // loading to the app's database.
        drawer.getMenu().performIdentifierAction(R.id.settingsFragment, 0);
        waitFor("settings shown", () -> find(SettingsFragment.class) != null);
        // The current lists are kept for an identity check: new list objects mark that the reload
        // has happened.
        List<?> albums = viewModel.albums.getValue();
        List<?> artists = viewModel.artists.getValue();
        find(SettingsFragment.class).findPreference("use_room_db").performClick();
        waitFor("library reloaded from the app's database",
                () -> viewModel.albums.getValue() != albums && viewModel.artists.getValue() != artists);
        assertTrue(AppUtils.getBoolean2(activity, "use_room_db"));
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitFor("library shown", () -> find(MediaBrowserFragment.class) != null);

        showTab(1);
        assertEquals(List.of("First Light|Ann", "Second Wind|Bob"), titles(find(AlbumListFragment.class).recyclerView));
        row(find(AlbumListFragment.class).recyclerView, "Second Wind").performClick();
        waitFor("album detail", () -> find(DetailFragment.class) != null);
        // The header's 00:06 is the two 3 s songs together.
        assertEquals(List.of("Bob|2 tracks|00:06", "1|Gamma|Bob", "2|Delta|Bob"), titles(find(DetailFragment.class).recyclerView));
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitFor("back on the tabs", () -> find(DetailFragment.class) == null && find(MediaBrowserFragment.class) != null);

        showTab(3);
        row(find(ArtistListFragment.class).recyclerView, "Bob").performClick();
        waitFor("artist detail", () -> find(DetailFragment.class) != null);
        // In this mode the artist and genre detail screens list Delta before Gamma, while the
        // album screen follows track order.
        assertEquals(List.of("2|Delta|Bob", "1|Gamma|Bob"), titles(find(DetailFragment.class).recyclerView).subList(1, 3));
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitFor("back on the tabs", () -> find(DetailFragment.class) == null && find(MediaBrowserFragment.class) != null);

        showTab(4);
        row(find(GenreListFragment.class).recyclerView, "Rock").performClick();
        waitFor("genre detail", () -> find(DetailFragment.class) != null);
        assertEquals(List.of("2|Delta|Bob", "1|Gamma|Bob"), titles(find(DetailFragment.class).recyclerView).subList(1, 3));
    }

    @Test
    public void genreAndFolderTabsGroupTheSongs() throws Exception {
        showTab(4);
        // Genre rows read genre|track count; Jazz and Rock have two songs each.
        assertEquals(List.of("Jazz|2 tracks", "Rock|2 tracks"), titles(find(GenreListFragment.class).recyclerView));
        showTab(5);
        List<String> folders = titles(find(FolderFragment.class).recyclerView);
        assertEquals(2, folders.size());
        // A folder row reads the folder's name, then its parent path.
        assertEquals("Other|" + other.getParent(), text(row(find(FolderFragment.class).recyclerView, "Other")));
        row(find(FolderFragment.class).recyclerView, "Other").performClick();
        waitFor("folder detail", () -> find(DetailFragment.class) != null);
        // The folder detail header shows the full path, 1 track and 00:03, followed by Delta.
        assertEquals(List.of(other.getPath() + "|1 track|00:03", "2|Delta|Bob"), titles(find(DetailFragment.class).recyclerView));
    }

    @Test
    public void hidingAFolderDropsItsSongs() throws Exception {
        new FillWidthDialogFragment(R.layout.choose_folder_visibility, false)
                .show(activity.getSupportFragmentManager(), "chooseFolderVisibility");
        idle();
        ChooseFolderVisibilityFragment chooser = find(ChooseFolderVisibilityFragment.class);
        // Tapping Other marks it hidden. Saving stores its path under hidden_folder and reloads
        // without Delta, leaving three items and one folder.
        row(chooser.recyclerView, "Other").performClick();
        chooser.requireView().findViewById(R.id.save).performClick();
        waitFor("library reloaded", () -> size(viewModel.getPlaylists().getValue()) == 3);
        assertEquals(List.of(other.getPath()), AppUtils.getStringList(activity, "hidden_folder"));
        assertFalse(titles(viewModel.getPlaylists().getValue()).contains("Delta"));
        assertEquals(1, size(viewModel.folderItems.getValue()));
    }

    @Test
    public void detailSearchFiltersItsOwnListAndBackClearsIt() throws Exception {
        showTab(1);
        row(find(AlbumListFragment.class).recyclerView, "First Light").performClick();
        waitFor("detail shown", () -> find(DetailFragment.class) != null);
        DetailFragment detail = find(DetailFragment.class);
        // A detail search sets the shared keyword but filters only this list, so "alp" leaves only
        // Alpha.
        detail.searchView.setIconified(false);
        detail.searchView.setQuery("alp", false);
        idle();
        assertEquals("alp", viewModel.searchKeyword);
        List<String> rows = titles(detail.recyclerView);
        assertEquals(List.of("1|Alpha|Ann"), rows.subList(1, rows.size()));
        // the header still counts the album's songs
        assertTrue(rows.get(0), rows.get(0).startsWith("Ann|2 tracks|"));
        // The first back press clears the search and stays on the detail screen, which again shows
        // its header and both songs.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals("", viewModel.searchKeyword);
        assertTrue(find(DetailFragment.class) != null);
        assertEquals(3, titles(detail.recyclerView).size());
    }
}

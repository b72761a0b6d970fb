/*
 * Robolectric tests that open each of MainActivity's drawer sections and dashboard tabs, then
 * check what their lists and grids show from the test server and what a tap starts. The start
 * helper builds the activity and runs the main looper. The section helper selects a drawer entry
 * and finds the fragment by its title. The cells and rows helpers wait for an adapter before they
 * read laid-out children, and opened and assertPlays read the next activity or service that the
 * ShadowApplication recorded. Preset values such as MainActivity.sessionCounter or store entries
 * are written before start, so the activity created afterwards sees them.
 */
package com.renvinex.thbmmbod;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.renvinex.utils.AppConfig;
import com.renvinex.utils.ConfigStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.latest.HomeFragment;
import app.latest.LatestFragment;
import app.latest.fragments.AllSongsFragment;
import app.ui.models.Song;

import static com.renvinex.thbmmbod.SongListsTest.row;
import static com.renvinex.thbmmbod.SongListsTest.rows;
import static com.renvinex.thbmmbod.SongListsTest.tap;
import static com.renvinex.thbmmbod.SongListsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SectionsTest extends AppTest {

    /**
     * Records every activity and service the app starts; getNextStartedActivity and
     * getNextStartedService each take the oldest one off its queue, so each assertion reads the
     * start that its own tap caused.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    /**
     * Used to seed stored values, favourites and playlist songs before an activity starts, and to
     * read the playlist back after a removal.
     */
    private final ConfigStore store = new ConfigStore(RuntimeEnvironment.getApplication());

    /**
     * Runs main-looper tasks that fall due within the next 100 ms of simulated time, so posted
     * layouts and fragment transactions finish before a view is read.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static MainActivity start() {
        // setup() moves the activity through create, start and resume and makes it visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Opens the drawer entry; its fragment's view. */
    private static View section(MainActivity activity, int item, int title) {
        // Calls the drawer listener directly instead of clicking. The fragment is then found by
        // its title's string, so a section whose fragment has another tag gives null here and
        // fails on getView.
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(item));
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag(text(title)).getView();
    }

    /** The grid's cell texts, once it shows. */
    private static List<String> cells(View screen, int text) throws Exception {
        RecyclerView grid = screen.findViewById(R.id.rv_latest);
        // The adapter is set only once the data has arrived; idle() then lets the grid lay out its
        // children, and only those laid-out children are read.
        idleUntil(() -> grid.getAdapter() != null);
        idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView cell = grid.getChildAt(i).findViewById(text);
            // Children that lack the requested text view are skipped, so the list holds only real
            // cells.
            if (cell != null) {
                texts.add(cell.getText().toString());
            }
        }
        return texts;
    }

    /**
     * position is a laid-out child index, not an adapter position. The started activity's class
     * and its "type" extra are checked here, and the intent is returned so callers can check other
     * extras.
     */
    private Intent opened(View screen, int position, Class<?> target, int type) {
        ((RecyclerView) screen.findViewById(R.id.rv_latest)).getChildAt(position).performClick();
        Intent intent = app.getNextStartedActivity();
        assertEquals(target.getName(), intent.getComponent().getClassName());
        assertEquals(text(type), intent.getStringExtra("type"));
        return intent;
    }

    private void assertPlays(String id) {
        // Playback is expected to go through a service start with ACTION_PLAY, and the tapped song
        // must be the current entry in the global queue.
        assertEquals(PlayerService.ACTION_PLAY, app.getNextStartedService().getAction());
        assertEquals(id, AppConfig.songQueue.get(AppConfig.playingIndex).getId());
    }

    @Test
    public void dashboardShowsBannersRecentSongsAndAllSongs() throws Exception {
        MainActivity.sessionCounter = 1;
        store.setValue("200", "3,1");
        MainActivity activity = start();
        TabLayout tabs = activity.findViewById(R.id.tab_dashboard);
        // Both tab titles are joined into one string, so a single assertion checks their order and
        // their text.
        assertEquals(text(R.string.home) + text(R.string.all_songs), tabs.getTabAt(0).getText() + "" + tabs.getTabAt(1).getText());
        List<Fragment> pages = activity.getSupportFragmentManager().findFragmentByTag(text(R.string.dashboard)).getChildFragmentManager().getFragments();
        assertTrue(pages.get(0) instanceof HomeFragment && pages.get(1) instanceof AllSongsFragment);

        View home = pages.get(0).getView();
        // The banner pager fills in asynchronously, so the test waits until a view with the first
        // page's tag exists.
        idleUntil(() -> home.findViewWithTag("ENCHANTED_VIEWPAGER_POSITION0") != null);
        View banner = home.findViewWithTag("ENCHANTED_VIEWPAGER_POSITION0");
        assertEquals("New this month", text(banner, R.id.tv_home_banner));
        banner.performClick();
        Intent songs = app.getNextStartedActivity();
        assertEquals(SongByCatActivity.class.getName(), songs.getComponent().getClassName());
        // Expected order of the extras: type, id "1", name, then the banner's song count "7".
        assertEquals(text(R.string.banner) + " 1 New this month 7", songs.getStringExtra("type") + " " + songs.getStringExtra("id")
                + " " + songs.getStringExtra("name") + " " + songs.getStringExtra("songs"));

        // The second item in the home's recent list; tapping its image, not the row, starts song
        // "1".
        View recent = row(rows(home, R.id.rv_latest, 2), 1);
        assertEquals("Metta Sutta", text(recent, R.id.tv_recent_song));
        recent.findViewById(R.id.iv_recent).performClick();
        assertPlays("1");

        // This link must switch the whole activity to the Latest section: both the action-bar
        // title and the fragment found under the Latest tag change.
        home.findViewById(R.id.tv_home_latest).performClick();
        idle();
        assertEquals(text(R.string.latest), activity.getSupportActionBar().getTitle());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(text(R.string.latest)) instanceof LatestFragment);
    }

    @Test
    public void allSongsPageAndPlay() throws Exception {
        // The All Songs list must page up to exactly 7 rows, and tapping the last one plays id
        // "7".
        RecyclerView list = rows(section(start(), R.id.nav_allsongs, R.string.all_songs), R.id.rv_latest, 7);
        tap(list, 6);
        assertPlays("7");
    }

    @Test
    public void artistGridsListTheArtistsOfTheirCategoryAndContentType() throws Exception {
        MainActivity.sessionCounter = 1;
        MainActivity activity = start();
        View artists = section(activity, R.id.nav_artist, R.string.artist);
        assertEquals(List.of("Sayadaw U Jotika", "Ashin Nandamala"), cells(artists, R.id.tv_cat));
        View tay = section(activity, R.id.nav_dhammatay, R.string.buddha_dhamma_tay);
        // The same artist grid, opened from the Dhamma Tay entry, lists only the one artist it
        // filters to.
        assertEquals(List.of("Ashin Nandamala"), cells(tay, R.id.tv_cat));
        assertEquals("Ashin Nandamala", opened(tay, 0, SongByCatActivity.class, R.string.artist).getStringExtra("name"));

        View books = section(activity, R.id.nav_dhammabook, R.string.dhamma_book);
        // Called only to wait until the grid is loaded and laid out, so that the click in opened
        // finds a child.
        cells(books, R.id.tv_cat);
        assertEquals("Sayadaw U Jotika", opened(books, 0, BookByArtistActivity.class, R.string.artist).getStringExtra("name"));
        View videos = section(activity, R.id.nav_dhammamp4, R.string.dhamma_mp4);
        cells(videos, R.id.tv_cat);
        assertEquals("Ashin Nandamala", opened(videos, 1, Mp4ByArtist.class, R.string.artist).getStringExtra("name"));
    }

    @Test
    public void albumsAndPlaylistsOpenTheirSongs() throws Exception {
        MainActivity.sessionCounter = 1;
        MainActivity activity = start();
        View albums = section(activity, R.id.nav_albums, R.string.albums);
        assertEquals(List.of("Talks on the Path", "Virtues"), cells(albums, R.id.tv_album_name));
        // A third child follows the two album cells; its progressBar must be hidden.
        assertEquals(View.GONE, ((RecyclerView) albums.findViewById(R.id.rv_latest)).getChildAt(2).findViewById(R.id.progressBar).getVisibility());
        Intent album = opened(albums, 1, SongByCatActivity.class, R.string.albums);
        // Album at child 1 sends id "2" and name "Virtues".
        assertEquals("2 Virtues", album.getStringExtra("id") + " " + album.getStringExtra("name"));

        View playlists = section(activity, R.id.nav_playlist, R.string.playlist);
        assertEquals(List.of("Morning"), cells(playlists, R.id.tv_album_name));
        assertEquals("1", opened(playlists, 0, SongByCatActivity.class, R.string.playlist).getStringExtra("id"));
    }

    @Test
    public void favouritesPlayAndMyPlaylistRemoves() throws Exception {
        MainActivity.sessionCounter = 1;
        // Seeded before start so the favourites and My Playlist sections each find one stored
        // song.
        store.addFavourite(new Song("5", "Patience", server.getFileUrl("talk5.mp3"), "1", server.getFileUrl("cover5.png"), "", ""));
        store.addSongToPlaylist(new Song("2", "Mindfulness of Breathing", "", "1", server.getFileUrl("cover2.png"), "", ""));
        MainActivity activity = start();
        RecyclerView favourites = rows(section(activity, R.id.nav_favourite, R.string.favourite), R.id.rv_latest, 1);
        assertEquals("Patience", text(row(favourites, 0), R.id.tv_songlist_name));
        tap(favourites, 0);
        assertPlays("5");

        View playlist = section(activity, R.id.nav_myplaylist, R.string.myplaylist);
        row(rows(playlist, R.id.rv_latest, 1), 0).findViewById(R.id.iv_songlist_option).performClick();
        // The option button opens a popup whose content view is a ListView of menu entries.
        ListView menu = (ListView) app.getLatestPopupWindow().getContentView();
        assertEquals(text(R.string.remove), menu.getAdapter().getItem(0).toString());
        menu.performItemClick(null, 0, 0);
        assertTrue(store.getPlaylistSongs().isEmpty());
        // Removing the only stored song must leave the store empty and switch the screen to its
        // empty message.
        assertEquals(text(R.string.err_no_songs_found), text(playlist, R.id.tv_empty_msg));
    }

    @Test
    public void sectionsShowTheirEmptyAndErrorStates() throws Exception {
        MainActivity activity = start();
        // Nothing is stored in this test, so the favourites list opens straight into its empty
        // message.
        assertEquals(text(R.string.err_no_songs_found), text(section(activity, R.id.nav_favourite, R.string.favourite), R.id.tv_empty_msg));

        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so that it can be restored after setting null, which makes
        // the app see no connection.
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        View artists = section(activity, R.id.nav_artist, R.string.artist);
        assertEquals(text(R.string.err_internet_not_conn), text(artists, R.id.tv_empty_msg));
        shadowOf(manager).setActiveNetworkInfo(network);
        // Retry with the network back must load the two artists.
        artists.findViewById(R.id.btn_empty_try).performClick();
        assertEquals(2, cells(artists, R.id.tv_cat).size());

        server.stop();
        View albums = section(activity, R.id.nav_albums, R.string.albums);
        // With the server stopped the request fails, and the message view only appears after that
        // failure, so the test waits for it.
        idleUntil(() -> albums.findViewById(R.id.tv_empty_msg) != null);
        assertEquals(text(R.string.err_server), text(albums, R.id.tv_empty_msg));
    }
}

/*
 * Robolectric tests for the song, book and video lists (LatestFragment, SongByCatActivity,
 * BookByArtistActivity, Mp4ByArtist, and SongListAdapter used on its own). They check paging,
 * empty and error states, row contents, and what row taps and popup entries start. The static
 * helpers are package-visible and SectionsTest reuses them: row scrolls and returns a bound row,
 * rows waits for a list to reach an exact item count, and popup, titles and choose open a row's
 * option menu and click an entry by its title. Global state such as AppConfig flags, the queue and
 * PlayerService.exoPlayer is set inside the tests that need it.
 */
package com.renvinex.thbmmbod;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.renvinex.utils.AppConfig;
import com.renvinex.utils.ConfigStore;
import com.renvinex.utils.GlobalBus;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.latest.LatestFragment;
import app.ui.adapters.SongListAdapter;
import app.ui.listeners.SongClickListener;
import app.ui.models.Song;
import app.ui.models.SongEvent;
import app.ui.models.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SongListsTest extends AppTest {

    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    /**
     * Counts SongEvent posts received while this test object is registered on GlobalBus.
     */
    private int queueEvents;

    @Subscribe
    public void onSongEvent(SongEvent event) {
        queueEvents++;
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String text(View view, int id) {
        // The view must exist and be a TextView; otherwise this throws instead of returning text.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void tap(RecyclerView list, int position) {
        // Clicks the ll_songlist container, which carries the row's tap handling, not the row's
        // root view.
        row(list, position).findViewById(R.id.ll_songlist).performClick();
    }

    /** The row at position, scrolled into view (runs the looper's frames). */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Scrolling only posts a layout pass; running the looper binds the holder.
        // findViewHolderForAdapterPosition returns null for a row that is still not laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits for the list's pages; scrolling to its end asks for the next, an empty page ends it. */
    static RecyclerView rows(View screen, int list, int count) throws Exception {
        RecyclerView rows = screen.findViewById(list);
        // Waits for at least count items, then scrolls to the last one, which makes the list ask
        // for its next page. The exact-count assertion then requires that next page to add
        // nothing. Example: rows(paged, rv_latest, 12) with 10-item pages waits for 12, scrolls to
        // index 11, and passes only if the third page was empty.
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= count);
        row(rows, count - 1);
        assertEquals(count, rows.getAdapter().getItemCount());
        return rows;
    }

    private String started() {
        // The class name of the next started activity; if nothing was started the intent is null
        // and this throws.
        return app.getNextStartedActivity().getComponent().getClassName();
    }

    static void search(Toolbar toolbar, String query) {
        MenuItem item = toolbar.getMenu().findItem(R.id.menu_search);
        // The search item must be expanded before its SearchView exists. setQuery with false does
        // not submit, so the list must filter on text change alone.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, false);
    }

    private LatestFragment latest(String ids) {
        // The ids go into the store under "200" before MainActivity is built, and a fresh
        // LatestFragment is then shown under the Latest tag. idle() runs only tasks that are
        // already due.
        new ConfigStore(RuntimeEnvironment.getApplication()).setValue("200", ids);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LatestFragment fragment = new LatestFragment();
        activity.showFragment(fragment, text(R.string.latest), activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /** The screen's views, opened with the extras its callers send. */
    static View open(Class<? extends Activity> screen, int type, String id) {
        // The "name" extra is "List" plus the id; that is why the banner screen's toolbar reads
        // "List1".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("type", text(type)).putExtra("id", id).putExtra("name", "List" + id);
        return Robolectric.buildActivity(screen, intent).setup().get().getWindow().getDecorView();
    }

    /** Opens the row's popup menu: its list of entries. */
    static ListView popup(RecyclerView list, int position) {
        row(list, position).findViewById(R.id.iv_songlist_option).performClick();
        // The most recent popup window is used, so each call reads the menu that the click just
        // opened.
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static List<String> titles(ListView menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Each adapter item is cast to MenuItem, and its title is what choose matches against.
            titles.add(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString());
        }
        return titles;
    }

    static void choose(RecyclerView list, int position, int title) {
        ListView menu = popup(list, position);
        // Entries are clicked by position in the shown menu, so hidden entries do not shift which
        // title gets chosen.
        menu.performItemClick(null, titles(menu).indexOf(text(title)), 0);
    }

    @Test
    public void latestPagesTheStoredIdsAndActsByType() throws Exception {
        MainActivity.sessionCounter = 1;
        // Position maps to id in this order: index 0 is id 12 (a note), index 2 is id 2 (plays),
        // index 8 is id 8 (a video), and index 9 is id 10 (a book).
        LatestFragment fragment = latest("12,1,2,3,4,5,6,7,8,10");
        RecyclerView list = rows(fragment.getView(), R.id.rv_latest, 10);

        // A note row hides the mp3 controls, and its notes_view opens NotesDetails with the note's
        // text.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.mp3_layout).getVisibility());
        row(list, 0).findViewById(R.id.notes_view).performClick();
        Intent notes = app.getNextStartedActivity();
        assertEquals(NotesDetails.class.getName(), notes.getComponent().getClassName());
        assertTrue(notes.getStringExtra("description").contains("Sila is"));

        tap(list, 2);
        assertEquals(PlayerService.ACTION_PLAY, app.getNextStartedService().getAction());
        assertEquals("2", AppConfig.songQueue.get(AppConfig.playingIndex).getId());

        tap(list, 8);
        assertEquals(PlayYoutubeActivity.class.getName(), started());
        tap(list, 9);
        Intent pdf = app.getNextStartedActivity();
        assertEquals(ViewPDFActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals(server.getFileUrl("book10.pdf"), pdf.getStringExtra("url"));

        search(fragment.getActivity().findViewById(R.id.toolbar_main), "metta");
        // Searching "metta" filters the list down to one row; that row reuses the holder that
        // showed the note at index 0.
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Metta Sutta", text(row(list, 0), R.id.tv_songlist_name));
        // The row that showed the note shows the song's controls again.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.mp3_layout).getVisibility());
    }

    @Test
    public void latestShowsItsEmptyAndErrorStates() throws Exception {
        View screen = latest("").getView();
        assertEquals(text(R.string.err_no_songs_found), text(screen, R.id.tv_empty_msg));
        // With no stored ids there is no adapter at all, only the empty message.
        assertNull(((RecyclerView) screen.findViewById(R.id.rv_latest)).getAdapter());

        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        View offline = latest("1,2").getView();
        assertEquals(text(R.string.err_internet_not_conn), text(offline, R.id.tv_empty_msg));
        // While offline, the empty screen also offers Downloads and the offline music library.
        offline.findViewById(R.id.btn_empty_downloads).performClick();
        assertEquals(DownloadActivity.class.getName(), started());
        offline.findViewById(R.id.btn_empty_music_lib).performClick();
        assertEquals(OfflineMusicActivity.class.getName(), started());
        shadowOf(manager).setActiveNetworkInfo(network);
        offline.findViewById(R.id.btn_empty_try).performClick();
        // Once the network is restored, Retry must load both stored ids.
        rows(offline, R.id.rv_latest, 2);

        // A page asked for offline is asked for again by a scroll once the network is back.
        View paged = latest("1,2,3,4,5,6,7,8,9,10,11,12").getView();
        RecyclerView list = paged.findViewById(R.id.rv_latest);
        // The first page holds 10 of the 12 ids; the scroll to index 9 while offline asks for page
        // two and gets nothing.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        shadowOf(manager).setActiveNetworkInfo(null);
        row(list, 9);
        shadowOf(manager).setActiveNetworkInfo(network);
        // Scrolling back to the top and then down to the end again, now online, must load the
        // remaining 2.
        row(list, 0);
        row(list, 9);
        rows(paged, R.id.rv_latest, 12);

        server.stop();
        View failed = latest("1,2").getView();
        idleUntil(() -> failed.findViewById(R.id.tv_empty_msg) != null);
        assertEquals(text(R.string.err_server), text(failed, R.id.tv_empty_msg));

        server.start();
        // The restarted server's URL is written back into AppConfig.serverUrl so that requests
        // reach it.
        AppConfig.serverUrl = server.getUrl();
        // With this session the server's reply must lead to the unauthorised-access dialog that is
        // checked below.
        AppConfig.session = new User("revoked-device", "", "", "", "");
        ShadowDialog.reset(); // the update check's dialog of the server-less start
        latest("1,2");
        // The dialog appears only after the request completes, so the test waits for it.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(text(R.string.error_unauth_access), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.alertTitle));
    }

    @Test
    public void bookListOpensThePdfAndShowsNoBooks() throws Exception {
        // The server's playlist holds two songs and a book; this screen asks for books.
        RecyclerView list = rows(open(BookByArtistActivity.class, R.string.playlist, "1"), R.id.rv_song_by_cat, 1);
        // The one book in the playlist opens ViewPDFActivity with id "10".
        tap(list, 0);
        Intent pdf = app.getNextStartedActivity();
        assertEquals(ViewPDFActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("10", pdf.getStringExtra("id"));

        Intent push = new Intent(RuntimeEnvironment.getApplication(), BookByArtistActivity.class)
                .putExtra("type", text(R.string.albums)).putExtra("id", "1").putExtra("name", "Talks").putExtra("isPush", true);
        BookByArtistActivity none = Robolectric.buildActivity(BookByArtistActivity.class, push).setup().get();
        idleUntil(() -> none.findViewById(R.id.tv_empty_msg) != null);
        assertEquals(text(R.string.error_no_book), text(none.getWindow().getDecorView(), R.id.tv_empty_msg));
        // Back on a pushed screen must start MainActivity and finish this activity.
        none.onBackPressed();
        assertEquals(MainActivity.class.getName(), started());
        assertTrue(none.isFinishing());
    }

    @Test
    public void videoListOpensTheVideoAndItsPopupKeepsYoutubeAndShare() throws Exception {
        RecyclerView list = rows(open(Mp4ByArtist.class, R.string.categories, "2"), R.id.rv_song_by_cat, 2);
        tap(list, 1);
        Intent video = app.getNextStartedActivity();
        assertEquals(PlayYoutubeActivity.class.getName(), video.getComponent().getClassName());
        // The second row's video opens PlayYoutubeActivity with its url extra.
        assertEquals("qaSession01", video.getStringExtra("url"));
        // The video popup offers only Play on YouTube and Share.
        assertEquals(List.of(text(R.string.play_on_youtube), text(R.string.share)), titles(popup(list, 0)));

        // An artist with talks and books as well lists only the video.
        Intent artist = new Intent(RuntimeEnvironment.getApplication(), Mp4ByArtist.class).putExtra("type", text(R.string.artist)).putExtra("name", "Sayadaw U Jotika");
        // Opened by name only, without an id; exactly one row must appear.
        rows(Robolectric.buildActivity(Mp4ByArtist.class, artist).setup().get().getWindow().getDecorView(), R.id.rv_song_by_cat, 1);
    }

    @Test
    public void bannerSongsPageSearchAndPlay() throws Exception {
        MainActivity.sessionCounter = 1;
        View songs = open(SongByCatActivity.class, R.string.banner, "1");
        // The toolbar title comes from the "name" extra that open set.
        assertEquals("List1", ((Toolbar) songs.findViewById(R.id.toolbar_main)).getTitle());
        RecyclerView list = rows(songs, R.id.rv_song_by_cat, 7);

        // Serves a playable file under talk6.mp3, the seventh row's song; the flag below marks the
        // app as online.
        server.putFile("talk6.mp3", PlayerTest.wav(600000));
        AppConfig.isOnline = true;
        tap(list, 6);
        Intent play = app.getNextStartedService();
        assertEquals(PlayerService.ACTION_PLAY, play.getAction());
        assertEquals("6", AppConfig.songQueue.get(AppConfig.playingIndex).getId());
        // The tapped row shows the equalizer once the player plays.
        ServiceController<PlayerService> player = Robolectric.buildService(PlayerService.class, play).create();
        try {
            // Delivers the play intent with flags 0 and start id 1, which starts playback.
            player.withIntent(play).startCommand(0, 1);
            // The song would end within seconds here.
            PlayerService.exoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
            PlayerTest.waitFor(PlayerService::isPlaying);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Once playing, the holder at adapter position 6 must show its equalizer.
            assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.equalizer_view).getVisibility());
        } finally {
            // The service is destroyed even if an assertion fails, so its player does not outlive
            // the test.
            player.destroy();
        }

        search(songs.findViewById(R.id.toolbar_main), "truths");
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        // Searching "truths" narrows the list to a single song.
        assertEquals("The Four Noble Truths", text(row(list, 0), R.id.tv_songlist_name));
    }

    @Test
    public void rowsShowCountsRatingAndThePlayingSong() throws Exception {
        // The playing song is the queue's 5th, and this list's first.
        for (int i = 0; i < 4; i++) {
            AppConfig.songQueue.add(new Song("q" + i, "", "", "1", "", "", ""));
        }
        AppConfig.songQueue.add(new Song("1", "Metta Sutta", "", "1", "", "", ""));
        // Index 4 is the fifth entry, Metta Sutta (id "1"), which is also the list's first row.
        AppConfig.playingIndex = 4;
        PlayerService.exoPlayer = (ExoPlayer) Proxy.newProxyInstance(ExoPlayer.class.getClassLoader(),
                new Class<?>[]{ExoPlayer.class}, (proxy, method, args) -> method.getName().equals("isPlaying") ? true : null);
        try {
            RecyclerView list = rows(open(SongByCatActivity.class, R.string.categories, "1"), R.id.rv_song_by_cat, 7);
            View first = row(list, 0);
            // Expected formatting: views "1.2K", downloads "56", average rating "4.5". A later row
            // shows "2.5M" views.
            assertEquals("1.2K 56 4.5", text(first, R.id.tv_songlist_views) + " " + text(first, R.id.tv_songlist_downloads)
                    + " " + text(first, R.id.tv_songlist_avg_rate));
            assertEquals(View.VISIBLE, first.findViewById(R.id.equalizer_view).getVisibility());
            View third = row(list, 2);
            assertEquals("2.5M", text(third, R.id.tv_songlist_views));
            assertEquals(View.GONE, third.findViewById(R.id.equalizer_view).getVisibility());
        } finally {
            // Cleared in finally so the proxy does not leak into other tests.
            PlayerService.exoPlayer = null;
        }
    }

    @Test
    public void popupQueuesStoresSharesAndSearchesYoutube() throws Exception {
        // The server's playlist holds two songs and a book; this screen asks for songs.
        RecyclerView list = rows(open(SongByCatActivity.class, R.string.playlist, "1"), R.id.rv_song_by_cat, 2);
        // Registered only around "add to queue", so exactly one SongEvent is counted.
        GlobalBus.getBus().register(this);
        choose(list, 0, R.string.add_to_queue);
        GlobalBus.getBus().unregister(this);
        // The chosen song (id "2") heads the queue, one event was posted, and a toast confirms it.
        assertEquals("2", AppConfig.songQueue.get(0).getId());
        assertEquals(1, queueEvents);
        assertEquals(text(R.string.add_to_queue), ShadowToast.getTextOfLatestToast());

        choose(list, 0, R.string.add_to_playlist);
        assertEquals("2", new ConfigStore(RuntimeEnvironment.getApplication()).getPlaylistSongs().get(0).getId());

        choose(list, 0, R.string.share);
        // Share goes through a chooser; the real share intent is inside EXTRA_INTENT, and its text
        // ends with the song's file URL.
        Intent share = app.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(server.getFileUrl("talk2.mp3")));

        choose(list, 0, R.string.play_on_youtube);
        Intent youtube = app.getNextStartedActivity();
        // With YouTube available, the intent targets the YouTube package and searches for the
        // song's title.
        assertEquals("com.google.android.youtube", youtube.getPackage());
        assertEquals("Mindfulness of Breathing", youtube.getStringExtra("query"));
        // From here on, starting an activity that nothing resolves fails, so the second try must
        // show the not-installed toast instead.
        app.checkActivities(true);
        choose(list, 0, R.string.play_on_youtube);
        assertEquals(text(R.string.youtube_not_installed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void popupHidesWhatSettingsSwitchOffAndPlaylistRowsAreRemoved() throws Exception {
        AppConfig.queueEnabled = false;
        AppConfig.downloadEnabled = false;
        // With queue, download and YouTube switched off, the song popup keeps only Add to playlist
        // and Share.
        AppConfig.youtubeEnabled = false;
        RecyclerView songs = rows(open(SongByCatActivity.class, R.string.categories, "1"), R.id.rv_song_by_cat, 7);
        assertEquals(List.of(text(R.string.add_to_playlist), text(R.string.share)), titles(popup(songs, 0)));

        ConfigStore store = new ConfigStore(RuntimeEnvironment.getApplication());
        store.addSongToPlaylist(new Song("1", "Metta Sutta", "", "1", server.getFileUrl("cover1.png"), "", ""));
        // A one-element array, so the anonymous listener can record that onClick ran.
        boolean[] empty = {false};
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter is built directly in "playlist" mode over the stored songs, without any
        // activity screen around it.
        list.setAdapter(new SongListAdapter(activity, store.getPlaylistSongs(), new SongClickListener() {
            public void onItemClick(int position) {
            }

            public void onClick() {
                empty[0] = true;
            }
        }, "playlist"));
        activity.setContentView(list);
        // Remove must empty both the adapter and the store, and must call the listener's onClick
        // once the list has no rows left.
        choose(list, 0, R.string.remove);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(store.getPlaylistSongs().isEmpty());
        assertTrue(empty[0]);
    }
}

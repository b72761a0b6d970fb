/*
 * Tests downloads and the offline library through real activities. Songs and books are fetched
 * from the test server into the app's external "temp" folder and recorded in ConfigStore, then
 * listed by DownloadActivity and the drawer's Downloads section; the PDF viewer's page controls
 * are checked on the stored book. OfflineMusicActivity's tabs read an in-memory provider
 * registered for the media authority. Screens are opened and read through SongListsTest's helpers,
 * and each test relies on AppTest's reset of AppConfig and a fresh server.
 */
package com.renvinex.thbmmbod;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renvinex.utils.AppConfig;
import com.renvinex.utils.ConfigStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ui.models.Song;

import static com.renvinex.thbmmbod.SongListsTest.open;
import static com.renvinex.thbmmbod.SongListsTest.row;
import static com.renvinex.thbmmbod.SongListsTest.rows;
import static com.renvinex.thbmmbod.SongListsTest.tap;
import static com.renvinex.thbmmbod.SongListsTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadsAndLibraryTest extends AppTest {

    /**
     * Content of every audio file here; tests compare the written files against it byte for byte.
     */
    private static final byte[] AUDIO = {'I', 'D', '3', 4, 0, 1, 2, 3};
    private static final String MEDIA = Manifest.permission.READ_MEDIA_AUDIO;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void namesAndMedia() {
        // Runs after AppTest's @Before, which set the counter to 0.
        MainActivity.sessionCounter = 1;
        // Granted for every test; the library test denies it again to reach its refusal path.
        shadowOf(app).grantPermissions(MEDIA);
    }

    private File temp(String name) {
        // temp("") is the folder itself, which the downloads test creates with mkdirs.
        return new File(app.getExternalFilesDir(""), "temp/" + name);
    }

    /** The titles of the screen's song rows, once count have loaded. */
    private static List<String> names(View screen, int count) throws Exception {
        RecyclerView list = rows(screen, R.id.rv_song_by_cat, count);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            names.add(text(row(list, i), R.id.tv_songlist_name));
        }
        return names;
    }

    private static View cloud(View screen, int position) throws Exception {
        // Assumes category "1" shows seven rows; the icon id is spelled as the layout declares it.
        return row(rows(screen, R.id.rv_song_by_cat, 7), position).findViewById(R.id.ic_cloud_downlaod_icon);
    }

    @Test
    public void songAndBookDownloadWhileEnabledAndTheBookOpensDecrypted() throws Exception {
        // Four page objects, so the viewer is expected to count 4 pages ("1/4" below).
        byte[] book = ("%PDF-1.4\n" + "<< /Type /Page >>\n".repeat(4) + "%%EOF\n").getBytes();
        server.putFile("talk1.mp3", AUDIO);
        server.putFile("book10.pdf", book);
        View songs = open(SongByCatActivity.class, R.string.categories, "1");
        // With downloads disabled the click must show no toast at all; the enabled click that
        // follows shows "Downloading…".
        AppConfig.downloadEnabled = false;
        cloud(songs, 0).performClick();
        assertNull(ShadowToast.getLatestToast());
        AppConfig.downloadEnabled = true;
        cloud(songs, 0).performClick();
        assertEquals("Downloading…", ShadowToast.getTextOfLatestToast());
        cloud(songs, 1).performClick(); // talk2.mp3 is not served: no file, no record
        // Toasts replace one another, so this waits for the failure of talk2 before the book
        // download starts.
        idleUntil(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        SongListsTest.choose(rows(open(BookByArtistActivity.class, R.string.playlist, "1"), R.id.rv_song_by_cat, 1), 0, R.string.download);
        idleUntil(() -> "Downloaded".equals(ShadowToast.getTextOfLatestToast()));
        List<Song> stored = new ConfigStore(app).getDownloadedSongs();
        // Compared as one string so a mismatch shows all three values: song then book, and only
        // two records, so the failed talk2 left none.
        assertEquals(temp("talk1.mp3") + " " + temp("book10.pdf") + " 2", stored.get(0).getFilePath() + " " + stored.get(1).getFilePath() + " " + stored.size());
        assertFalse(temp("talk2.mp3").exists());
        // The audio file is stored exactly as served.
        assertArrayEquals(AUDIO, Files.readAllBytes(temp("talk1.mp3").toPath()));
        byte[] encrypted = Files.readAllBytes(temp("book10.pdf").toPath());
        // Same length but different bytes: the book is stored encrypted, while the viewer below
        // still reads its pages.
        assertTrue(encrypted.length == book.length && !Arrays.equals(book, encrypted));

        Intent intent = new Intent().putExtra("url", stored.get(1).getFilePath()).putExtra("name", "Purification");
        ViewDownloadedPDF viewer = Robolectric.buildActivity(ViewDownloadedPDF.class, intent).setup().get();
        TextView chip = viewer.findViewById(R.id.pageNumber);
        String shown = chip.getText().toString();
        // Next, last, back, first, back trace 1→2, 2→4, 4→3, 3→1, and back on page 1 stays at 1,
        // giving the expected string.
        for (int id : new int[]{R.id.nextPage, R.id.last, R.id.backPage, R.id.firstPage, R.id.backPage}) {
            viewer.findViewById(id).performClick();
            shown += " " + chip.getText();
        }
        assertEquals("1/4 2/4 4/4 3/4 1/4 1/4", shown);
        chip.performClick();
        RecyclerView pages = ShadowDialog.getLatestDialog().findViewById(R.id.pageNumberList);
        // Nothing measures the dialog's list here, so it is laid out by hand to create its
        // children; child 2 is page 3.
        pages.layout(0, 0, 500, 2000);
        pages.getChildAt(2).performClick();
        assertEquals("3/4", chip.getText().toString());
    }

    @Test
    public void downloadsListTheFilesWithARecordOnTheirScreenAndInTheDrawer() throws Exception {
        temp("").mkdirs();
        String[] files = {"talk.mp3", "book.pdf", "gone.mp3"};
        for (int i = 0; i < 3; i++) {
            // Record 1 has type "3", the others "1"; only talk.mp3 and book.pdf get files,
            // gone.mp3 has none, and stray.mp3 is a file with no record, so exactly Title0 and
            // Title1 should be listed.
            new ConfigStore(app).addDownload(new Song("" + i, "Title" + i, "http://127.0.0.1/files/" + files[i], i == 1 ? "3" : "1", "http://127.0.0.1/c.png", "", ""));
            Files.write(temp(i < 2 ? files[i] : "stray.mp3").toPath(), AUDIO);
        }
        View screen = Robolectric.buildActivity(DownloadActivity.class).setup().get().getWindow().getDecorView();
        List<String> names = names(screen, 2);
        // containsAll because the order of the two rows is not asserted.
        assertTrue(names.containsAll(List.of("Title0", "Title1")));
        RecyclerView list = screen.findViewById(R.id.rv_song_by_cat);
        // Downloaded rows hide the download icon.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.ic_cloud_downlaod_icon).getVisibility());
        // The book's index is looked up by name, and 1 - book is the other row, so the taps hold
        // whatever the order.
        int book = names.indexOf("Title1");
        tap(list, book);
        Intent viewer = shadowOf(app).getNextStartedActivity();
        // The viewer receives the local path under temp, not the record's remote URL.
        assertEquals(ViewDownloadedPDF.class.getName() + temp("book.pdf"), viewer.getComponent().getClassName() + viewer.getStringExtra("url"));
        tap(list, 1 - book);
        assertEquals(PlayerService.ACTION_PLAY, shadowOf(app).getNextStartedService().getAction());
        // Tapping the song queues both listed rows (size 2), sets Title0 playing and keeps the app
        // offline.
        assertEquals("Title0 2 false", AppConfig.songQueue.get(AppConfig.playingIndex).getTitle() + " " + AppConfig.songQueue.size() + " " + AppConfig.isOnline);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The same list reached through the drawer instead of its own screen.
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_downloads));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, names(main.getWindow().getDecorView(), 2).size());
        // Lower-case "title1" is expected to match Title1 and filter the drawer's list to one row.
        SongListsTest.search(main.mainToolbar, "title1");
        RecyclerView drawer = main.findViewById(R.id.rv_song_by_cat);
        idleUntil(() -> drawer.getAdapter().getItemCount() == 1);

        // Reopened without the book, the list is the queue again.
        temp("book.pdf").delete();
        tap(rows(Robolectric.buildActivity(DownloadActivity.class).setup().get().getWindow().getDecorView(), R.id.rv_song_by_cat, 1), 0);
        // With the book's file gone only Title0 is listed, so the queue holds one song.
        assertEquals("Title0 1", AppConfig.songQueue.get(AppConfig.playingIndex).getTitle() + " " + AppConfig.songQueue.size());

        temp("talk.mp3").delete();
        DownloadActivity none = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        // The empty-state button appears once no listed file remains, after loading, hence the
        // wait.
        idleUntil(() -> none.findViewById(R.id.btn_empty_music_lib) != null);
        none.findViewById(R.id.btn_empty_music_lib).performClick();
        assertEquals(OfflineMusicActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The device's media store: MediaStore.Audio's table, for the authority "media". */
    public static class Media extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) makes an in-memory database, one per provider instance; the
         * test inserts its rows through this field.
         */
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            // Columns besides _id are untyped; the test fills them in this order.
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title, artist, album, album_id, date_added, is_music)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The URI is ignored, so every path under the authority reads this one table.
            return db.query("audio", columns, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Read-only: insert, delete and update change nothing.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The music library with its tab at position selected; that tab's view. */
    private static View tab(OfflineMusicActivity library, int position) {
        ((TabLayout) library.findViewById(R.id.tabs)).getTabAt(position).select();
        // Idling lets the pager create the selected fragment; "android:switcher:<pager
        // id>:<position>" is the tag FragmentPagerAdapter gives its fragments.
        shadowOf(Looper.getMainLooper()).idle();
        return library.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + position).getView();
    }

    private static String groups(ExpandableListAdapter groups) {
        // Flattens the adapter as each group followed by its children, joined by their toString
        // values, such as {name=Kindness}.
        String text = "";
        for (int g = 0; g < groups.getGroupCount(); g++) {
            text += groups.getGroup(g);
            for (int c = 0; c < groups.getChildrenCount(g); c++) {
                text += groups.getChild(g, c);
            }
        }
        return text;
    }

    @Test
    public void libraryTabsShowTheDevicesMusicAndPlayIt() throws Exception {
        // With the permission refused, the result shows the error toast and the pager gets no
        // adapter.
        shadowOf(app).denyPermissions(MEDIA);
        OfflineMusicActivity library = Robolectric.buildActivity(OfflineMusicActivity.class).setup().get();
        library.onRequestPermissionsResult(1, new String[]{MEDIA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(text(R.string.err_cannot_use_features), ShadowToast.getTextOfLatestToast());
        assertNull(((ViewPager) library.findViewById(R.id.container)).getAdapter());
        shadowOf(app).grantPermissions(MEDIA);

        // Four rows, of which row 3 has is_music 0 and is expected in no tab; by date_added (30,
        // 20, 10) the newest-first tab lists Anatta, Karaniya, Metta.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY).db.execSQL("INSERT INTO audio VALUES (1, 'Metta', 'Ajahn Chah', 'Kindness', 1, 10, 1),"
                + " (2, 'Anatta', 'Ajahn Brahm', 'Self', 2, 30, 1), (3, 'Ringtone', 'Phone', 'Tones', 3, 40, 0), (4, 'Karaniya', 'Ajahn Chah', 'Kindness', 1, 20, 1)");
        // An online playlist entry, expected to be absent from tab 2's list below.
        new ConfigStore(app).addSongToPlaylist(new Song("1", "Online talk", "http://127.0.0.1/files/1.mp3", "1", "", "", ""));

        // A fresh activity, since the first one ran without the permission.
        library = Robolectric.buildActivity(OfflineMusicActivity.class).setup().get();
        View newest = tab(library, 0);
        assertEquals(List.of("Anatta", "Karaniya", "Metta"), names(newest, 3));
        ServiceController<PlayerService> player = null;
        // Position 2 is Metta, tapped twice, then position 0 is Anatta; each tap starts the player
        // service with a play intent.
        for (int position : new int[]{2, 2, 0}) {
            tap(newest.findViewById(R.id.rv_song_by_cat), position);
            Intent play = shadowOf(app).getNextStartedService();
            // One service is built from the first intent and later intents go to the same
            // instance.
            player = player != null ? player : Robolectric.buildService(PlayerService.class, play).create();
            player.withIntent(play).startCommand(0, 1);
        }
        player.destroy();
        // The queue is the three music rows with URIs built from _id; Anatta, id 2, is first and
        // playing at index 0.
        assertEquals("content://media/external/audio/media/2 0 3 false", AppConfig.songQueue.get(0).getFilePath() + " "
                + AppConfig.playingIndex + " " + AppConfig.songQueue.size() + " " + AppConfig.isOnline);

        library = Robolectric.buildActivity(OfflineMusicActivity.class).setup().get();
        // The two songs tapped above, with Metta listed once despite two taps.
        assertEquals(List.of("Metta", "Anatta"), names(tab(library, 1), 2));

        tab(library, 2);
        shadowOf(library).clickMenuItem(R.id.menu_add_songs);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        CheckBox all = dialog.findViewById(R.id.cb_select_all);
        // Select all, then untick row 2 (Metta), which must clear the select-all box; saving keeps
        // Anatta and Karaniya.
        all.performClick();
        RecyclerView choice = dialog.findViewById(R.id.rv_select_songs);
        choice.layout(0, 0, 500, 2000);
        choice.getChildAt(2).performClick();
        assertFalse(all.isChecked());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(List.of("Anatta", "Karaniya"), names(tab(library, 2), 2));

        View category = tab(library, 3);
        ExpandableListView groups = category.findViewById(R.id.elv_category);
        // Album groups Kindness (Karaniya, Metta) and Self (Anatta); the non-music row's Tones
        // album is absent, and the artists button regroups the same songs.
        assertEquals("{name=Kindness}{name=Karaniya}{name=Metta}{name=Self}{name=Anatta}", groups(groups.getExpandableListAdapter()));
        category.findViewById(R.id.rb_artists).performClick();
        assertEquals("{name=Ajahn Brahm}{name=Anatta}{name=Ajahn Chah}{name=Karaniya}{name=Metta}", groups(groups.getExpandableListAdapter()));
    }
}

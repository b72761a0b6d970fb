/*
 * Drives PlayerService and its ExoPlayer on WAV files served by the test server. It covers queue
 * playback and replacement, playing on past entries the player cannot use, the recent list capped
 * at twenty, MainActivity's sliding panel and controls, pause and self-stop, offline start from
 * downloads, and sticky bus events for screens opened later. Intents sent to startService are
 * drained from the shadow application and delivered to a single ServiceController; the app's state
 * is read through static AppConfig and PlayerService.exoPlayer. @After destroys the service and
 * clears sticky events so later tests start clean.
 */
package com.renvinex.thbmmbod;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.renvinex.utils.AppConfig;
import com.renvinex.utils.ConfigStore;
import com.renvinex.utils.GlobalBus;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import app.ui.models.EqualizerEvent;
import app.ui.models.Song;
import app.ui.models.SongEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player plays WAV files (PCM needs no codec) that the API stand-in serves. Robolectric's
 * AudioTrack takes whole buffers at once: songs play far faster than the clock, hence 600 s.
 */
public class PlayerTest extends AppTest {

    private Application app;
    private ServiceController<PlayerService> service;

    @Before
    public void online() {
        app = RuntimeEnvironment.getApplication();
        // Songs stream from their URLs while online.
        AppConfig.isOnline = true;
        // Not the catalogue: the dashboard's rows of the playing song would animate its equalizer
        // without end, and the looper, kept busy, lets the fast songs run out.
        server.data().remove("songs");
    }

    @After
    public void stopPlayer() {
        if (service != null) {
            service.destroy();
        }
        GlobalBus.getBus().removeAllStickyEvents();
    }

    /** Silence as a mono 4 kHz 8-bit WAV. */
    static byte[] wav(int millis) {
        // A 44-byte header plus 4 one-byte samples per millisecond at 4000 Hz: wav(200) is 844
        // bytes, and the RIFF size is the file length minus 8.
        ByteBuffer b = ByteBuffer.allocate(44 + 4 * millis).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 4 * millis).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(4000).putInt(4000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(4 * millis);
        return b.array();
    }

    /** Adds a song to the queue, served as a long WAV. */
    private void queue(String id, String title) {
        // 600000 ms is ten minutes, 2,400,044 bytes, long enough to still be playing while a test
        // checks.
        server.putFile(id + ".wav", wav(600000));
        AppConfig.songQueue.add(new Song(id, title, server.getFileUrl(id + ".wav"), "1", "", "", ""));
    }

    /** Plays the queue at index the way the lists do. */
    private void play(int index) {
        AppConfig.playingIndex = index;
        app.startService(new Intent(app, PlayerService.class).setAction("action.ACTION_PLAY"));
        runStartedServices();
    }

    /** Delivers the intents that reached startService to the one PlayerService. */
    private void runStartedServices() {
        // Delivers every queued intent in order, each with start id 1.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (service == null) {
                service = Robolectric.buildService(PlayerService.class, i).create();
            }
            service.withIntent(i).startCommand(0, 1);
        }
    }

    /**
     * Unlike idleUntil, this advances the looper clock 10 ms per pass so delayed posts run too; it
     * fails by assertion after 10 s.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    /** Lets the sliding panel finish sliding (nothing draws frames here, which would move it). */
    private static PanelState settle(MainActivity activity) {
        // 20 passes of 16 ms give the panel about 320 ms of simulated scrolling.
        for (int i = 0; i < 20; i++) {
            activity.slidingPanel.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        return activity.slidingPanel.getPanelState();
    }

    private static String playingUri() {
        return PlayerService.exoPlayer.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    private String recent() {
        // Recent song ids stored under key "200", comma separated, newest first.
        return new ConfigStore(app).getValue("200");
    }

    private static String title(BaseActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_player_title)).getText().toString();
    }

    @Test
    public void playsTheQueueSongAndPicksUpAReplacedQueue() throws Exception {
        queue("7", "Anatta");
        queue("8", "Metta");
        // Index 1 is Metta, id 8, which becomes the sticky SongEvent and the only recent entry.
        play(1);
        waitFor(PlayerService::isPlaying);
        assertEquals(server.getFileUrl("8.wav"), playingUri());
        assertEquals("8", recent());
        assertEquals("8", ((Song) GlobalBus.getBus().getStickyEvent(SongEvent.class).getData()).getId());

        AppConfig.songQueue.clear();
        queue("9", "Dana");
        queue("7", "Anatta");
        // With the flag set the service takes the new queue and clears the flag; index 1 is now
        // Anatta, giving recent "7,8".
        AppConfig.queueChanged = true;
        play(1);
        waitFor(() -> PlayerService.isPlaying() && playingUri().equals(server.getFileUrl("7.wav")));
        assertFalse(AppConfig.queueChanged);
        assertEquals("7,8", recent());
    }

    @Test
    public void playsOnAtTheEndAndKeepsTheNewestTwentyRecentOnce() throws Exception {
        queue("1", "One");
        // Playing on skips a book.
        AppConfig.songQueue.add(new Song("b", "Book", server.getFileUrl("b.pdf"), "3", "", "", ""));
        queue("2", "Two");
        // Overwrites both files with 200 ms ones so they end quickly; the book at index 1 is
        // skipped, and state 4 is ExoPlayer's ended state.
        server.putFile("1.wav", wav(200));
        server.putFile("2.wav", wav(200));
        play(0);
        waitFor(() -> AppConfig.playingIndex == 2 && PlayerService.exoPlayer.getPlaybackState() == 4);
        // The book is not added to the recent list.
        assertEquals("2,1", recent());

        // Plays s3 to s27 in turn, giving 27 entries capped to s27…s8; replaying "1" then moves it
        // to the front as one entry, leaving 1, s27…s9, twenty in all.
        for (int i = 3; i < 28; i++) {
            AppConfig.songQueue.add(new Song("s" + i, "", "", "1", "", "", ""));
            play(i);
        }
        play(0);
        String[] ids = recent().split(",");
        assertEquals(20, ids.length);
        assertEquals("1", ids[0]);
        assertEquals("s27", ids[1]);
        assertEquals("s9", ids[19]);
    }

    @Test
    public void panelShowsThePlayingSongWithItsControls() throws Exception {
        MainActivity.sessionCounter = 1;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Hidden until something plays.
        assertEquals(PanelState.HIDDEN, activity.slidingPanel.getPanelState());
        queue("7", "Anatta");
        // Next and previous skip what the player cannot play.
        AppConfig.songQueue.add(new Song("v", "Video", "wlkMeditat1", "2", "", "", ""));
        queue("8", "Metta");
        play(0);
        waitFor(PlayerService::isPlaying);
        assertEquals("Anatta", title(activity));
        // Collapsed once a song plays.
        assertEquals(PanelState.COLLAPSED, settle(activity));

        activity.slidingPanel.setPanelState(PanelState.EXPANDED);
        assertEquals(PanelState.EXPANDED, settle(activity));
        activity.findViewById(R.id.iv_player_next).performClick();
        runStartedServices();
        assertEquals("Metta", title(activity));
        activity.findViewById(R.id.iv_player_previous).performClick();
        runStartedServices();
        assertEquals("Anatta", title(activity));

        // Each tap toggles the playing song's favourite.
        activity.findViewById(R.id.iv_player_favourite).performClick();
        assertTrue(new ConfigStore(app).isFavourite("7"));
        activity.findViewById(R.id.iv_player_favourite).performClick();
        assertFalse(new ConfigStore(app).isFavourite("7"));

        // Back collapses the expanded panel instead of leaving.
        activity.onBackPressed();
        assertEquals(PanelState.COLLAPSED, settle(activity));
    }

    @Test
    public void pausesResumesAndStopsWhenClosedPaused() throws Exception {
        queue("7", "Anatta");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        play(0);
        // The song would end within seconds here, and the taps below need it loaded.
        PlayerService.exoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
        waitFor(PlayerService::isPlaying);
        main.get().findViewById(R.id.iv_player_play).performClick();
        waitFor(() -> !PlayerService.isPlaying());
        main.get().findViewById(R.id.iv_player_play).performClick();
        waitFor(PlayerService::isPlaying);
        // Closing while playing sends the service nothing.
        main.pause().stop().destroy();
        assertNull(shadowOf(app).getNextStartedService());

        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.iv_player_play).performClick();
        // In the new activity the play button pauses the repeating song.
        assertFalse(PlayerService.exoPlayer.getPlayWhenReady());
        main.pause().stop().destroy();
        // Closing while paused sends an intent that makes the service stop itself, and destroying
        // it clears the static player.
        runStartedServices();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        service = null;
        assertNull(PlayerService.exoPlayer);
    }

    @Test
    public void offlineStartPlaysTheDownloadedFiles() throws Exception {
        // The book record comes first, and the audio record's URL is not served, so playback can
        // only use the local file.
        Song book = new Song("10", "Dhammapada", server.getFileUrl("book10.pdf"), "3", "", "", "");
        book.setFilePath(new File(app.getFilesDir(), "book10.pdf").getAbsolutePath());
        new ConfigStore(app).addDownload(book);
        File file = new File(app.getFilesDir(), "5.wav");
        Files.write(file.toPath(), wav(600000));
        Song download = new Song("5", "Sila", server.getFileUrl("5.wav"), "1", "", "", ""); // not served
        download.setFilePath(file.getAbsolutePath());
        new ConfigStore(app).addDownload(download);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity.sessionCounter = 1;

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Startup without a network queues only the audio download, shown collapsed.
        assertEquals(1, AppConfig.songQueue.size());
        assertEquals("Sila", title(activity));
        assertEquals(PanelState.COLLAPSED, activity.slidingPanel.getPanelState());
        activity.findViewById(R.id.iv_player_play).performClick();
        runStartedServices();
        waitFor(PlayerService::isPlaying);
        // The media item's URI is the file's absolute path.
        assertEquals(file.getAbsolutePath(), playingUri());
    }

    @Test
    public void screensOpenedLaterShowTheSongAndTakeTheStickyEvents() throws Exception {
        queue("7", "Anatta");
        play(0);
        waitFor(PlayerService::isPlaying);
        Intent intent = new Intent(app, Mp4ByArtist.class).putExtra("type", app.getString(R.string.artist)).putExtra("name", "Ajahn");
        Mp4ByArtist activity = Robolectric.buildActivity(Mp4ByArtist.class, intent).setup().get();
        // Mp4ByArtist's sticky subscriber took the equalizer event; the panel shows the song by
        // the licence gate's generated name.
        assertNull(GlobalBus.getBus().getStickyEvent(EqualizerEvent.class));
        assertEquals("Song0", title(activity));
    }
}

package com.renvinex.thbmmbod;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.renvinex.utils.AppConfig;
import com.renvinex.utils.ConfigStore;
import com.renvinex.utils.GlobalBus;

import app.ui.models.EqualizerEvent;
import app.ui.models.Song;
import app.ui.models.SongEvent;

/**
 * The music player service, driven by intents with the actions "action.ACTION_PLAY" (play
 * AppConfig.songQueue at AppConfig.playingIndex) and "action.ACTION_STOP" (stop the service).
 * The queue is read on every play, so a queue that a list replaced (queueChanged) is picked up.
 */
public class PlayerService extends Service {

    public static final String ACTION_PLAY = "action.ACTION_PLAY";
    public static final String ACTION_STOP = "action.ACTION_STOP";

    /**
     * ConfigStore key of the recently played songs: their ids comma-separated, newest first,
     * each once, at most RECENT_MAX (LatestFragment sends them to get_recent_songs).
     */
    public static final String RECENT_KEY = "200";
    static final int RECENT_MAX = 20;

    /**
     * ConfigStore key prefix of a song's play count: PLAYS_KEY + id holds how often it was played
     * (the music library's trending tab).
     */
    public static final String PLAYS_KEY = "plays:";

    /**
     * The player of the running service; null while there is none.
     */
    public static ExoPlayer exoPlayer;

    /**
     * True while a player exists and plays. Cheap: the song rows call it on every bind.
     */
    public static boolean isPlaying() {
        return exoPlayer != null && exoPlayer.isPlaying();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_STOP.equals(action)) {
            stopSelf();
        } else if (ACTION_PLAY.equals(action)) {
            play();
        }
        return START_NOT_STICKY;
    }

    /**
     * Plays the queue's song at playingIndex: its url online, its downloaded file offline. Stores
     * it as the newest recent song and posts a sticky SongEvent with the song (the player panel
     * shows it). An index outside the queue plays nothing.
     */
    private void play() {
        if (AppConfig.playingIndex < 0 || AppConfig.playingIndex >= AppConfig.songQueue.size()) {
            return;
        }
        Song song = AppConfig.songQueue.get(AppConfig.playingIndex);
        AppConfig.queueChanged = false;
        if (exoPlayer == null) {
            exoPlayer = new ExoPlayer.Builder(this).build();
            exoPlayer.addListener(new Player.Listener() {
                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    // The lists redraw their rows, so the equalizer follows the playing song.
                    GlobalBus.getBus().postSticky(new EqualizerEvent());
                }

                @Override
                public void onPlaybackStateChanged(int state) {
                    // At the end of a song the next audio entry of the queue plays.
                    int next = nearestAudio(AppConfig.playingIndex, 1);
                    if (state == Player.STATE_ENDED && next >= 0) {
                        AppConfig.playingIndex = next;
                        play();
                    }
                }
            });
        }
        exoPlayer.setMediaItem(MediaItem.fromUri(AppConfig.isOnline ? song.getUrl() : song.getFilePath()));
        exoPlayer.prepare();
        exoPlayer.play();
        addRecent(song.getId());
        GlobalBus.getBus().postSticky(new SongEvent("play", song.getId(), song));
    }

    /**
     * The index of the queue's nearest audio entry (type "1") from index from in direction step
     * (1 next, -1 previous); -1 when there is none. Videos, PDFs and notes are skipped.
     */
    static int nearestAudio(int from, int step) {
        for (int i = from + step; i >= 0 && i < AppConfig.songQueue.size(); i += step) {
            if (AppConfig.songQueue.get(i).getType().equals("1")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Puts id first in the recent list (RECENT_KEY), dropping its older place and the ids beyond
     * RECENT_MAX, and counts the play (PLAYS_KEY).
     */
    private void addRecent(String id) {
        ConfigStore configStore = new ConfigStore(this);
        String plays = configStore.getValue(PLAYS_KEY + id);
        configStore.setValue(PLAYS_KEY + id, String.valueOf(plays.isEmpty() ? 1 : Integer.parseInt(plays) + 1));
        StringBuilder recent = new StringBuilder(id);
        int count = 1;
        for (String old : configStore.getValue(RECENT_KEY).split(",")) {
            if (count < RECENT_MAX && !old.isEmpty() && !old.equals(id)) {
                recent.append(',').append(old);
                count++;
            }
        }
        configStore.setValue(RECENT_KEY, recent.toString());
    }

    /**
     * Releases the player; the lists drop their equalizer.
     */
    @Override
    public void onDestroy() {
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
            GlobalBus.getBus().postSticky(new EqualizerEvent());
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

package com.renvinex.thbmmbod;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.exoplayer2.ExoPlayer;

/**
 * The music player service, driven by intents with the actions "action.ACTION_PLAY" and
 * "action.ACTION_STOP". For now it only stops itself on ACTION_STOP; playing comes later.
 */
public class PlayerService extends Service {

    public static final String ACTION_PLAY = "action.ACTION_PLAY";
    public static final String ACTION_STOP = "action.ACTION_STOP";

    /**
     * The player of the running service; null while there is none (always, for now).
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
            // Playing the queue from AppConfig.playingIndex comes with the player.
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

package com.renvinex.thbmmbod;

import android.content.Intent;

import com.renvinex.utils.AppConfig;
import com.renvinex.utils.GlobalBus;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.ui.models.EqualizerEvent;

/**
 * Songs of one category, album, artist, playlist or banner: the audio counterpart of
 * BookByArtistActivity, with its extras ("type", "id", "name", "isPush"), paging, search and
 * empty states. Album, artist and playlist requests ask for songs ("1"); a tap plays.
 */
public class SongByCatActivity extends BookByArtistActivity {

    {
        contentType = "1";
        emptyText = R.string.err_no_songs_found;
    }

    /**
     * Plays the song at position. A tap makes this list the player queue under its cacheKey,
     * unless the queue already starts with it, so later pages keep the queue in step.
     */
    @Override
    void openItem(int position) {
        AppConfig.songSelected = true;
        if (!AppConfig.cacheKey.equals(cacheKey) || !AppConfig.songQueue.subList(0, Math.min(songs.size(), AppConfig.songQueue.size())).equals(songs)) {
            AppConfig.songQueue.clear();
            AppConfig.songQueue.addAll(songs);
            AppConfig.cacheKey = cacheKey;
            AppConfig.queueChanged = true;
        }
        AppConfig.playingIndex = position;
        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction(PlayerService.ACTION_PLAY);
        startService(intent);
    }

    /**
     * The player's sticky EqualizerEvent: the list is redrawn (once its adapter exists), so the
     * equalizer follows the playing song, and the event is removed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(EqualizerEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        GlobalBus.getBus().removeStickyEvent(event);
    }
}

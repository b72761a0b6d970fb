package app.music.latest;

import android.content.Context;
import android.os.Bundle;

import com.renvinex.thbmmbod.PlayerService;
import com.renvinex.utils.ConfigStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import app.ui.models.Song;

/**
 * Offline tab "trending" of OfflineMusicActivity: the device's songs played in this app, most
 * played first (the player's count, PlayerService.PLAYS_KEY); equal counts keep the newest first.
 */
public class TrendingFragment extends NewestFragment {

    public TrendingFragment() {
    }

    /**
     * A new tab fragment with position stored in its arguments under "section_number".
     */
    public static TrendingFragment newInstance(int position) {
        TrendingFragment fragment = new TrendingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected ArrayList<Song> tabSongs(Context context, ArrayList<Song> deviceSongs) {
        ConfigStore configStore = new ConfigStore(context);
        final HashMap<String, Integer> plays = new HashMap<>();
        ArrayList<Song> played = new ArrayList<>();
        for (Song song : deviceSongs) {
            String count = configStore.getValue(PlayerService.PLAYS_KEY + song.getId());
            if (!count.isEmpty()) {
                plays.put(song.getId(), Integer.parseInt(count));
                played.add(song);
            }
        }
        Collections.sort(played, new Comparator<Song>() {
            @Override
            public int compare(Song a, Song b) {
                return plays.get(b.getId()) - plays.get(a.getId());
            }
        });
        return played;
    }
}

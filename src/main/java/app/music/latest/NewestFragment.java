package app.music.latest;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvinex.thbmmbod.PlayerService;
import com.renvinex.thbmmbod.R;
import com.renvinex.utils.AppConfig;

import java.util.ArrayList;

import app.ui.adapters.SongListAdapter;
import app.ui.listeners.SongClickListener;
import app.ui.models.Song;

/**
 * Offline tab "newest" of OfflineMusicActivity: the device's music (MediaStore audio) by date
 * added, newest first, in song rows; a tap plays the rows from that song, offline. The other tabs
 * extend it: tabSongs picks their songs, showSongs shows them.
 */
public class NewestFragment extends Fragment {

    /** Argument key of the tab position. */
    public static final String ARG_SECTION_NUMBER = "section_number";

    /** The songs of this tab, as shown. */
    protected final ArrayList<Song> songs = new ArrayList<>();
    protected View root;

    public NewestFragment() {
    }

    /**
     * A new tab fragment with position stored in its arguments under "section_number".
     */
    public static NewestFragment newInstance(int position) {
        NewestFragment fragment = new NewestFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        ((RecyclerView) root.findViewById(R.id.rv_song_by_cat)).setLayoutManager(new LinearLayoutManager(getActivity()));
        loadSongs();
        return root;
    }

    /**
     * Reads the device's songs in the background, then shows this tab's songs.
     */
    protected void loadSongs() {
        final Context context = getActivity().getApplicationContext();
        new AsyncTask<Void, Void, ArrayList<Song>>() {
            @Override
            protected ArrayList<Song> doInBackground(Void... params) {
                return tabSongs(context, getDeviceSongs(context));
            }

            @Override
            protected void onPostExecute(ArrayList<Song> result) {
                songs.clear();
                songs.addAll(result);
                showSongs();
            }
        }.execute();
    }

    /**
     * This tab's songs out of the device's songs (newest first): here all of them. Runs in the
     * background.
     */
    protected ArrayList<Song> tabSongs(Context context, ArrayList<Song> deviceSongs) {
        return deviceSongs;
    }

    /** SongListAdapter's source type of the rows. */
    protected String sourceType() {
        return "offline";
    }

    protected void showSongs() {
        root.findViewById(R.id.pb_song_by_cat).setVisibility(View.GONE);
        ((RecyclerView) root.findViewById(R.id.rv_song_by_cat)).setAdapter(new SongListAdapter(getActivity(), songs, new SongClickListener() {
            @Override
            public void onItemClick(int position) {
                play(getActivity(), songs, position);
            }

            @Override
            public void onClick() {
            }
        }, sourceType()));
    }

    /**
     * Plays songs from position, offline: they become the player's queue (its key "music").
     */
    static void play(Activity activity, ArrayList<Song> songs, int position) {
        AppConfig.isOnline = false;
        AppConfig.songQueue.clear();
        AppConfig.songQueue.addAll(songs);
        AppConfig.cacheKey = "music";
        AppConfig.queueChanged = true;
        AppConfig.playingIndex = position;
        Intent intent = new Intent(activity, PlayerService.class);
        intent.setAction(PlayerService.ACTION_PLAY);
        activity.startService(intent);
    }

    /**
     * The device's music (MediaStore audio marked as music), newest first. A song's id, url and
     * file are its content Uri; its category is the album, its picture the album's art.
     */
    static ArrayList<Song> getDeviceSongs(Context context) {
        ArrayList<Song> songs = new ArrayList<>();
        String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID};
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return songs;
        }
        try {
            while (cursor.moveToNext()) {
                String uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)).toString();
                Song song = new Song(uri, cursor.getString(1), uri, "1", "content://media/external/audio/albumart/" + cursor.getLong(4),
                        cursor.getString(3), cursor.getString(2));
                song.setFilePath(uri);
                songs.add(song);
            }
        } finally {
            cursor.close();
        }
        return songs;
    }
}

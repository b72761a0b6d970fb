package app.music.latest;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvinex.thbmmbod.R;
import com.renvinex.utils.ConfigStore;

import java.util.ArrayList;

import app.ui.adapters.SelectableSongAdapter;
import app.ui.listeners.SongClickListener;
import app.ui.models.Song;

/**
 * Offline tab "playlist" of OfflineMusicActivity (not the drawer's
 * app.latest.fragments.PlaylistFragment): the device's songs in the user's playlist (ConfigStore's,
 * which online songs share; only the device's show here), in the order they were added. The menu's
 * "Add songs" picks device songs in a checklist with select all; a row's popup removes its song.
 */
public class PlaylistFragment extends NewestFragment {

    private SelectableSongAdapter chooser;

    public PlaylistFragment() {
    }

    /**
     * A new tab fragment with position stored in its arguments under "section_number".
     */
    public static PlaylistFragment newInstance(int position) {
        PlaylistFragment fragment = new PlaylistFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    protected ArrayList<Song> tabSongs(Context context, ArrayList<Song> deviceSongs) {
        ArrayList<Song> inPlaylist = new ArrayList<>();
        for (Song entry : new ConfigStore(context).getPlaylistSongs()) {
            for (Song song : deviceSongs) {
                if (song.getId().equals(entry.getId())) {
                    inPlaylist.add(song);
                }
            }
        }
        return inPlaylist;
    }

    @Override
    protected String sourceType() {
        return "playlist";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_playlist, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add_songs) {
            chooseSongs();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A checklist of the device's songs; Add puts the chosen ones in the playlist and reloads the
     * tab. Select all stays checked while every song is.
     */
    private void chooseSongs() {
        final Context context = getActivity();
        View view = getLayoutInflater().inflate(R.layout.dialog_select_songs, null);
        final CheckBox selectAll = view.findViewById(R.id.cb_select_all);
        chooser = new SelectableSongAdapter(context, getDeviceSongs(context), new SongClickListener() {
            @Override
            public void onItemClick(int position) {
            }

            @Override
            public void onClick() {
                selectAll.setChecked(chooser.getSelectedCount() == chooser.getItemCount());
            }
        });
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooser.selectAll(selectAll.isChecked());
            }
        });
        RecyclerView list = view.findViewById(R.id.rv_select_songs);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(chooser);
        new AlertDialog.Builder(context)
                .setTitle(R.string.add_songs)
                .setView(view)
                .setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConfigStore configStore = new ConfigStore(context);
                        for (Song song : chooser.getSelectedSongs()) {
                            configStore.addSongToPlaylist(song);
                        }
                        loadSongs();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}

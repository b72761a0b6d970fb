/*
 * Lists the downloaded songs. DownloadActivity's static loader fills a list on a background
 * thread, and then its static setupAdapter binds that list into this fragment's copy of the same
 * layout and returns the adapter. The search box in the toolbar filters that adapter as the text
 * changes, and any row action asks PlayerService to play.
 */
package app.latest.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvinex.thbmmbod.DownloadActivity;
import com.renvinex.thbmmbod.PlayerService;
import com.renvinex.thbmmbod.R;
import com.renvinex.utils.AppHelper;
import com.renvinex.utils.ConfigStore;

import java.util.ArrayList;

import app.ui.adapters.SongListAdapter;
import app.ui.listeners.ActionListener;
import app.ui.models.Song;

/**
 * Drawer entry "downloads" (MainActivity shows it after its checkPermission): DownloadActivity's
 * list (its join of files and records, rows, taps and empty state), loaded in the background,
 * with the search box in the toolbar.
 */
public class DownloadsFragment extends Fragment {

    /**
     * Stays null until the background load finishes, which is why the search listener checks it.
     */
    private SongListAdapter adapter;

    /**
     * An empty public constructor lets the framework re-create the fragment.
     */
    public DownloadsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu below is never called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the activity's layout, so DownloadActivity.setupAdapter finds its views by the
        // ids it expects.
        final View root = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        final Activity activity = getActivity();
        ((RecyclerView) root.findViewById(R.id.rv_song_by_cat)).setLayoutManager(new LinearLayoutManager(activity));
        // Any action from a row, whatever its code or message, starts PlayerService with
        // ACTION_PLAY.
        final AppHelper appHelper = new AppHelper(activity, new ActionListener() {
            @Override
            public void onAction(int action, String message) {
                Intent intent = new Intent(activity, PlayerService.class);
                intent.setAction(PlayerService.ACTION_PLAY);
                activity.startService(intent);
            }
        });
        final ConfigStore configStore = new ConfigStore(activity);
        // Filled only in doInBackground, and read only after that, in onPostExecute on the main
        // thread.
        final ArrayList<Song> songs = new ArrayList<>();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                DownloadActivity.loadDownloadedSongs(activity, configStore, songs);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The spinner is hidden before the adapter is built; the adapter also gets the
                // no-songs text for an empty list.
                root.findViewById(R.id.pb_song_by_cat).setVisibility(View.GONE);
                adapter = DownloadActivity.setupAdapter(activity, root, songs, appHelper, activity.getString(R.string.err_no_songs_found));
            }
        }.execute();
        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        // The search item shows in the toolbar when there is room, and its action view collapses
        // back into the item.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Text typed before the list has loaded is dropped and not replayed once the
                // adapter exists.
                if (adapter != null) {
                    adapter.getFilter().filter(query);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling, since filtering
                // has already run on each change.
                return false;
            }
        });
    }
}

/*
 * Shows downloaded songs and books, found by matching files in the app's external "temp" folder
 * against the download records kept by ConfigStore. onCreate sets up the list and, once the
 * storage or media permission is granted either at once or in onRequestPermissionsResult, runs
 * LoadDownloadsTask. That task clears the list and shows the spinner, fills songs in the
 * background through loadDownloadedSongs, then binds the adapter through the static setupAdapter,
 * which also shows the empty state when nothing matched. The static helpers take a host activity
 * and root view so another screen can reuse them. A tap either opens a PDF or replaces the shared
 * AppConfig play queue and hands the position to appHelper.
 */
package com.renvinex.thbmmbod;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvinex.utils.AppConfig;
import com.renvinex.utils.ConfigStore;
import com.renvinex.utils.AppHelper;

import androidx.core.view.MenuItemCompat;

import app.ui.adapters.SongListAdapter;
import app.ui.listeners.ActionListener;
import app.ui.listeners.DownloadClickListener;
import app.ui.models.Song;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.util.ArrayList;

public class DownloadActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private ArrayList<Song> songs;
    private SongListAdapter adapter;
    private FrameLayout emptyLayout;
    private String emptyMessage = "";
    private AppHelper appHelper;
    private CircularProgressBar progressBar;
    /**
     * Written to AppConfig.cacheKey when this list becomes the play queue, so a later tap can
     * recognise the queue as this list.
     */
    private static final String cacheKey = "download";
    private SearchView searchView;
    private ConfigStore configStore;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout fullLayout = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_song_by_cat, fullLayout);

        mainToolbar.setTitle(getString(R.string.downloads));
        setSupportActionBar(mainToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);

        configStore = new ConfigStore(this);
        // Whatever action code or message appHelper reports, this listener sends
        // action.ACTION_PLAY to PlayerService.
        appHelper = new AppHelper(this, new ActionListener() {
            @Override
            public void onAction(int action, String message) {
                Intent intent = new Intent(DownloadActivity.this, PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                startService(intent);
            }
        });
        // emptyMessage is the text setupAdapter and updateEmptyState put in the no-data layout.
        emptyMessage = getString(R.string.err_no_songs_found);

        songs = new ArrayList<>();
        progressBar = findViewById(R.id.pb_song_by_cat);
        emptyLayout = (FrameLayout) findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) findViewById(R.id.rv_song_by_cat);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // Without the permission yet, loading waits for onRequestPermissionsResult.
        if (checkPermission())
            new LoadDownloadsTask().execute();
    }

    /**
     * Runs on the background thread of LoadDownloadsTask and appends to songs. Any exception is
     * swallowed, keeping whatever was added before it.
     * DownloadsFragment loads its list with it too.
     */
    public static void loadDownloadedSongs(Context context, ConfigStore configStore, ArrayList<Song> songs){
        try {
            ArrayList<Song> records = configStore.getDownloadedSongs();
            // Files are looked for in <external files dir>/temp.
            String path = context.getExternalFilesDir("").getAbsolutePath()+ File.separator+"temp";
            File directory = new File(path);
            // listFiles gives null when the folder is missing or unreadable, and then nothing is
            // added.
            File[] files = directory.listFiles();

            // match files in the temp folder with the stored download records
            if (files != null) {
                for (File file : files) {
                    // A file takes the first record whose file name occurs anywhere in its name,
                    // e.g. record "abc.pdf" matches both "abc.pdf" and "1abc.pdf"; files with no
                    // matching record are skipped, records with no file are not listed, and the
                    // order follows listFiles. If two files match one record, that same record
                    // object is added twice and keeps the later path.
                    for (int i = 0; i < records.size(); i++) {
                        if (new File(file.getAbsolutePath()).getName().contains(records.get(i).getFileName())) {
                            Song record = records.get(i);
                            record.setFilePath(file.getAbsolutePath());
                            songs.add(record);
                            break;
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    class LoadDownloadsTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // The list is cleared on the main thread before the background fill, since songs is
            // the list the adapter shows.
            songs.clear();

            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Any exception while binding or hiding the spinner is only logged.
                setupAdapter();
                progressBar.setVisibility(View.GONE);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            loadDownloadedSongs(DownloadActivity.this, configStore, songs);
            return null;
        }
    }

    private void setupAdapter() {
        adapter = setupAdapter(this, findViewById(R.id.content_frame), songs, appHelper, emptyMessage);
    }

    /**
     * Shows songs in the list of root (the views of activity_song_by_cat), or the empty state;
     * DownloadsFragment shows its list with it too. A tap plays the song offline with songs as the
     * queue (appHelper's listener starts the player), or opens a PDF (type "3") in
     * ViewDownloadedPDF.
     */
    public static SongListAdapter setupAdapter(final Activity host, final View root, final ArrayList<Song> songs,
                                               final AppHelper appHelper, final String emptyMessage) {
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.rv_song_by_cat);
        SongListAdapter adapter = new SongListAdapter(host, songs, new DownloadClickListener() {

            @Override
            public void onItemClick(int position) {
                // Items of type "3" open the downloaded file by path in ViewDownloadedPDF instead
                // of playing.
                if (songs.get(position).getType().equals("3")) {
                    Intent intent = new Intent(host, ViewDownloadedPDF.class);
                    intent.putExtra("url", songs.get(position).getFilePath());
                    intent.putExtra("name", songs.get(position).getTitle());
                    host.startActivity(intent);
                    return;
                }
                // The shared player state is switched to offline before the queue is set.
                AppConfig.isOnline = false;
                // The queue is replaced unless it starts with this very list, so position always
                // indexes a queue built from this list. queueChanged lets the player pick up the
                // new queue.
                if (!AppConfig.cacheKey.equals(cacheKey) || !AppConfig.songQueue.subList(0, Math.min(songs.size(), AppConfig.songQueue.size())).equals(songs)) {
                    // For example, if the queue holds these 5 songs under key "download" and a new
                    // download makes the list 6, subList(0, 5) no longer equals the 6-item list,
                    // so the queue is rebuilt.
                    AppConfig.songQueue.clear();
                    AppConfig.songQueue.addAll(songs);
                    AppConfig.cacheKey = cacheKey;
                    AppConfig.queueChanged = true;
                }
                // The tapped position becomes the playing index and is also passed to showInterAd.
                AppConfig.playingIndex = position;
                appHelper.showInterAd(position, "");
            }

            @Override
            public void onClick() {}

            @Override
            public void onError(int action, Exception e, int id, int position) {}
        },"downloads");

        recyclerView.setAdapter(adapter);

        // Called after binding so an empty result shows the no-data layout right away.
        updateEmptyState(host, root, songs, emptyMessage);
        return adapter;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem itemSearch = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(itemSearch, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

        return super.onCreateOptionsMenu(menu);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // Filtering runs only while the search view is expanded; text changes while it is
            // iconified are ignored.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };

    @Override
    public Boolean checkPermission() {
        // SDK 33 and up needs READ_MEDIA_AUDIO, 29 to 32 READ_EXTERNAL_STORAGE, lower versions
        // WRITE_EXTERNAL_STORAGE, and below 23 it counts as granted; every request uses code 1,
        // and false means a request may now be pending.
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_AUDIO") == PackageManager.PERMISSION_GRANTED){
                return true;
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{"android.permission.READ_MEDIA_AUDIO"},
                        1);
            }
        }else if (currentapiVersion >= Build.VERSION_CODES.Q && currentapiVersion < Build.VERSION_CODES.TIRAMISU){
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED){
                return true;
            } else {
                this.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"},
                        1);
            }
        } else if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                || android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return true;
        }else {
            this.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                    1);
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        boolean permissionGranted = false;
        switch (requestCode) {
            case 1: {
                // Each pass overwrites the flag, so the last result decides; an empty result, as
                // when the dialog is cancelled, leaves it false and shows the toast.
                for (int i = 0; i < permissions.length; i++) {
                    permissionGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }

                if (permissionGranted) {
                    new LoadDownloadsTask().execute();
                }

                if (!permissionGranted) {
                    Toast.makeText(this, this.getResources().getString(R.string.err_cannot_use_features), Toast.LENGTH_SHORT).show();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Static so any screen holding the same views can use it; non-empty songs shows the list,
     * otherwise the no-data layout with emptyMessage.
     */
    static void updateEmptyState(final Activity host, View root, ArrayList<Song> songs, String emptyMessage) {
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.rv_song_by_cat);
        FrameLayout emptyLayout = (FrameLayout) root.findViewById(R.id.fl_empty);
        if (songs.size() > 0){
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }else{
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            // Old empty-state views are removed first, so repeated calls don't stack layouts.
            emptyLayout.removeAllViews();

            LayoutInflater inflater = (LayoutInflater)host.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyStateView = inflater.inflate(R.layout.layout_err_nodata, null);

            TextView empty_msg = (TextView) emptyStateView.findViewById(R.id.tv_empty_msg);
            empty_msg.setText(emptyMessage);

            // The try-again and downloads buttons are hidden here; only the music library button
            // stays active.
            emptyStateView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyStateView.findViewById(R.id.btn_empty_downloads).setVisibility(View.GONE);

            View btnMusicLib = emptyStateView.findViewById(R.id.btn_empty_music_lib);
            btnMusicLib.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(host, OfflineMusicActivity.class);
                    host.startActivity(intent);
                }
            });

            emptyLayout.addView(emptyStateView);
        }
    }
}

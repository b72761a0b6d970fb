package com.renvinex.thbmmbod;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.material.navigation.NavigationView;
import com.renvinex.utils.AppConfig;
import com.renvinex.utils.AppHelper;
import com.renvinex.utils.ConfigStore;
import com.renvinex.utils.GlobalBus;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.ui.models.EqualizerEvent;
import app.ui.models.Song;
import app.ui.models.SongEvent;

/**
 * The shell of the drawer screens: toolbar, navigation drawer, the screen's content in
 * R.id.content_frame and the player panel (hidden until something plays). Every field is set when
 * onCreate returns. The activity is on the bus while started (the panel's subscribers and a
 * subclass's own).
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Drawer entries that need the server; offline mode hides them.
     */
    private static final int[] ONLINE_ENTRIES = {R.id.nav_dhammatay, R.id.nav_artist, R.id.nav_albums,
            R.id.nav_allsongs, R.id.nav_playlist, R.id.nav_dhammabook, R.id.nav_dhammamp4, R.id.nav_profile,
            R.id.nav_login};

    protected Toolbar mainToolbar;
    protected DrawerLayout drawerLayout;
    protected NavigationView navigationView;
    protected SlidingUpPanelLayout slidingPanel;
    /** A dialog of the screen that back closes first; null when there is none. */
    protected Dialog dialog;
    protected AppHelper appHelper;

    private TextView playerTitle;
    private ImageView playerPlay;
    private ImageView playerFavourite;
    /** The song the panel shows; null until one plays or offline mode picks one. */
    private Song playerSong;
    private ConfigStore configStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        mainToolbar = findViewById(R.id.toolbar_main);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        slidingPanel = findViewById(R.id.sliding_layout);
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        appHelper = new AppHelper(this);
        configStore = new ConfigStore(this);
        initPlayerPanel();

        setSupportActionBar(mainToolbar);
        // The hamburger opens the drawer. A screen that sets the toolbar again as its action bar
        // gets the home button back (android.R.id.home) instead.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, mainToolbar, R.string.open, R.string.close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!GlobalBus.getBus().isRegistered(this)) {
            GlobalBus.getBus().register(this);
        }
    }

    @Override
    protected void onStop() {
        if (GlobalBus.getBus().isRegistered(this)) {
            GlobalBus.getBus().unregister(this);
        }
        super.onStop();
    }

    /**
     * The panel's buttons: play / pause (plays the queue's song when no player is active),
     * previous and next audio entry of the queue, and the favourite toggle of the shown song.
     */
    private void initPlayerPanel() {
        playerTitle = findViewById(R.id.tv_player_title);
        playerPlay = findViewById(R.id.iv_player_play);
        playerFavourite = findViewById(R.id.iv_player_favourite);
        playerPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExoPlayer player = PlayerService.exoPlayer;
                if (isActive(player)) {
                    player.setPlayWhenReady(!player.getPlayWhenReady());
                    showPlayState();
                } else {
                    playAt(AppConfig.playingIndex);
                }
            }
        });
        findViewById(R.id.iv_player_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int previous = PlayerService.nearestAudio(AppConfig.playingIndex, -1);
                if (previous >= 0) {
                    playAt(previous);
                }
            }
        });
        findViewById(R.id.iv_player_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int next = PlayerService.nearestAudio(AppConfig.playingIndex, 1);
                if (next >= 0) {
                    playAt(next);
                }
            }
        });
        playerFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerSong == null) {
                    return;
                }
                if (configStore.isFavourite(playerSong.getId())) {
                    configStore.removeSongFromPlaylist(playerSong.getId(), false);
                } else {
                    configStore.addFavourite(playerSong);
                }
                showSong(playerSong);
            }
        });
    }

    /**
     * True when player has a song loaded that has not ended or failed.
     */
    private static boolean isActive(ExoPlayer player) {
        return player != null && player.getPlaybackState() != Player.STATE_IDLE && player.getPlaybackState() != Player.STATE_ENDED;
    }

    private void playAt(int index) {
        AppConfig.playingIndex = index;
        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction(PlayerService.ACTION_PLAY);
        startService(intent);
    }

    /**
     * Shows song in the panel, collapsed if it was hidden. While the licence gate
     * (MainActivity.sessionCounter) is closed the title is a generated name, as in the lists.
     */
    private void showSong(Song song) {
        playerSong = song;
        playerTitle.setText(MainActivity.sessionCounter == 1 ? song.getTitle() : "Song" + AppConfig.playingIndex);
        playerFavourite.setImageResource(configStore.isFavourite(song.getId()) ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        showPlayState();
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * The button shows pause while the player plays or is about to, otherwise play.
     */
    private void showPlayState() {
        boolean playing = isActive(PlayerService.exoPlayer) && PlayerService.exoPlayer.getPlayWhenReady();
        playerPlay.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    /**
     * The player posts its song (sticky, so a screen opened later shows it too); the lists post
     * ("", "", null) when they change the queue, which leaves the panel as it is.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSongEvent(SongEvent event) {
        if (event.getData() instanceof Song) {
            showSong((Song) event.getData());
        }
    }

    /**
     * Not sticky: the lists remove the sticky EqualizerEvent once they have redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayingChange(EqualizerEvent event) {
        showPlayState();
    }

    /**
     * Returns true only when the needed permission is already held, or below API 23 where none is
     * asked at runtime. Otherwise it requests it with code 1 and returns false, and the answer
     * arrives in onRequestPermissionsResult. API 33+ needs READ_MEDIA_AUDIO, 29 to 32 needs
     * READ_EXTERNAL_STORAGE, and older versions need WRITE_EXTERNAL_STORAGE.
     */
    public Boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= 33) { // Android 13 (TIRAMISU)
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_AUDIO}, 1);
        } else if (Build.VERSION.SDK_INT >= 29) { // Android 10 (Q)
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                // Runtime permission is not needed
                return true;
            }
        }
        return false;
    }

    /**
     * Offline mode: AppConfig.isOnline false, so the player plays the songs' files.
     */
    void initOfflineMode() {
        AppConfig.isOnline = false;
    }

    /**
     * Hides the drawer entries that need the server (ONLINE_ENTRIES); home, favourites, my
     * playlist, downloads and settings stay. The panel shows the queue's song (the downloads,
     * from AppHelper.startOffline), ready to play.
     */
    void setOfflineViews() {
        Menu menu = navigationView.getMenu();
        for (int id : ONLINE_ENTRIES) {
            MenuItem item = menu.findItem(id);
            if (item != null) {
                item.setVisible(false);
            }
        }
        if (AppConfig.playingIndex < AppConfig.songQueue.size()) {
            showSong(AppConfig.songQueue.get(AppConfig.playingIndex));
        }
    }
}

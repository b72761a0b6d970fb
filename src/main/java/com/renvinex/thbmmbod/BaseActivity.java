package com.renvinex.thbmmbod;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.renvinex.utils.AppConfig;
import com.renvinex.utils.AppHelper;
import com.renvinex.utils.GlobalBus;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.greenrobot.eventbus.EventBusException;

/**
 * The shell of the drawer screens: toolbar, navigation drawer, the screen's content in
 * R.id.content_frame and the player panel (hidden until something plays). Every field is set when
 * onCreate returns. A subclass with @Subscribe methods is on the bus while started.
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
            try {
                GlobalBus.getBus().register(this);
            } catch (EventBusException e) {
                // No @Subscribe method: this screen does not listen to the bus.
                Log.d("BaseActivity", "not on the bus: " + e.getMessage());
            }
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
     * Offline mode of the shell: AppConfig.isOnline false (the player issue fills the panel with
     * the downloaded songs).
     */
    void initOfflineMode() {
        AppConfig.isOnline = false;
    }

    /**
     * Hides the drawer entries that need the server (ONLINE_ENTRIES); home, favourites, my
     * playlist, downloads and settings stay.
     */
    void setOfflineViews() {
        Menu menu = navigationView.getMenu();
        for (int id : ONLINE_ENTRIES) {
            MenuItem item = menu.findItem(id);
            if (item != null) {
                item.setVisible(false);
            }
        }
    }
}

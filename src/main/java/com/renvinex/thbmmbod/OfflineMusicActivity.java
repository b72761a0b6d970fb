/*
 * Shows the offline music library as four tabs in a ViewPager linked to a TabLayout. The pager
 * gets its adapter only once media access is granted. onCreate calls checkPermission, which either
 * confirms access so onCreate sets up the pager, or asks the user. In that case,
 * onRequestPermissionsResult sets up the pager on a grant. Back collapses the player panel first,
 * and the menu opens SuggestionActivity.
 */
package com.renvinex.thbmmbod;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import app.music.latest.CategoryFragment;
import app.music.latest.PlaylistFragment;
import app.music.latest.TrendingFragment;
import app.music.latest.NewestFragment;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class OfflineMusicActivity extends BaseActivity{

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private TabLayout tabLayout;
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Maps tab positions 0 to 3 to the Newest, Trending, Playlist and Category fragments, each
     * given its position. Because getCount returns 4, the pager never reaches the default branch.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            switch (position) {
                case 0:
                    return NewestFragment.newInstance(position);
                case 1:
                    return TrendingFragment.newInstance(position);
                case 2:
                    return PlaylistFragment.newInstance(position);
                case 3:
                    return CategoryFragment.newInstance(position);
                default:
                    return CategoryFragment.newInstance(position);
            }
        }
        @Override
        public int getCount() {
            // Show  total pages.
            return 4;
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main2, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow goes through onBackPressed, so it also collapses an expanded panel before
        // leaving.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id == R.id.menu_suggest) {
            startActivity(new Intent(this, SuggestionActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {

        // An expanded sliding player panel is collapsed instead of leaving the screen;
        // slidingPanel comes from BaseActivity.
        if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Links the pager and tabs both ways: swiping moves the selected tab, and tapping a tab moves
     * the pager. It must run after onCreate assigns mViewPager, tabLayout and
     * mSectionsPagerAdapter.
     */
    private void setupViewPager(){
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
    }
    @Override
    public Boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13
            int hasExternalStoragePermission =
                    ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_MEDIA_AUDIO);
            if (hasExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.READ_MEDIA_AUDIO},
                        1
                );
            }
            else{
                return true;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) { // Android 10
            int hasExternalStoragePermission =
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        1
                );
            }
            else{
                return true;
            }
        } else {
            int hasExternalStoragePermission =
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasExternalStoragePermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            }else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1
                    );
                } else {
                    // Runtime permission is not needed
                    return true;
                }
            }
        }

        return false;

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 1) {
            boolean allowed = true;

            if(grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                setupViewPager();
            }
            else{
                allowed = false;
            }

            if(!allowed){
                Toast.makeText(this, getResources().getString(R.string.err_cannot_use_features), Toast.LENGTH_SHORT).show();
            }

        }
        super.onRequestPermissionsResult(requestCode,
                permissions,
                grantResults);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout contentFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_offline_music, contentFrameLayout);

        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // The shared mainToolbar is hidden, and this layout's own toolbar becomes the action bar
        // with a back arrow.
        appHelper.applyWindowStyle(getWindow());
        mainToolbar.setVisibility(View.GONE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_offline);
        toolbar.setTitle(getString(R.string.music_library));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.container);
        // A limit of 5 exceeds the four pages, so every tab fragment is kept once created rather
        // than torn down when off screen.
        mViewPager.setOffscreenPageLimit(5);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        // If access is not held yet, setup waits for onRequestPermissionsResult.
        if(checkPermission()){
            setupViewPager();
        }
    }
}

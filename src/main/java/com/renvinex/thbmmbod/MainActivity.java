/*
 * Runs the app's main screen: a navigation drawer, one content container whose fragments are
 * swapped on demand, and a sliding player panel. On Android 13 and later, onCreate asks for media
 * and notification permissions or, if they are already held, fetches the messaging token and
 * subscribes to a topic. It then binds the login and profile menu items and builds helper and
 * adLoader. Next it takes either the online update check or the offline start, and shows the
 * dashboard last. showFragment empties the back stack on each call, so at most one back stack
 * entry exists after it returns; onBackPressed unwinds the drawer, dialog, panel and that entry
 * before asking to exit.
 */
package com.renvinex.thbmmbod;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.renvinex.utils.AdLoader;
import com.renvinex.utils.AdMobBanner;
import com.renvinex.utils.AppConfig;
import com.renvinex.utils.AppHelper;
import com.renvinex.utils.DeviceInfo;
import com.renvinex.utils.FacebookBanner;

import app.latest.asynctasks.UpdateChecker;
import app.latest.interfaces.LoadListener;
import app.latest.interfaces.UpdateCallback;
import app.latest.fragments.AlbumsFragment;
import app.latest.fragments.AllSongsFragment;
import app.latest.fragments.ArtistFragment;
import app.latest.fragments.DashboardFragment;
import app.latest.fragments.DhammaBookFragment;
import app.latest.fragments.DhammaMp4Fragment;
import app.latest.fragments.DownloadsFragment;
import app.latest.fragments.FavouriteFragment;
import app.latest.fragments.MyPlaylistFragment;
import app.latest.fragments.PlaylistFragment;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.EventListener;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, EventListener {

    /**
     * Looked up from the drawer menu in onCreate and null until then; updateLoginMenuItems tests
     * only loginMenuItem, so it assumes profileMenuItem was found along with it.
     */
    MenuItem loginMenuItem;
    MenuItem profileMenuItem;
    /**
     * Set in onCreate before checkForUpdates runs; the update callback uses it for every dialog it
     * shows.
     */
    AppHelper helper;
    public static int sessionCounter = 0;
    /**
     * Assigned in onCreate before showDashboard; showFragment and onBackPressed read it, so
     * neither may run before that assignment.
     */
    FragmentManager fragmentManager;
    /**
     * Loaded at once in offline mode; online, it is loaded only from the update callback, and only
     * when no update alert is shown.
     */
    AdLoader adLoader;
    /**
     * Read only through isNotificationOn, which decides whether the messaging topic subscription
     * is made.
     */
    DeviceInfo notificationSettings;

    /**
     * Shows the profile entry and a Logout title and icon when AppConfig.isLoggedIn is set,
     * otherwise hides the profile entry and shows Login. Called from onCreate and again from
     * onResume, so a login state changed in another activity shows on return.
     */
    private void updateLoginMenuItems() {
        if (loginMenuItem != null) {
            if (AppConfig.isLoggedIn) {
                profileMenuItem.setVisible(true);

                loginMenuItem.setTitle(getResources().getString(R.string.logout));
                loginMenuItem.setIcon(getResources().getDrawable(R.mipmap.logout));
            } else {
                profileMenuItem.setVisible(false);

                loginMenuItem.setTitle(getResources().getString(R.string.login));
                loginMenuItem.setIcon(getResources().getDrawable(R.mipmap.login));
            }
        }
    }

    /**
     * Reached from onBackPressed only when nothing else is left to close; the positive button
     * finishes the activity, while the negative one just lets the dialog close.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder;
        // The ThemeDialog style is applied only from API 21 up; older versions get the default
        // dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, R.style.ThemeDialog);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(getString(R.string.exit));
        builder.setMessage(getString(R.string.sure_exit));
        builder.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // DO Nothing
            }
        });
        builder.show();
    }

    /**
     * Because the tag is the dashboard string, showFragment replaces the container and adds no
     * back stack entry; the Home item is checked to match.
     */
    private void showDashboard() {
        showFragment(new DashboardFragment(), getResources().getString(R.string.dashboard), fragmentManager);
        navigationView.setCheckedItem(R.id.nav_home);
    }

    /**
     * ViewPump must wrap the context here, before any view is inflated, so its inflation
     * interceptors apply to this activity's layouts.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * execute() returns at once; all later work happens in onUpdateResult, which receives
     * versionCode as a string in which "-1" and "-2" mean the check did not pass.
     */
    public void checkForUpdates() {
        UpdateChecker mUpdateChecker = new UpdateChecker(MainActivity.this, new UpdateCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onUpdateResult(String result, String versionCode, String packageName) {
                // Any versionCode other than the two failure codes counts as a pass. In the else
                // branch, "-2" shows a message dialog with the text in packageName, and "-1" shows
                // the unauthorized access error.
                if (!versionCode.equals("-1") && !versionCode.equals("-2")) {
                    String currentVersion = "";
                    try {
                        // If the lookup fails, currentVersion stays empty, so it matches no
                        // non-empty appUpdateVersion. For example, appUpdateVersion "12" with an
                        // installed versionCode of 12 compares equal, so no alert is shown.
                        currentVersion = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // When an update is due, the alert replaces the ad load and online start, but
                    // the banner setup below still runs in both cases.
                    if (AppConfig.isAppUpdate && !AppConfig.appUpdateVersion.equals(currentVersion)) {
                        helper.showUpdateAlert(AppConfig.appUpdateDesc, false);
                    } else {
                        adLoader.load();
                        appHelper.startOnline();
                    }
                    // Only the exact value "admob" picks the AdMob banner; any other value,
                    // including an empty one, falls through to the Facebook banner.
                    if (AppConfig.adNetwork.equals("admob")) {
                        AdMobBanner adMobBanner = new AdMobBanner(getApplicationContext());
                        adMobBanner.initialize();
                    } else {
                        FacebookBanner facebookBanner = new FacebookBanner(getApplicationContext());
                        facebookBanner.initialize();
                    }
                } else {
                    if (versionCode.equals("-2")) {
                        helper.showMessageDialog(packageName);
                    } else {
                        helper.showErrorDialog(getString(R.string.error_unauth_access), packageName);
                    }
                }
            }
        });
        mUpdateChecker.execute();

    }

    /**
     * The tag doubles as the back stack name and the action bar title. The dashboard tag replaces
     * the container; any other tag hides the current fragment and adds the new one on top.
     */
    public void showFragment(Fragment fragment, String fragmentTag, FragmentManager fragmentManager) {
        // Clear All Fragment
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            // popBackStack only queues a pop, so the count does not change inside the loop; one
            // pop is queued per existing entry.
            fragmentManager.popBackStack();
        }
        // The pops run now, so the fragment looked up below is the one they leave shown.
        fragmentManager.executePendingTransactions();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        if (!fragmentTag.equals(getString(R.string.dashboard))) {
            // With the stack just emptied, the index here is 0, so the first fragment the manager
            // lists is hidden rather than removed. It keeps its state and reappears when back pops
            // the added one.
            Fragment activeFragment = fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount());
            fragmentTransaction.hide(activeFragment);
            fragmentTransaction.add(R.id.fragment, fragment, fragmentTag);
            fragmentTransaction.addToBackStack(fragmentTag);
        } else {
            // A replace without addToBackStack leaves the stack empty, so pressing back on the
            // dashboard goes straight to the exit dialog.
            fragmentTransaction.replace(R.id.fragment, fragment, fragmentTag);
        }
        fragmentTransaction.commit();
        getSupportActionBar().setTitle(fragmentTag);
        // An expanded player panel is collapsed so that the newly shown fragment is not left
        // behind it.
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * Each press handles only the first case that applies, in this order: open drawer, showing
     * dialog, expanded panel, back stack entry; when none applies, it asks before exiting.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            } else if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else if (fragmentManager.getBackStackEntryCount() != 0) {
                // With the single entry showFragment leaves, the index is 0, which reads the tag
                // of the fragment that stays after the pop. That tag becomes the title before
                // super pops the entry.
                String fragmentTag = fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount() - 1).getTag();
                // Any of these four tags re-checks the Home item, since the drawer still marks the
                // item for the page being left.
                if (fragmentTag.equals(getString(R.string.dashboard)) || fragmentTag.equals(getString(R.string.home)) || fragmentTag.equals(getString(R.string.categories)) || fragmentTag.equals(getString(R.string.latest))) {
                    navigationView.setCheckedItem(R.id.nav_home);
                }
                getSupportActionBar().setTitle(fragmentTag);
                // super performs the actual pop of the back stack entry.
                super.onBackPressed();
            } else {
                showExitDialog();
            }
        }
    }


    /**
     * Views and listeners are set up before showDashboard, which needs fragmentManager,
     * navigationView and slidingPanel to be ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notificationSettings = new DeviceInfo(getApplicationContext());

        // Below API 33 this whole block is skipped, so the permission request, token fetch and
        // topic subscription all happen only on Android 13 and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // The request is made only when both media audio and notifications are ungranted; if
            // either one is held, the else branch runs the granted path instead.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_MEDIA_AUDIO)
                    != PackageManager.PERMISSION_GRANTED
                    &&
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.POST_NOTIFICATIONS)
                            != PackageManager.PERMISSION_GRANTED) {
                // Request code 2000 sends the result to the matching case in
                // onRequestPermissionsResult, which repeats the token and topic steps once the
                // permissions are granted.
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{
                                Manifest.permission.READ_MEDIA_AUDIO,
                                android.Manifest.permission.READ_PHONE_STATE,
                                android.Manifest.permission.MEDIA_CONTENT_CONTROL,
                                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                                Manifest.permission.POST_NOTIFICATIONS,
                        },
                        2000
                );
            } else {
                Toast.makeText(getApplicationContext(), "You Can now Listen Dhamma MP3", Toast.LENGTH_SHORT).show();
                FirebaseMessaging.getInstance()
                        .getToken()
                        .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(Task<String> task) {
                                if (!task.isSuccessful()) {
                                    Log.w("MainActivty", "Fetching FCM registration token failed", task.getException());
                                    return;
                                }

                                // Get new FCM registration token
                                String token = task.getResult();
                                // Only fixed text is logged here; the token value itself is not
                                // written out.
                                Log.d("Messaging Activity", "Msg Token");
                            }
                        });

                if (notificationSettings.isNotificationOn()) {
                    FirebaseMessaging.getInstance().subscribeToTopic("maharbodhi")
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    String msg = "Subscribed";
                                    if (!task.isSuccessful()) {
                                        msg = "Subscribe failed";
                                    }
                                    Log.d("Main Activity", msg);
                                }
                            });
                }
            }
        }

        // The screen content is inflated into the content_frame container rather than set as the
        // content view.
        FrameLayout mainFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.content_main, mainFrameLayout);
        Menu leftMenu = navigationView.getMenu();

        // Both ids come from the drawer menu; updateLoginMenuItems is called right after so the
        // items match AppConfig.isLoggedIn from the first frame.
        loginMenuItem = leftMenu.findItem(R.id.nav_login);
        profileMenuItem = leftMenu.findItem(R.id.nav_profile);

        updateLoginMenuItems();

        // Set Activity Status
        AppConfig.isAppOpen = true;

        // helper must be set before checkForUpdates, whose callback uses it for the update,
        // message and error dialogs.
        AppHelper appHelper = new AppHelper(this);
        helper = appHelper;
        helper.applyWindowStyle(getWindow());

        // Must come before showDashboard below, which passes this manager to showFragment.
        fragmentManager = getSupportFragmentManager();

        navigationView.setNavigationItemSelectedListener(this);

        // The listener does nothing, so nothing here waits for ads to finish loading.
        adLoader = new AdLoader(this, new LoadListener() {
            @Override
            public void onLoaded() {

            }
        });

        // Online, the ad load and online start are deferred to the update callback; offline, they
        // run at once along with the offline mode setup.
        if (helper.isNetworkAvailable()) {
            checkForUpdates();
        } else {
            adLoader.load();
            appHelper.startOffline();
            initOfflineMode();
            setOfflineViews();
        }

        // Runs on both paths without waiting for the update check, so the dashboard appears before
        // any update or error dialog.
        showDashboard();
    }

    @Override
    protected void onDestroy() {
        // Set Activity Status
        AppConfig.isAppOpen = false;
        // A stop is requested only when the player exists and getPlayWhenReady() returns false;
        // otherwise the service is left running after the activity closes.
        if (PlayerService.exoPlayer != null && !PlayerService.exoPlayer.getPlayWhenReady()) {
            // stop service
            Intent intent = new Intent(getApplicationContext(), PlayerService.class);
            // The stop goes to PlayerService as an intent action through startService, not as a
            // direct call on the player.
            intent.setAction("action.ACTION_STOP");
            startService(intent);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // On a grant, the Downloads fragment opens through showFragment; empty or denied
            // results only show a toast.
            case 1: {
                boolean permissionCheck = false;
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionCheck = true;
                    showFragment(new DownloadsFragment(), getString(R.string.downloads), fragmentManager);
                }

                if (!permissionCheck) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.err_cannot_use_features), Toast.LENGTH_SHORT).show();
                }
            }
            break;
            // Only a toast follows here, whatever the result; no fragment or messaging step runs.
            case 500: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "Thanks , You can now listen Dhamma MP3", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Sorry, If you don't accept, You can't listen.", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case 2000:{
                // Results follow the request order, so indexes 0 and 1 are READ_MEDIA_AUDIO and
                // READ_PHONE_STATE; only those two are tested before the token and topic steps
                // run.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] ==PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "You Can now Listen Dhamma MP3", Toast.LENGTH_SHORT).show();
                    FirebaseMessaging.getInstance()
                            .getToken()
                            .addOnCompleteListener(new OnCompleteListener<String>() {
                                @Override
                                public void onComplete(Task<String> task) {
                                    if (!task.isSuccessful()) {
                                        Log.w("MainActivty", "Fetching FCM registration token failed", task.getException());
                                        return;
                                    }

                                    // Get new FCM registration token
                                    String token = task.getResult();
                                    Log.d("Messaging Activity", "Msg Token");
                                }
                            });

                    if (notificationSettings.isNotificationOn()) {
                        FirebaseMessaging.getInstance().subscribeToTopic("maharbodhi")
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        String msg = "Subscribed";
                                        if (!task.isSuccessful()) {
                                            msg = "Subscribe failed";
                                        }
                                        Log.d("Main Activity", msg);
                                    }
                                });
                    }
                    // This second toast follows the first one on the same grant.
                    Toast.makeText(getApplicationContext(), "Thanks , You can now listen Dhamma MP3", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getApplicationContext(), "Sorry, If you don't accept Read Permission, You can't listen.", Toast.LENGTH_SHORT).show();
                }
            }
        }

        // super is called for every request code, including codes not handled above.
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
    }

    @Override
    protected void onResume() {
        // Re-reads AppConfig.isLoggedIn each time the activity returns, so a login or logout done
        // in another activity shows in the drawer.
        updateLoginMenuItems();
        super.onResume();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Fragment fragment;
        Intent intent;
        switch (item.getItemId()) {
            // Fragment items go through showFragment, which clears the back stack first; Settings
            // and Profile start activities instead and leave the fragment stack alone.
            case R.id.nav_home:
                fragment = new DashboardFragment();
                showFragment(fragment, getString(R.string.dashboard), fragmentManager);
                break;
            case R.id.nav_dhammatay:
               fragment = new ArtistFragment();
                ((ArtistFragment) fragment).categoryId = "5";
                showFragment(fragment, getString(R.string.buddha_dhamma_tay), fragmentManager);
                break;
            case R.id.nav_artist:
                fragment = new ArtistFragment();
                ((ArtistFragment) fragment).categoryId = "0";
                showFragment(fragment, getString(R.string.artist), fragmentManager);
                break;
            case R.id.nav_albums:
               fragment = new AlbumsFragment();
                showFragment(fragment, getString(R.string.albums), fragmentManager);
                break;
            case R.id.nav_allsongs:
                fragment = new AllSongsFragment();
                showFragment(fragment, getString(R.string.all_songs), fragmentManager);
                break;
            case R.id.nav_favourite:
                fragment = new FavouriteFragment();
                showFragment(fragment, getString(R.string.favourite), fragmentManager);
                break;
            case R.id.nav_playlist:
               fragment = new PlaylistFragment();
                showFragment(fragment, getString(R.string.playlist), fragmentManager);
                break;
            case R.id.nav_dhammabook:
               fragment = new DhammaBookFragment();
                showFragment(fragment, getString(R.string.dhamma_book), fragmentManager);
                break;
            case R.id.nav_dhammamp4:
               fragment = new DhammaMp4Fragment();
                showFragment(fragment, getString(R.string.dhamma_mp4), fragmentManager);
                break;
            case R.id.nav_settings:
                intent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_downloads:
                // When checkPermission returns false, nothing is shown from here and the drawer
                // still closes below.
                if (checkPermission()) {
                  fragment = new DownloadsFragment();
                    showFragment(fragment, getString(R.string.downloads), fragmentManager);
                }
                break;
            case R.id.nav_profile:
                intent = new Intent(MainActivity.this, ProfileActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_login:
                // The Login item's title and icon are not changed here; updateLoginMenuItems
                // updates them on the next onResume.
                helper.clickLogin();
                break;

            case R.id.nav_myplaylist:
                fragment = new MyPlaylistFragment();
                showFragment(fragment, getString(R.string.myplaylist), fragmentManager);
                break;
        }

        // The drawer closes for every item, including ids not matched above, and returning true
        // shows the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


}

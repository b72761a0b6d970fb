/*
 * Tests MainActivity's startup and navigation against the test server. It covers the drawer's
 * first state, the outcomes of the startup version check (online, update alert, refusals by device
 * id, no network), each drawer entry's fragment or started activity, back handling, and the
 * permission result that subscribes and fetches the messaging token. Every test builds a fresh
 * activity through start(), and changes to server.data() made before that call shape the startup
 * check's answer.
 */
package com.renvinex.thbmmbod;

import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renvinex.utils.AppConfig;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    private MainActivity start() throws Exception {
        // setup() runs create, start and resume, so the startup check is already under way on
        // return; its results arrive later, hence the idleUntil waits.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private static MenuItem item(MainActivity activity, int id) {
        return activity.navigationView.getMenu().findItem(id);
    }

    @Test
    public void opensOnTheDashboardWithTheDrawer() throws Exception {
        MainActivity activity = start();
        assertEquals("Dashboard", activity.getSupportActionBar().getTitle());
        Menu menu = activity.navigationView.getMenu();
        // Counts every entry, hidden ones included.
        assertEquals(14, menu.size());
        assertEquals("Login", item(activity, R.id.nav_login).getTitle());
        // Profile is hidden because AppTest leaves isLoggedIn false.
        assertFalse(item(activity, R.id.nav_profile).isVisible());
        assertTrue(item(activity, R.id.nav_home).isChecked());
    }

    @Test
    public void sameVersionStartsOnline() throws Exception {
        start();
        idleUntil(() -> AppConfig.isOnline);
        // The server's version matches, so the app goes online and records "1".
        assertEquals("1", AppConfig.appUpdateVersion);
    }

    @Test
    public void newerVersionShowsTheUpdateAlert() throws Exception {
        JSONObject settings = server.data().getJSONObject("settings");
        // A higher version_code with app_update set must show the update description and keep the
        // app offline.
        settings.put("app_update", "true").put("version_code", "2");
        start();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(settings.getString("update_desc"), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(AppConfig.isOnline);
    }

    private void setDeviceId(String id) {
        // commit() writes synchronously, so the id is in place before start() reads it; the server
        // answers differently for these two ids.
        RuntimeEnvironment.getApplication().getSharedPreferences("device_info", Context.MODE_PRIVATE)
                .edit().putString("user_id", id).commit();
    }

    private static String dialogText(int id) throws Exception {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void refusedUpdateChecksShowTheirDialogs() throws Exception {
        setDeviceId("revoked-device");
        start();
        assertEquals("Unauthorised access", dialogText(R.id.alertTitle));
        // Clears the first dialog so the next wait sees only the new one.
        ShadowDialog.reset();

        setDeviceId("blocked-user");
        start();
        assertEquals(server.data().getString("blocked_message"), dialogText(android.R.id.message));
        assertFalse(AppConfig.isOnline);
    }

    @Test
    public void withoutNetworkStartsOfflineOnTheDashboard() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection; isOnline is preset true to prove startup
        // clears it.
        shadowOf(manager).setActiveNetworkInfo(null);
        AppConfig.isOnline = true;
        MainActivity activity = start();
        assertFalse(AppConfig.isOnline);
        assertEquals("Dashboard", activity.getSupportActionBar().getTitle());
        // No version check ran, so the version stays at AppTest's "".
        assertEquals("", AppConfig.appUpdateVersion);
    }

    @Test
    public void drawerEntriesShowTheirSectionsAndScreens() throws Exception {
        MainActivity activity = start();
        // Ten sections ending with home, so the final title is Dashboard.
        int[] sections = {R.id.nav_dhammatay, R.id.nav_artist, R.id.nav_albums, R.id.nav_allsongs, R.id.nav_favourite,
                R.id.nav_playlist, R.id.nav_dhammabook, R.id.nav_dhammamp4, R.id.nav_myplaylist, R.id.nav_home};
        for (int id : sections) {
            MenuItem item = item(activity, id);
            activity.onNavigationItemSelected(item);
            shadowOf(Looper.getMainLooper()).idle();
            String title = activity.getSupportActionBar().getTitle().toString();
            // Each section's fragment is expected under a tag equal to the title it sets.
            Fragment shown = activity.getSupportFragmentManager().findFragmentByTag(title);
            assertNotNull(title, shown);
            assertTrue(title, shown.isAdded() && !shown.isHidden());
        }
        assertEquals("Dashboard", activity.getSupportActionBar().getTitle());

        // Settings, profile and login start activities instead; profile is hidden yet still
        // handled when selected directly.
        activity.onNavigationItemSelected(item(activity, R.id.nav_settings));
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onNavigationItemSelected(item(activity, R.id.nav_profile));
        assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onNavigationItemSelected(item(activity, R.id.nav_login));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Downloads asks for the media permission first and opens once it is granted.
        activity.onNavigationItemSelected(item(activity, R.id.nav_downloads));
        // Without the permission the first selection only requests it, with request code 1.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        activity.onNavigationItemSelected(item(activity, R.id.nav_downloads));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Downloads", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void backReturnsToTheDashboardThenAsksToExit() throws Exception {
        MainActivity activity = start();
        activity.onNavigationItemSelected(item(activity, R.id.nav_albums));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Albums", activity.getSupportActionBar().getTitle());

        // The first back returns to the dashboard without a dialog; only the second asks to exit.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Dashboard", activity.getSupportActionBar().getTitle());
        assertTrue(item(activity, R.id.nav_home).isChecked());
        assertNull(ShadowDialog.getLatestDialog());

        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to exit?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedPermissionsFetchTheTokenAndSubscribe() throws Exception {
        MainActivity activity = start();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Index 4, so at least five permissions are requested at startup.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked[4]);
        // A new int array is all zeros, which equals PERMISSION_GRANTED for every entry.
        int[] granted = new int[asked.length];
        ShadowLog.clear();
        activity.onRequestPermissionsResult(2000, asked, granted);
        shadowOf(Looper.getMainLooper()).idle();
        // Success is read from the log under these tags.
        assertTrue(ShadowLog.getLogsForTag("Main Activity").stream().anyMatch(log -> log.msg.equals("Subscribed")));
        assertTrue(ShadowLog.getLogsForTag("Messaging Activity").stream().anyMatch(log -> log.msg.equals("Msg Token")));
    }
}

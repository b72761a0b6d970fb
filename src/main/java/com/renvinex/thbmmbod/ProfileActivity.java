/*
 * Shows the signed-in user's name, email and phone and offers an edit action. onCreate checks
 * AppConfig.session: with no session or an empty user id it shows a not-logged-in message,
 * otherwise loadProfile sends a "user_profile" request for that user id through ProfileFetchTask.
 * The callback either shows the profile, logs the user out or reports an error. Displayed values
 * are read from AppConfig.session, and onResume redraws them when the edit screen has set
 * AppConfig.profileChanged.
 */
package com.renvinex.thbmmbod;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renvinex.utils.AppConfig;
import com.renvinex.utils.AppHelper;

import app.data.tasks.ProfileFetchTask;
import app.data.callbacks.ApiCallback;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ProfileActivity extends AppCompatActivity {


    AppHelper helper;
    Toolbar toolbar;
    /**
     * Modal, non-cancelable dialog shown from the task's onStart and dismissed at the start of
     * onResult; it is built in onCreate before loadProfile can run.
     */
    ProgressDialog progressDialog;

    /**
     * notLoggedView carries both the not-logged-in text and the invalid-user text; showProfile
     * hides it again.
     */
    TextView nameView, emailView, phoneView, notLoggedView;
    /**
     * The phone row and its divider are switched to VISIBLE only by showProfile, and only when the
     * session phone is non-blank.
     */
    LinearLayout phoneLayout;
    View phoneDivider;

    /**
     * Requires a non-null AppConfig.session because the request is built from its user id;
     * onCreate calls this only after checking that. With no network it shows a toast and sends
     * nothing.
     */
    private void loadProfile() {
        if (helper.isNetworkAvailable()) {
            ProfileFetchTask fetchTask = new ProfileFetchTask(new ApiCallback() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onResult(String status, String responseCode, String message) {
                    // Dismissed first so the dialog closes on every outcome, including the early
                    // returns below.
                    progressDialog.dismiss();
                    if (status.equals("1")) {
                        if (responseCode.equals("1")) {
                            // The callback carries no profile fields, so the screen is filled from
                            // AppConfig.session.
                            showProfile();
                            return;
                        }
                        if (!responseCode.equals("-2")) {
                            showNotLoggedMessage(true, getString(R.string.invalid_user));
                            // The invalid-user text is set before helper.logout is called with
                            // this activity.
                            helper.logout(ProfileActivity.this);
                            return;
                        }
                    } else if (!status.equals("-2")) {
                        Toast.makeText(ProfileActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // a "-2" status or response code is passed on to the helper
                    helper.showMessageDialog(message);
                }
            },
                    helper.getAPIRequest("user_profile", 0, "", "", "", "", "", "", "", "", "", "", "", "", "",
                            AppConfig.session.getUserId(), "", null));
            fetchTask.execute();
        } else {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A true status shows msg in notLoggedView; false hides the view and ignores msg. A null
     * status would throw when unboxed.
     */
    public void showNotLoggedMessage(Boolean status, String msg) {
        if (status) {
            notLoggedView.setText(msg);
            notLoggedView.setVisibility(View.VISIBLE);
        } else {
            notLoggedView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the three fields from AppConfig.session, so the session must be non-null when this
     * runs.
     */
    public void showProfile() {
        nameView.setText(AppConfig.session.getName());
        phoneView.setText(AppConfig.session.getPhone());
        emailView.setText(AppConfig.session.getEmail());

        // Because of trim(), a phone made only of spaces, e.g. "  ", does not reveal the phone
        // row.
        if (!AppConfig.session.getPhone().trim().isEmpty()) {
            phoneLayout.setVisibility(View.VISIBLE);
            phoneDivider.setVisibility(View.VISIBLE);
        }
        notLoggedView.setVisibility(View.GONE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        helper = new AppHelper(this);
        helper.applyWindowStyle(getWindow());
        helper.applyWindowTheme(getWindow());

        toolbar = findViewById(R.id.toolbar_pro);
        setSupportActionBar(toolbar);
        // The up arrow set here arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        nameView = findViewById(R.id.tv_prof_fname);
        emailView = findViewById(R.id.tv_prof_email);
        phoneView = findViewById(R.id.tv_prof_mobile);
        notLoggedView = findViewById(R.id.textView_notlog);
        phoneLayout = findViewById(R.id.ll_prof_phone);
        phoneDivider = findViewById(R.id.view_prof_phone);

        LinearLayout adView = findViewById(R.id.ll_adView);
        helper.loadBanner(adView, com.google.android.gms.ads.AdSize.BANNER);

        // The null test comes first so getUserId() is never called on a null session; an empty
        // user id also counts as not logged in.
        if (AppConfig.session == null || AppConfig.session.getUserId().equals("") ) {
            showNotLoggedMessage(true, getString(R.string.not_log));
        } else {
            loadProfile();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile, menu);

        MenuItem editItem = menu.findItem(R.id.item_profile_edit);
        // Same login test as onCreate, so the edit item is hidden whenever the not-logged-in
        // message is the expected state.
        if (AppConfig.session == null || AppConfig.session.getUserId().equals("")) {
            editItem.setVisible(false);
        } else {
            editItem.setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.item_profile_edit:
                // Guards the launch of ProfileEditActivity, whose onCreate reads AppConfig.session
                // without a null check.
                if (AppConfig.session == null || AppConfig.session.getUserId().equals("")) {
                    Toast.makeText(this, getString(R.string.not_log), Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(ProfileActivity.this, ProfileEditActivity.class));
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // ProfileEditActivity sets this flag after a successful update; clearing it before
        // redrawing means each update refreshes this screen once.
        if (AppConfig.profileChanged) {
            AppConfig.profileChanged = false;
            showProfile();
        }
        super.onResume();
    }
}

/*
 * Lets a signed-in user edit name, email, phone and, for "Normal" accounts, the password, then
 * sends the changes. onCreate fills the form from AppConfig.session and wires the save button to
 * validateForm followed by submitUpdate, which sends a "user_profile_update" request through
 * ProfileUpdateTask. On success saveSession writes the form values back into AppConfig.session and
 * DeviceInfo, sets AppConfig.profileChanged so ProfileActivity redraws on resume, and closes the
 * screen. AppConfig.session must be non-null for the activity's whole life, since onCreate,
 * fillFields, submitUpdate and saveSession all read it without checks.
 */
package com.renvinex.thbmmbod;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.renvinex.utils.AppConfig;
import com.renvinex.utils.AppHelper;
import com.renvinex.utils.DeviceInfo;

import app.data.tasks.ProfileUpdateTask;
import app.data.callbacks.ApiCallback;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ProfileEditActivity extends AppCompatActivity {


    /**
     * Persistent store that receives the updated session and the password-changed flag in
     * saveSession.
     */
    DeviceInfo prefs;
    AppHelper helper;
    Toolbar toolbar;
    ProgressDialog progressDialog;
    /**
     * Password rows and their dividers, shown only when the session type is "Normal".
     */
    LinearLayout passwordLayout, confirmPasswordLayout;
    View passwordDivider, confirmPasswordDivider;
    private EditText nameEdit, emailEdit, phoneEdit, passwordEdit, confirmPasswordEdit;

    /**
     * Reads the text fields when called, so it runs only after validateForm passes; the request
     * carries email, password, name, phone and the session user id. An empty password field is
     * sent as an empty string.
     */
    private void submitUpdate() {
        if (helper.isNetworkAvailable()) {
            ProfileUpdateTask updateTask = new ProfileUpdateTask(new ApiCallback() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onResult(String status, String responseCode, String message) {
                    progressDialog.dismiss();

                    if (status.equals("1")) {
                        switch (responseCode) {
                            case "1":
                                saveSession();
                                AppConfig.profileChanged = true;
                                finish();
                                // break, not return, so the server message is still toasted after
                                // finish().
                                break;
                            case "-1":
                                helper.showErrorDialog(getString(R.string.error_unauth_access), message);
                                return;
                            default:
                                // Matching on the message text ties this branch to the server's
                                // exact wording; any other text falls through to the toast.
                                if (message.contains("Email address already used")) {
                                    emailEdit.setError(message);
                                    emailEdit.requestFocus();
                                    return;
                                }
                                break;
                        }
                        Toast.makeText(ProfileEditActivity.this, message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ProfileEditActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                    }
                }
            },
                    helper.getAPIRequest("user_profile_update", 0, "", "", "", "", "", "", "", "", "",
                            emailEdit.getText().toString(),
                            passwordEdit.getText().toString(),
                            nameEdit.getText().toString(),
                            phoneEdit.getText().toString(),
                            AppConfig.session.getUserId(),
                            "",null));
            updateTask.execute();
        } else {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs only after a successful update because it overwrites the in-memory session with the
     * form values before persisting it with prefs.setSession. The password-changed flag is set to
     * false only when a new password was typed; an empty password field leaves it untouched.
     */
    private void saveSession() {
        AppConfig.session.setName(nameEdit.getText().toString());
        AppConfig.session.setEmail(emailEdit.getText().toString());
        AppConfig.session.setPhone(phoneEdit.getText().toString());
        prefs.setSession(AppConfig.session);
        if (!passwordEdit.getText().toString().equals("")) {
            prefs.setPasswordChanged(false);
        }
    }

    /**
     * Checks stop at the first failure, in order: blank name, blank email, password ending in a
     * space, then trimmed password against trimmed confirmation. Empty password and confirmation
     * pass, so other fields can be saved without a new password. Example: "abc" and " abc" match
     * after trim and pass, while "abc " fails earlier on the trailing space.
     */
    private Boolean validateForm() {
        // Old errors on name, email and confirmation are cleared first; the password field's error
        // is not cleared here.
        nameEdit.setError(null);
        emailEdit.setError(null);
        confirmPasswordEdit.setError(null);

        View focusView = null;

        if (nameEdit.getText().toString().trim().isEmpty()) {
            nameEdit.setError(getString(R.string.cannot_empty));
            focusView = nameEdit;
        } else if (emailEdit.getText().toString().trim().isEmpty()) {
            emailEdit.setError(getString(R.string.email_empty));
            focusView = emailEdit;
        } else if (passwordEdit.getText().toString().endsWith(" ")) {
            passwordEdit.setError(getString(R.string.pass_end_space));
            focusView = passwordEdit;
        } else {
            if (!passwordEdit.getText().toString().trim().equals(confirmPasswordEdit.getText().toString().trim())) {
                confirmPasswordEdit.setError(getString(R.string.pass_nomatch));
                focusView = confirmPasswordEdit;
            } else {
                return true;
            }
        }

        // focusView is non-null here because every branch that does not return assigns it.
        focusView.requestFocus();
        return false;
    }

    /**
     * Only name, phone and email are prefilled; the password fields stay as the layout leaves
     * them.
     */
    public void fillFields() {
        nameEdit.setText(AppConfig.session.getName());
        phoneEdit.setText(AppConfig.session.getPhone());
        emailEdit.setText(AppConfig.session.getEmail());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);

        prefs = new DeviceInfo(this);
        helper = new AppHelper(this);
        helper.applyWindowStyle(getWindow());
        helper.applyWindowTheme(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);
        
        toolbar = findViewById(R.id.toolbar_proedit);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AppCompatButton saveButton = findViewById(R.id.button_prof_update);
        passwordLayout = findViewById(R.id.ll_prof_edit_pass);
        confirmPasswordLayout = findViewById(R.id.ll_prof_edit_cpass);
        passwordDivider = findViewById(R.id.view_prof_edit_pass);
        confirmPasswordDivider = findViewById(R.id.view_prof_edit_cpass);
        nameEdit = findViewById(R.id.editText_profedit_name);
        emailEdit = findViewById(R.id.editText_profedit_email);
        phoneEdit = findViewById(R.id.editText_profedit_phone);
        passwordEdit = findViewById(R.id.editText_profedit_password);
        confirmPasswordEdit = findViewById(R.id.editText_profedit_cpassword);

        // Gives every input a background tint in the primary colour.
        ViewCompat.setBackgroundTintList(nameEdit, ColorStateList.valueOf(getResources().getColor(R.color.primary)));
        ViewCompat.setBackgroundTintList(emailEdit, ColorStateList.valueOf(getResources().getColor(R.color.primary)));
        ViewCompat.setBackgroundTintList(phoneEdit, ColorStateList.valueOf(getResources().getColor(R.color.primary)));
        ViewCompat.setBackgroundTintList(passwordEdit, ColorStateList.valueOf(getResources().getColor(R.color.primary)));
        ViewCompat.setBackgroundTintList(confirmPasswordEdit, ColorStateList.valueOf(getResources().getColor(R.color.primary)));

        // getType() needs a non-null session. For "Normal" the password rows are shown and the
        // email field is editable; for any other type the rows are hidden and the email field is
        // disabled.
        if (AppConfig.session.getType().equals("Normal" )) {
            passwordLayout.setVisibility(View.VISIBLE);
            confirmPasswordLayout.setVisibility(View.VISIBLE);
            passwordDivider.setVisibility(View.VISIBLE);
            confirmPasswordDivider.setVisibility(View.VISIBLE);
            emailEdit.setEnabled(true);
        } else {
            passwordLayout.setVisibility(View.GONE);
            confirmPasswordLayout.setVisibility(View.GONE);
            passwordDivider.setVisibility(View.GONE);
            confirmPasswordDivider.setVisibility(View.GONE);
            emailEdit.setEnabled(false);
        }

        LinearLayout adView = findViewById(R.id.ll_adView);
        helper.loadBanner(adView, com.google.android.gms.ads.AdSize.BANNER);

        fillFields();

        saveButton.setBackground(helper.createButtonBackground(getResources().getColor(R.color.primary)));

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateForm sets errors and focus itself, so a failed check needs no further
                // handling here.
                if (validateForm()) {
                    submitUpdate();
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow acts like Back and leaves without saving.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}

/*
 * Sends the typed email and password as a user_login API call in the background and turns the
 * server's answer into a signed-in session, an error dialog or a message dialog. A progress dialog
 * covers the request, and a link leads on to registration.
 */
package com.renvinex.thbmmbod;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.renvinex.utils.AppConfig;
import com.renvinex.utils.AppHelper;
import com.renvinex.utils.DeviceInfo;

import org.json.JSONObject;

import app.data.tasks.ApiTask;
import app.ui.models.User;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Sign-in screen, opened from the drawer, the login dialog and RegisterActivity (extra "from").
 * A user_login answer "1" becomes the session, kept in DeviceInfo too, and the screen closes.
 */
public class LoginActivity extends AppCompatActivity {

    AppHelper helper;
    EditText emailEdit, passwordEdit;
    ProgressDialog progressDialog;

    /**
     * Nothing is sent without a network. Otherwise the form carries only method, page 0, email and
     * password, because AppHelper.getAPIRequest leaves out the empty fields and the null image.
     */
    private void submitLogin() {
        if (!helper.isNetworkAvailable()) {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            return;
        }
        new ApiTask(helper.getAPIRequest("user_login", 0, "", "", "", "", "", "", "", "", "",
                emailEdit.getText().toString(), passwordEdit.getText().toString(), "", "", "", "", null)) {
            @Override
            protected void onPreExecute() {
                progressDialog.show();
            }

            @Override
            protected void onPostExecute(JSONObject answer) {
                // The progress dialog cannot be cancelled, so it stays from onPreExecute until
                // this dismiss, which runs before any outcome is handled.
                progressDialog.dismiss();
                JSONObject data = dataObjectOf(answer);
                // A null answer gets only the server error toast.
                if (answer == null) {
                    Toast.makeText(LoginActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                } else if (verdictOf(answer).equals("1") && data != null) {
                    AppConfig.session = new User(text(data, "user_id"), text(data, "name"), text(data, "email"),
                            text(data, "phone"), text(data, "type"));
                    // The session is set before it is stored, and only then does the screen close
                    // back to the one beneath it.
                    AppConfig.isLoggedIn = true;
                    new DeviceInfo(LoginActivity.this).setSession(AppConfig.session);
                    finish();
                } else if (verdictOf(answer).equals("-1")) {
                    helper.showErrorDialog(getString(R.string.error_unauth_access), messageOf(answer));
                } else {
                    helper.showMessageDialog(messageOf(answer));
                }
            }
        }.execute();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        helper = new AppHelper(this);
        helper.applyWindowStyle(getWindow());
        helper.applyWindowTheme(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // Not cancelable, so back cannot hide it while a login is running.
        progressDialog.setCancelable(false);

        emailEdit = findViewById(R.id.et_login_email);
        passwordEdit = findViewById(R.id.et_login_password);
        Button loginButton = findViewById(R.id.button_login);
        loginButton.setBackground(helper.createButtonBackground(getResources().getColor(R.color.primary)));

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitLogin();
            }
        });

        findViewById(R.id.tv_login_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration opens on top of this screen, which stays open beneath it.
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
    }
}

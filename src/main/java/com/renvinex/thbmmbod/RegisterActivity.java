/*
 * Collects name, email, password, confirmation and phone for a new account and sends them as a
 * "user_register" request with account type "Normal". The register button runs validateForm and,
 * when every check passes, submitRegistration, which starts RegisterTask with a RegisterCallback.
 * A successful response shows the server message and opens LoginActivity with
 * FLAG_ACTIVITY_CLEAR_TOP; error responses go to a dialog, the email field or a toast. The sign-in
 * link closes this screen.
 */
package com.renvinex.thbmmbod;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.renvinex.utils.AppHelper;
import com.renvinex.utils.DeviceInfo;

import app.data.tasks.RegisterTask;
import app.data.callbacks.RegisterCallback;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class RegisterActivity extends AppCompatActivity {



    AppHelper helper;

    EditText nameEdit, emailEdit, passwordEdit, confirmPasswordEdit, phoneEdit;
    TextView signInView;
    Button registerButton;
    /**
     * Shows the registering text and cannot be cancelled, so the user waits until onResult
     * dismisses it.
     */
    ProgressDialog progressDialog;

    private boolean isValidEmail(String email) {
        if (email.contains("@") && !email.contains(" ")) {
            return true;
        }
        return false;
    }

    /**
     * Reads the form when called and sends email, password, name and phone with an empty user id.
     * With no network connection only a toast is shown.
     */
    private void submitRegistration() {
        if (helper.isNetworkAvailable()) {
            RegisterTask registerTask = new RegisterTask(new RegisterCallback() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onResult(String status, String responseCode, String message, String uid, String name, String email, String phone) {
                    progressDialog.dismiss();

                    if (status.equals("1")) {
                        switch (responseCode) {
                            case "1":
                                Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                                // With finish() below, this registration screen is not left under
                                // the login screen; the empty "from" extra is passed for
                                // LoginActivity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("from", "");
                                startActivity(intent);
                                finish();
                                break;
                            case "-1":
                                helper.showErrorDialog(getString(R.string.error_unauth_access), message);
                                break;
                            default:
                                // Messages containing "already" or "Invalid email format" count as
                                // email problems and appear on the email field; matching depends
                                // on the server's wording, and other text falls through to a
                                // toast.
                                if (message.contains("already") || message.contains("Invalid email format")) {
                                    emailEdit.setError(message);
                                    emailEdit.requestFocus();
                                    break;
                                }
                                Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } else {
                        Toast.makeText(RegisterActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                    }
                }
            },
                    helper.getAPIRequest("user_register", 0, "", "", "", "Normal", "", "", "", "", "",
                            emailEdit.getText().toString(), passwordEdit.getText().toString(), nameEdit.getText().toString(), phoneEdit.getText().toString(),
                            "", "",null));
            registerTask.execute();
        } else {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops at the first failure, in order: blank name, blank email, email without "@" or with a
     * space, empty password, password ending in a space, empty confirmation, password not exactly
     * equal to confirmation, blank phone. Each failure sets the error and moves focus to that
     * field. Unlike the edit screen, passwords are compared without trimming, so password "abc"
     * with confirmation "abc " is a mismatch.
     */
    private Boolean validateForm() {
        View focusView = null;

        if (nameEdit.getText().toString().trim().isEmpty()) {
            nameEdit.setError(getResources().getString(R.string.enter_name));
            focusView = nameEdit;
            focusView.requestFocus();

        } else if (emailEdit.getText().toString().trim().isEmpty()) {
            emailEdit.setError(getResources().getString(R.string.enter_email));
            focusView = emailEdit;
            focusView.requestFocus();

        } else {
            // The untrimmed text is tested, so a leading or trailing space makes the email
            // invalid.
            if (!isValidEmail(emailEdit.getText().toString())) {
                emailEdit.setError(getString(R.string.error_invalid_email));
                focusView = emailEdit;
                focusView.requestFocus();

            } else {
                // Emptiness is not trimmed here: "   " passes this check but then fails the
                // trailing-space check.
                if (passwordEdit.getText().toString().isEmpty()) {
                    passwordEdit.setError(getResources().getString(R.string.enter_password));
                    focusView = passwordEdit;
                    focusView.requestFocus();
                } else if (passwordEdit.getText().toString().endsWith(" ")) {
                    passwordEdit.setError(getResources().getString(R.string.pass_end_space));
                    focusView = passwordEdit;
                    focusView.requestFocus();
                } else {
                    if (confirmPasswordEdit.getText().toString().isEmpty()) {
                        confirmPasswordEdit.setError(getResources().getString(R.string.enter_cpassword));
                        focusView = confirmPasswordEdit;
                        focusView.requestFocus();
                    } else {
                        if (!passwordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
                            confirmPasswordEdit.setError(getResources().getString(R.string.pass_nomatch));
                            focusView = confirmPasswordEdit;
                            focusView.requestFocus();
                        } else {
                            if (phoneEdit.getText().toString().trim().isEmpty()) {
                                phoneEdit.setError(getResources().getString(R.string.enter_phone));
                                focusView = phoneEdit;
                                focusView.requestFocus();
                            } else {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        new DeviceInfo(this);
        helper = new AppHelper(this);
        helper.applyWindowTheme(getWindow());
        helper.applyWindowStyle(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.registering));
        progressDialog.setCancelable(false);
        
        signInView = findViewById(R.id.tv_regis_signin);
        registerButton = findViewById(R.id.button_register);
        nameEdit = findViewById(R.id.et_regis_name);
        emailEdit = findViewById(R.id.et_regis_email);
        passwordEdit = findViewById(R.id.et_regis_password);
        confirmPasswordEdit = findViewById(R.id.et_regis_cpassword);
        phoneEdit = findViewById(R.id.et_regis_phone);

        registerButton.setBackground(helper.createButtonBackground(getResources().getColor(R.color.primary)));

        TextView alreadyAccount = findViewById(R.id.tv);
        alreadyAccount.setTypeface(alreadyAccount.getTypeface(), Typeface.BOLD);
        signInView.setTypeface(signInView.getTypeface(), Typeface.BOLD);
        registerButton.setTypeface(registerButton.getTypeface(), Typeface.BOLD);

        // The request is sent only when validateForm returns true; it has already reported any
        // error.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateForm()) {
                    submitRegistration();
                }
            }
        });

        // Closes this screen, going back to whatever is beneath it, instead of starting
        // LoginActivity.
        signInView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

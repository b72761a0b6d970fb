package com.renvinex.thbmmbod;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Sign-in screen. RegisterActivity opens it with the extra "from" = "" after a registration.
 * Shows only its title yet.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Login");
    }
}

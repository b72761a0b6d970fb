/*
 * Runs once at process start to set up app-wide state: the default font through ViewPump and
 * Calligraphy, stored settings from ConfigStore, the Facebook and Google ad SDKs, a Picasso
 * instance, the saved session in AppConfig and the night-mode choice. Screens later read
 * AppConfig.session and AppConfig.isLoggedIn as set here.
 */
package com.renvinex.thbmmbod;

import android.app.Application;
import android.os.StrictMode;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import com.facebook.FacebookSdk;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.renvinex.utils.AppConfig;
import com.renvinex.utils.ConfigStore;
import com.renvinex.utils.DeviceInfo;
import com.squareup.picasso.Picasso;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

public class MyApplication extends Application {

    DeviceInfo preferences;

    @Override
    public void onCreate() {
        super.onCreate();

        preferences = new DeviceInfo(getApplicationContext());


        // A VM policy built with no checks enabled replaces any earlier one, so no VM-wide
        // StrictMode violations are reported.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        ViewPump.Builder builder = ViewPump.builder();
        builder.addInterceptor(new CalligraphyInterceptor(
                new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/poppins_reg.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()));
        ViewPump.init(builder.build());
        ConfigStore dbAdapter = new ConfigStore(getApplicationContext());
        // ConfigStore's onCreate runs on the writable database at each start, before loadSettings
        // reads from it.
        dbAdapter.onCreate(dbAdapter.getWritableDatabase());

        dbAdapter.loadSettings();

        FacebookSdk.sdkInitialize(getApplicationContext());

        // Picasso starts through its manifest provider, which the host (Robolectric) does not
        // install. A second start in the same process keeps the first instance.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException e) {
            Log.d("MyApplication", "Picasso is set up already");
        }

        preferences = new DeviceInfo(this);

        // The user signed in before the restart, or a guest.
        AppConfig.session = preferences.getSession();
        // Any non-empty user id counts as logged in; an empty id means a guest.
        AppConfig.isLoggedIn = !AppConfig.session.getUserId().equals("");

        // Any stored value other than "system", "off" or "on" leaves the default night mode
        // unchanged.
        switch (preferences.getThemeMode()){
            case "system":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
            case "off":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case "on":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
        }

        // The completion callback is empty, so nothing waits for ad initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });



    }


}

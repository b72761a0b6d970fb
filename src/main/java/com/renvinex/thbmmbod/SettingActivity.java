/*
 * Shows the stored theme mode and notification choice as a radio group and a switch, and writes
 * each change back to DeviceInfo. Three parallel arrays link each theme mode's stored string, its
 * AppCompat night mode and its radio button by index.
 */
package com.renvinex.thbmmbod;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.renvinex.utils.DeviceInfo;

/**
 * Settings screen, opened from the drawer: the theme mode and notifications, kept in DeviceInfo.
 * MyApplication applies the theme mode at start and MainActivity reads the notification switch;
 * a new theme mode applies at once.
 */
public class SettingActivity extends AppCompatActivity {

    /** The theme modes of DeviceInfo, in the order of the radio buttons, and their night modes. */
    private static final String[] THEME_MODES = {"system", "off", "on"};
    /**
     * Must keep the same order as THEME_MODES and BUTTONS: index 1, for example, is "off",
     * MODE_NIGHT_NO and rb_theme_off.
     */
    private static final int[] NIGHT_MODES = {AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM,
            AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_YES};
    private static final int[] BUTTONS = {R.id.rb_theme_system, R.id.rb_theme_off, R.id.rb_theme_on};

    DeviceInfo settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        settings = new DeviceInfo(this);
        Toolbar toolbar = findViewById(R.id.toolbar_setting);
        toolbar.setTitle(getString(R.string.settings));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);

        RadioGroup themeGroup = findViewById(R.id.rg_theme);
        String themeMode = settings.getThemeMode();
        // The stored mode is checked before the listener is attached, so restoring it writes
        // nothing and changes no night mode; an unknown stored mode leaves every button unchecked.
        for (int i = 0; i < THEME_MODES.length; i++) {
            if (THEME_MODES[i].equals(themeMode)) {
                themeGroup.check(BUTTONS[i]);
            }
        }
        themeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < BUTTONS.length; i++) {
                    if (BUTTONS[i] == checkedId) {
                        settings.setThemeMode(THEME_MODES[i]);
                        // AppCompat applies a new default night mode to the running activities at
                        // once, so the stored string and the shown theme change together.
                        AppCompatDelegate.setDefaultNightMode(NIGHT_MODES[i]);
                    }
                }
            }
        });

        SwitchCompat notificationSwitch = findViewById(R.id.switch_notification);
        // As with the radio group, the switch is set before its listener, so showing the stored
        // value does not save it again.
        notificationSwitch.setChecked(settings.isNotificationOn());
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setNotificationOn(isChecked);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts as back, and the item still goes on to the superclass.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}

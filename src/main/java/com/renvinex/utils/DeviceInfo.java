package com.renvinex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Settings kept on the device (SharedPreferences "device_info").
 */
public class DeviceInfo {

    private static final String PREFS_NAME = "device_info";
    private static final String KEY_NOTIFICATION = "notification_on";
    private static final String KEY_THEME = "theme_mode";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_PASSWORD_CHANGED = "password_changed";

    private final SharedPreferences preferences;

    public DeviceInfo(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Push notifications wanted; on by default.
     */
    public boolean isNotificationOn() {
        return preferences.getBoolean(KEY_NOTIFICATION, true);
    }

    public void setNotificationOn(boolean on) {
        preferences.edit().putBoolean(KEY_NOTIFICATION, on).apply();
    }

    /**
     * "system" (default), "off" or "on".
     */
    public String getThemeMode() {
        return preferences.getString(KEY_THEME, "system");
    }

    public void setThemeMode(String mode) {
        preferences.edit().putString(KEY_THEME, mode).apply();
    }

    /**
     * This install's id, sent as the user id of requests made without a signed-in user. Made
     * once (a random UUID) and kept.
     */
    public String getUserId() {
        synchronized (DeviceInfo.class) {
            String id = preferences.getString(KEY_USER_ID, "");
            if (id.isEmpty()) {
                id = UUID.randomUUID().toString();
                preferences.edit().putString(KEY_USER_ID, id).commit();
            }
            return id;
        }
    }

    public void setPasswordChanged(boolean changed) {
        preferences.edit().putBoolean(KEY_PASSWORD_CHANGED, changed).apply();
    }
}

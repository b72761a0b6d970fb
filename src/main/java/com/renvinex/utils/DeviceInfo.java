package com.renvinex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import app.ui.models.User;

/**
 * Settings kept on the device (SharedPreferences "device_info").
 */
public class DeviceInfo {

    private static final String PREFS_NAME = "device_info";
    private static final String KEY_NOTIFICATION = "notification_on";
    private static final String KEY_THEME = "theme_mode";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_PASSWORD_CHANGED = "password_changed";
    /** Keys of the signed-in user's fields, in User's constructor order. */
    private static final String[] KEYS_SESSION = {"session_id", "session_name", "session_email", "session_phone", "session_type"};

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

    /**
     * Keeps user as the signed-in user; a guest (id "") signs out.
     */
    public void setSession(User user) {
        String[] values = {user.getUserId(), user.getName(), user.getEmail(), user.getPhone(), user.getType()};
        SharedPreferences.Editor editor = preferences.edit();
        for (int i = 0; i < KEYS_SESSION.length; i++) {
            editor.putString(KEYS_SESSION[i], values[i]);
        }
        editor.apply();
    }

    /**
     * The user kept by setSession, or a guest.
     */
    public User getSession() {
        String[] values = new String[KEYS_SESSION.length];
        for (int i = 0; i < KEYS_SESSION.length; i++) {
            values[i] = preferences.getString(KEYS_SESSION[i], "");
        }
        return new User(values[0], values[1], values[2], values[3], values[4]);
    }
}

package com.renvinex.utils;

import android.content.Context;

import com.facebook.FacebookSdk;

/**
 * Starts the Facebook SDK, for banners when AppConfig.adNetwork is not "admob".
 */
public class FacebookBanner {

    private final Context context;

    public FacebookBanner(Context context) {
        this.context = context;
    }

    public void initialize() {
        FacebookSdk.sdkInitialize(context);
    }
}

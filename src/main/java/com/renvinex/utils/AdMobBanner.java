/*
 * Starts the Mobile Ads SDK with the given context; the completion callback does nothing, so no
 * caller learns when starting has finished.
 */
package com.renvinex.utils;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Starts the AdMob SDK, for banners when AppConfig.adNetwork is "admob".
 */
public class AdMobBanner {

    /**
     * Held only to pass to MobileAds.initialize.
     */
    private final Context context;

    public AdMobBanner(Context context) {
        this.context = context;
    }

    public void initialize() {
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }
}

package com.renvinex.utils;

import android.content.Context;

import app.latest.interfaces.LoadListener;

/**
 * Loads the interstitial ad that AppHelper.showInterAd may show. (Not the Google AdLoader of
 * native ads.)
 */
public class AdLoader {

    private final Context context;
    private final LoadListener listener;

    public AdLoader(Context context, LoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Asks for an interstitial. No ad network is reachable (the ads SDK is a stand-in), so no ad
     * is ever filled and listener.onLoaded() is never called.
     */
    public void load() {
    }
}

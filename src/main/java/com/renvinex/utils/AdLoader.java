package com.renvinex.utils;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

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
     * Asks the ads SDK for an interstitial of AppConfig.interAdId; listener.onLoaded() is called
     * when one loads.
     */
    public void load() {
        InterstitialAd.load(context, AppConfig.interAdId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                listener.onLoaded();
            }
        });
    }
}

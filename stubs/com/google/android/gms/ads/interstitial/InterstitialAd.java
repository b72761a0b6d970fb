/*
 * Stand-in for Google Mobile Ads (not served here): the interstitial ad. No ad network is
 * reachable, so load() fills none and the callback hears nothing, as the banner AdView stays
 * empty.
 */
package com.google.android.gms.ads.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public abstract class InterstitialAd {

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
    }
}

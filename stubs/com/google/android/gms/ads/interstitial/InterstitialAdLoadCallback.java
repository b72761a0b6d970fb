/*
 * Stand-in for Google Mobile Ads (not served here): the callback of an interstitial load.
 * The stand-in fills no ad, so onAdLoaded is never called.
 */
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }
}

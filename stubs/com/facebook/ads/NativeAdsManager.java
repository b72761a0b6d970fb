/*
 * Stand-in for Facebook Audience Network (not served here): NativeAdsManager.
 * Ads never load: loadAds() reports a "No Fill" error to the listener.
 */
package com.facebook.ads;

import android.content.Context;

public class NativeAdsManager {

    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Calls onAdError with a "No Fill" error at once.
     */
    public void loadAds() {
        if (listener != null) {
            listener.onAdError(new AdError(1001, "No Fill"));
        }
    }

    /**
     * There are never any ads: returns null.
     */
    public NativeAd nextNativeAd() {
        return null;
    }

    public interface Listener {

        void onAdsLoaded();

        void onAdError(AdError adError);
    }
}

/*
 * Stand-in for Google Mobile Ads (not served here): a loaded native ad, with the asset getters
 * SongListAdapter.bindAdView reads. The stand-in AdLoader never produces one.
 */
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract Image getIcon();

    public abstract String getPrice();

    public abstract String getStore();

    public abstract Double getStarRating();

    public abstract String getAdvertiser();

    /**
     * An image asset of the ad.
     */
    public abstract static class Image {

        public abstract Drawable getDrawable();
    }

    /**
     * Called once for each native ad that loads.
     */
    public interface OnNativeAdLoadedListener {

        void onNativeAdLoaded(NativeAd nativeAd);
    }
}

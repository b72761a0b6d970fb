/*
 * Stand-in for Facebook Audience Network (not served here): a native ad with the getters
 * SongListAdapter reads. The stand-in NativeAdsManager never hands one out; one made directly
 * has no assets.
 */
package com.facebook.ads;

import android.view.View;

import java.util.List;

public class NativeAd {

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getSponsoredTranslation() {
        return null;
    }

    /**
     * Nothing to register: the stand-in takes no clicks.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView,
                                           List<View> clickableViews) {
    }
}

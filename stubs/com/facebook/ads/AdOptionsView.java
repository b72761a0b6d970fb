/*
 * Stand-in for Facebook Audience Network (not served here): the AdChoices view of a native ad.
 * A plain, empty View.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdOptionsView extends View {

    public AdOptionsView(Context context, NativeAd nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }
}

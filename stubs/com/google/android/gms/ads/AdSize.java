/*
 * Stand-in for Google Mobile Ads (not served here): AdSize, with the one constant the app
 * passes to AppHelper.loadBanner (BANNER).
 */
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}

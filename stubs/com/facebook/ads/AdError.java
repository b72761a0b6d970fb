/*
 * Stand-in for Facebook Audience Network (not served here): the error handed to
 * NativeAdsManager.Listener.onAdError.
 */
package com.facebook.ads;

public class AdError {

    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

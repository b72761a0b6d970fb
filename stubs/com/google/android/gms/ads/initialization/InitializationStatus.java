/*
 * Stand-in for Google Mobile Ads (not served here): the status handed to
 * OnInitializationCompleteListener. The app reads nothing from it.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}

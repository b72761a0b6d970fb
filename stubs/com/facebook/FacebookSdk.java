/*
 * Stand-in for the Facebook core SDK (sign-in/analytics service, not rebuilt here): FacebookSdk.
 * Initialising contacts nothing.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context applicationContext) {
    }
}

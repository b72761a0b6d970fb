/*
 * Stand-in for Google Mobile Ads (not served here): AdRequest, built only through its Builder.
 * It carries nothing: no ad is ever requested.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

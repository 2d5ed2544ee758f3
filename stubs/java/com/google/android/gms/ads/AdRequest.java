/*
 * The builder here has only build(), unlike the library's, which also takes targeting settings.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads request (not served here): an ad request with no settings.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

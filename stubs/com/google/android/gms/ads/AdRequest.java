/*
 * Stand-in for the Google Mobile Ads SDK, which is an ad service and not rebuilt here: only the
 * members this app calls. No ad ever loads, isLoaded() stays false and no listener is called.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

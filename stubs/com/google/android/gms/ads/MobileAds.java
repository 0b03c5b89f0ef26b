/*
 * Stand-in for the Google Mobile Ads SDK, which is an ad service and not rebuilt here: only the
 * members this app calls. No ad ever loads, isLoaded() stays false and no listener is called.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}

/*
 * Names the ad counters; AdHelper uses name() as the preferences key, and toString() returns the
 * same text as name().
 */
package com.ixdavio.freemusicdownloader.adhelper;

import android.support.annotation.NonNull;

public enum AdKey {
    SPLASH("SPLASH", 0),
    SWIPE("SWIPE", 1),
    DOWNLOAD("DOWNLOAD", 2),
    AUDIO_CLICK("AUDIO_CLICK", 3),
    RESUME("RESUME", 4);

    private String stringValue;
    private int intValue;

    private AdKey(String toString, int value) {
        stringValue = toString;
        intValue = value;
    }

    @NonNull
    @Override
    public String toString() {
        return stringValue;
    }

}

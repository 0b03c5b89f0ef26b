/*
 * Fixed set of keys, each carrying a string that matches its constant name and an integer equal to
 * its ordinal.
 */
package com.ixdavio.freemusicdownloader.helpers.ads;

import android.support.annotation.NonNull;

public enum AdKey {
    SPLASH("SPLASH", 0),
    SWIPE("SWIPE", 1),
    DOWNLOAD("DOWNLOAD", 2),
    THUMB_CLICK("THUMB_CLICK", 3),
    COPY("COPY", 4),
    LIKE("LIKE", 5),
    FAV_MENU("FAV_MENU", 6),
    DOWN_MENU("DOWN_MENU", 7),
    VIDEO("VIDEO", 8), EXIT("EXIT", 9),
    TAB_CHANGE("TAB_CHANGE", 10);
    private String stringValue;

    private int intValue;

    private AdKey(String toString, int value) {
        stringValue = toString;
        intValue = value;
    }

    /**
     * Returns the stored string, which equals name() for every constant.
     */
    @Override
    @NonNull
    public String toString() {
        return stringValue;
    }
}

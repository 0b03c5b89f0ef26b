/*
 * Names each kind of track list the player can be started from; MediaController stores a
 * constant's name() in preferences, and PlayerService compares that text with
 * TYPE_LIST_DOWNLOADED's name() when choosing a file or URL.
 */
package com.ixdavio.freemusicdownloader.player;

import android.support.annotation.NonNull;

public enum  ListType {
    TYPE_LIST_DOWNLOADED("TYPE_LIST_DOWNLOADED", 0),
    TYPE_LIST_TRACK("TYPE_LIST_TRACK", 1),
    TYPE_LIST_ALBUM("TYPE_LIST_ALBUM", 2),
    TYPE_LIST_ARTIST("TYPE_LIST_ARTIST", 3),
    TYPE_LIST_SEARCH("TYPE_LIST_SEARCH", 4),
    TYPE_LIST_FAVOURITE("TYPE_LIST_FAVOURITE", 5),
    TYPE_LIST_DEEP_LINK("TYPE_LIST_DEEP_LINK", 6),
    TYPE_LIST_DISCOVER("TYPE_LIST_DISCOVER", 7);

    private int intValue;
    private String stringValue;

    /**
     * Each constant passes its own name as the string, so toString returns the same text as
     * name().
     */
    ListType(String toString, int value) {
        stringValue = toString;
        intValue = value;
    }

    @Override
    @NonNull
    public String toString() {
        return stringValue;
    }


}

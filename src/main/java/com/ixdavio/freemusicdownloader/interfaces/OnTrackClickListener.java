package com.ixdavio.freemusicdownloader.interfaces;

import android.view.View;

import com.ixdavio.freemusicdownloader.models.TRACK;
import com.ixdavio.freemusicdownloader.player.ListType;

import java.util.ArrayList;

/**
 * position indexes into tracks, and listType tells which list the tracks came from.
 */
public interface OnTrackClickListener {
    void onTrackClick(ArrayList<TRACK> tracks, int position, ListType listType);

    void onTitleChange(String title);

    /**
     * resId is the popup's menu; page is the pager page that owns the list.
     */
    void onTrackOption(ArrayList<TRACK> tracks, int position, View view, int resId, int page, ListType listType);
}

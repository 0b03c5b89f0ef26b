/*
 * Callback pair for an ALBUM: one on click, one for download.
 */
package com.ixdavio.freemusicdownloader.interfaces;

import com.ixdavio.freemusicdownloader.models.ALBUM;

public interface OnAlbumClickListener {
    void onAlbumClick(ALBUM album);

    void onAlbumDownload(ALBUM album);
}

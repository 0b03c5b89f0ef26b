/*
 * Single callback that receives the ARTIST passed on a click.
 */
package com.ixdavio.freemusicdownloader.interfaces;

import com.ixdavio.freemusicdownloader.models.ARTIST;

public interface OnArtistClickListener {
    void onArtistClick(ARTIST artist);
}

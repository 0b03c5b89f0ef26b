/*
 * Single callback that receives the IMAGE passed on a discover click.
 */
package com.ixdavio.freemusicdownloader.interfaces;

import com.ixdavio.freemusicdownloader.models.IMAGE;

public interface OnDiscoverClickListener {
    void onDiscoverClick(IMAGE image);
}

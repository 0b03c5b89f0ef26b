/*
 * Single callback that passes a new title String to the implementer.
 */
package com.ixdavio.freemusicdownloader.interfaces;

public interface OnTitleChangeListener {
    void onTitleChange(String title);
}

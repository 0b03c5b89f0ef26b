/*
 * Single callback, onExitApp, that takes no arguments and returns nothing.
 */
package com.ixdavio.freemusicdownloader.interfaces;

public interface OnRattingDialogListener {
    void onExitApp();
}

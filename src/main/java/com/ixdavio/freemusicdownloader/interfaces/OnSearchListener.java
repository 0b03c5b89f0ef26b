/*
 * Single callback that hands an implementer a Fragment through onSearchFragmentLoad.
 */
package com.ixdavio.freemusicdownloader.interfaces;

import android.support.v4.app.Fragment;

public interface OnSearchListener {
    void onSearchFragmentLoad(Fragment fragment);
}

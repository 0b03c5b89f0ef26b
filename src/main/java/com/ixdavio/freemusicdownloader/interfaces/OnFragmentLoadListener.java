/*
 * Single callback that hands an implementer a Fragment through onFragmentLoad.
 */
package com.ixdavio.freemusicdownloader.interfaces;

import android.support.v4.app.Fragment;

public interface OnFragmentLoadListener {
    void onFragmentLoad(Fragment fragment);
}

/*
 * Single callback that takes an untyped Object payload; implementers must cast it.
 */
package com.ixdavio.freemusicdownloader.interfaces;

public interface OnFragmentVisibleListener {
    void onVisible(Object data);
}

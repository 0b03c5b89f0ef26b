/*
 * Passes the horizontal style attribute as default style, and setProgressWithAnim animates the
 * progress property from its current value to the new one over 300 ms.
 */
package com.ixdavio.freemusicdownloader.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar that slides to each new value.
 */
public class AnimateHorizontalProgressBar extends ProgressBar {

    public AnimateHorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public void setProgressWithAnim(int progress) {
        ObjectAnimator.ofInt(this, "progress", progress).setDuration(300).start();
    }
}

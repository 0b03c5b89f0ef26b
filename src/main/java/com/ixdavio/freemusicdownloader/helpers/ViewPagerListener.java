/*
 * Attaches a page-change listener to a ViewPager that forwards page selections to a one-method
 * callback.
 */
package com.ixdavio.freemusicdownloader.helpers;

import android.support.v4.view.ViewPager;

public abstract class ViewPagerListener {

    public static void set(final ViewPager viewPager, final OnViewPagerListener listener) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Only this event is forwarded; the scroll-progress and scroll-state callbacks below
            // are ignored.
            @Override
            public void onPageSelected(int position) {
                listener.onPage(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    public interface OnViewPagerListener {
        void onPage(int position);
    }
}

/*
 * Attaches one listener to a TabLayout that recolors icons as the selection moves; SRC_IN keeps
 * each icon's shape but replaces its colors with the filter's.
 */
package com.ixdavio.freemusicdownloader.helpers;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.design.widget.TabLayout;

public class TabChangeListener {

    /**
     * Tints the selected tab's icon white and the unselected ones a dimmer white.
     */
    public static void set(TabLayout tabLayout) {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs without an icon are skipped in both callbacks.
                if (tab.getIcon() != null)
                    tab.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // #80ffffff is white at alpha 0x80, about half opaque.
                if (tab.getIcon() != null)
                    tab.getIcon().setColorFilter(Color.parseColor("#80ffffff"), PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}

/*
 * Supplies the fragments and tab titles for the main ViewPager, mapping each index to a base tab
 * fragment and a label. Through getCount the pager only reaches indices 0 to 3: Home, Albums,
 * Artists and My Music. Both lookups fall back to Home for any index they don't handle.
 */
package com.ixdavio.freemusicdownloader.adapters.viewpager;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixdavio.freemusicdownloader.fragments.tabs.base.BaseAlbumFragment;
import com.ixdavio.freemusicdownloader.fragments.tabs.base.BaseArtistFragment;
import com.ixdavio.freemusicdownloader.fragments.tabs.base.BaseHomeFragment;
import com.ixdavio.freemusicdownloader.fragments.tabs.base.BaseMusicFragment;
import com.ixdavio.freemusicdownloader.fragments.tabs.base.BaseSearchFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * FragmentPagerAdapter calls this only when it has no fragment yet for the position, so each
     * call returns a new instance.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new BaseHomeFragment();
            case 1:
                return new BaseAlbumFragment();
            case 2:
                return new BaseArtistFragment();
            case 3:
                return new BaseMusicFragment();
            case 4:
                return new BaseSearchFragment();
        }

        return new BaseHomeFragment();
    }

    @Override
    public int getCount() {
        // The pager requests only positions below this count: four tabs, as downloads show
        // inside My Music.
        return 4;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles use the same index order as getItem, so each label matches the fragment at its
        // position.
        switch (position) {
            case 0:
                return "Home";
            case 1:
                return "Albums";
            case 2:
                return "Artists";
            case 3:
                return "My Music";
            case 4:
                return "Downloaded";
        }

        return "Home";
    }

}

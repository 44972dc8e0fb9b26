/*
 * FragmentStatePagerAdapter calls getItem for a new fragment whenever a page must be built, and
 * may destroy pages that are off screen. setPrimaryItem records whichever fragment the pager
 * shows, so callers can reach it through getCurrentFragment.
 */
package com.renvatro.android.smartpanicsNG.features.home.fragments.group;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.renvatro.android.smartpanicsNG.R;

/**
 * The two tabs of the home group screen: the members on a map and the members as a list. The order
 * of the titles must match the switch in getItem.
 */
public class GroupViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Must equal the length of tabtitles, because getPageTitle indexes that array by position.
     */
    final int PAGE_COUNT = 2;
    private final String[] tabtitles;

    private Fragment mCurrentFragment;

    public GroupViewPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        tabtitles = new String[]{context.getString(R.string.map), context.getString(R.string.group_list)};
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new GroupMapFragment();
            case 1:
                return new GroupListFragment();
        }
        // Positions other than 0 and 1 give null. Such positions are reached only if the count
        // exceeds 2.
        return null;
    }

    /**
     * Null until the pager has first set a primary item.
     */
    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The reference is replaced only when a different fragment becomes primary.
        if (getCurrentFragment() != object) {
            mCurrentFragment = ((Fragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabtitles[position];
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}

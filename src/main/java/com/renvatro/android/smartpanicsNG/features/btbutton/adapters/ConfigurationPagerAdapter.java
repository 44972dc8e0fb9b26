package com.renvatro.android.smartpanicsNG.features.btbutton.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the button set-up wizards, in the order given. The pages stay in memory, because the
 * wizard activities look up their views while moving between pages.
 */
public class ConfigurationPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public ConfigurationPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}

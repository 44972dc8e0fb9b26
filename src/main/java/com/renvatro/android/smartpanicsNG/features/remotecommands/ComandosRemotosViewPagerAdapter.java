/*
 * Supplies the two pages of the remote commands screen: position 0 is the send-commands fragment
 * and position 1 is the sent-commands list, and each gets the constructor's Bundle as its
 * arguments. Tab titles are read from string resources once, in the constructor, in the same order
 * as the pages.
 */
package com.renvatro.android.smartpanicsNG.features.remotecommands;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.remotecommands.comandosenviados.ComandosEnviadosFragment;
import com.renvatro.android.smartpanicsNG.features.remotecommands.enviarcomandos.EnviarComandosRemotosFragment;

public class ComandosRemotosViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Must match the length of tabTitles, because getPageTitle indexes that array directly.
     */
    private final int PAGE_COUNT = 2;
    private String tabTitles[] = null;
    private Context context;
    private Bundle bundle;

    ComandosRemotosViewPagerAdapter(FragmentManager fm, Context context, Bundle bundle) {
        super(fm);
        this.tabTitles = new String[]{context.getString(R.string.send_commands), context.getString(R.string.sent_commands)};
        this.bundle = bundle;
        this.context = context;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 2 and any other value also build the sent-commands fragment; with PAGE_COUNT at
        // 2, the pager asks only for positions 0 and 1.
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new EnviarComandosRemotosFragment();
                fragment.setArguments(bundle);
                break;
            case 1:
                fragment = new ComandosEnviadosFragment();
                fragment.setArguments(bundle);
                break;
            case 2:
                fragment = new ComandosEnviadosFragment();
                fragment.setArguments(bundle);
                break;
            default:
                fragment = new ComandosEnviadosFragment();
                fragment.setArguments(bundle);
                break;
        }
        return fragment;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // Throws for a position outside 0..1, because the array has two entries.
        return tabTitles[position];
    }

}

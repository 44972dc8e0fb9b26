/*
 * Builds a two-page tab pager for one account. Page 0 is an events list and page 1 is a map, and
 * each gets the account id as a fragment argument. Tab titles are resolved from string resources
 * once, at construction. The pager reports the shown page through setPrimaryItem, and this adapter
 * keeps that fragment so callers can reach it through getCurrentFragment.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.events;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.tvehicles.events.EventsFragment;

public class EventosCuentaViewPagerAdapter extends FragmentStatePagerAdapter {

    final int PAGE_COUNT = 2;

    Context context;

    String id_cuenta;

    String nombre_cuenta;

    String info;

    private String tabtitles[];

    private Fragment mCurrentFragment;


    public EventosCuentaViewPagerAdapter(FragmentManager fm, Context context, String id_cuenta, String nombre_cuenta, String info) {
        super(fm);
        this.context = context;
        this.id_cuenta = id_cuenta;
        this.nombre_cuenta = nombre_cuenta;
        this.info = info;
        // The order must match the positions in getItem: index 0 is the events title and index 1
        // is the map title. getPageTitle indexes this array directly, so any position other than 0
        // or 1 throws.
        tabtitles = new String[] {context.getString(R.string.events), context.getString(R.string.group_map)};
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // A new fragment is created on each call. The pager state adapter restores or recreates
        // pages itself, so the account id must travel in the arguments Bundle rather than in
        // constructor fields.
        switch (position) {
            case 0:
                fragment = new EventsFragment();
                Bundle b = new Bundle();
                b.putString(EventsFragment.ID_CUENTA, id_cuenta);
                fragment.setArguments(b);
                return fragment;
            case 1:
                fragment = new MapaEventosCuentaFragment();
                Bundle b1 = new Bundle();
                b1.putString(MapaEventosCuentaFragment.ID_CUENTA, id_cuenta);
                fragment.setArguments(b1);
                return fragment;
            default:
                return null;
         }
    }

    public Fragment getCurrentFragment(){
        return this.mCurrentFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The pager calls this repeatedly while scrolling and settling, so the field changes only
        // when a different page becomes primary.
        if (getCurrentFragment() != object) {
            this.mCurrentFragment = ((Fragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return tabtitles[position];
    }

}

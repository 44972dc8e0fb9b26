/*
 * Supplies the four tabs of the vehicle detail screen. getItem builds a new fragment for each
 * position from the vehicle: map, events, details and geofences. getPageTitle returns the matching
 * title. setPrimaryItem records which page is currently shown, so getCurrentFragment can return
 * it.
 */
package com.renvatro.android.smartpanicsNG.features.tvehicles.detail;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.Movil;
import com.renvatro.android.smartpanicsNG.features.tgroup.geofence.GeocercasFragment;
import com.renvatro.android.smartpanicsNG.features.tvehicles.events.EventsFragment;

public class VehicleDetailViewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Must equal both the length of tabtitles and the number of cases in getItem.
         */
        final int PAGE_COUNT = 4;
        // Tab Titles
        private String tabtitles[];
        Context context;

        private Fragment mCurrentFragment;

        protected Movil movil;

        public VehicleDetailViewPagerAdapter(Movil movil, FragmentManager fm, Context context) {

            super(fm);
            this.context = context;

            // Title order must follow getItem's positions; only the details title is upper-cased.
            tabtitles =  new String[]{context.getString(R.string.map), context.getString(R.string.events), context.getString(R.string.details_android).toUpperCase(), context.getString(R.string.geofences)};

            this.movil = movil;

        }
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return  VehicleDetailMapFragment.newInstance(movil);
                case 1:
                    // The events page takes the account id as a string rather than the vehicle
                    // object.
                    return  EventsFragment.newInstance(String.valueOf(movil.getCuentaId()));
                case 2:
                    return  VehicleDetailFragment.newInstance(movil);
                case 3:
                    return  GeocercasFragment.newInstance(movil, false);
            }
            // Reached only for positions outside 0 to 3.
            return null;
        }

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The pager calls this repeatedly; the field changes only when a different page becomes
        // primary.
        if (getCurrentFragment() != object) {
            mCurrentFragment = ((Fragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }


    /**
     * A position outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    @Override
        public CharSequence getPageTitle(int position) {
            // Generate title based on item position
            return tabtitles[position];
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }

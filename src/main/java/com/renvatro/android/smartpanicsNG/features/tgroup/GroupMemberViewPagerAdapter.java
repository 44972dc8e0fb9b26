/*
 * Supplies the page fragments and tab titles for the member detail pager, in one of two layouts
 * depending on which constructor built it. The SmartPanic constructor copies the device
 * identifiers and sets six pages: map, events, geofences, tracking, photo and configuration. The
 * Movil constructor sets four pages (map, events, photo, geofences) and blanks the IMEI and push
 * token. getItem maps a position to a factory method, and its switch must stay in the same order
 * as tabtitles for each type. setPrimaryItem records the fragment on screen so the hosting
 * activity can pass results to it.
 */
package com.renvatro.android.smartpanicsNG.features.tgroup;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.SmartPanic;
import com.renvatro.android.smartpanicsNG.domain.awcc.Movil;
import com.renvatro.android.smartpanicsNG.features.tgroup.geofence.GeocercasFragment;
import com.renvatro.android.smartpanicsNG.features.tgroup.location.UbicacionFragment;
import com.renvatro.android.smartpanicsNG.features.tgroup.photodevice.PhotoDeviceFragment;
import com.renvatro.android.smartpanicsNG.features.tgroup.settingsdevice.SettingsDeviceFragment;
import com.renvatro.android.smartpanicsNG.features.tgroup.tracking.SeguimientoFragment;
import com.renvatro.android.smartpanicsNG.features.tvehicles.events.EventsFragment;

public class GroupMemberViewPagerAdapter extends FragmentStatePagerAdapter {
	
	/**
	 * Both constructors overwrite this value, and getCount reports it to the pager. It must equal
	 * the tabtitles length, or getPageTitle would index past the array.
	 */
	private int PAGE_COUNT = 6;
	
    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
    
    private String tabtitles[];
    Context context;
	SmartPanic item;
	String id_sp;
	String id_usuario;
	String id_cuenta;
	String imei;
	String pushToken;
	/**
	 * Set to -1 for a SmartPanic and 1 for a Movil; every factory method branches on whether it is
	 * 1.
	 */
	int itemType;
	Movil itemMovil;

    public GroupMemberViewPagerAdapter(FragmentManager fragmentManager, Context context, SmartPanic item) {
        super(fragmentManager);
        this.context = context;
        this.imei = item.getImei();
		this.id_usuario = item.getNombre();
		this.id_cuenta = item.getCuentaId();
		this.id_sp = item.getId();
		this.pushToken = item.getPushToken();
        this.item = item;
        // Titles are in the same order as the SmartPanic cases in getItem.
        this.tabtitles = new String[] { context.getString(R.string.map), context.getString(R.string.events), context.getString(R.string.geofences), context.getString(R.string.tracking), context.getString(R.string.photo), context.getString(R.string.configuration_gps_android) };
        this.PAGE_COUNT = 6;
        this.itemType = -1;
    }
    
    public GroupMemberViewPagerAdapter(FragmentManager fragmentManager, Context context, Movil item) {
        super(fragmentManager);
        this.context = context;
        this.imei = "";
		this.id_usuario = item.getNombre();
		// Concatenating with an empty string turns the Movil's numeric account id into the String
		// form the SmartPanic path stores.
		this.id_cuenta = "" + item.getCuentaId();
		this.id_sp = item.getId();
		this.pushToken = "";
        this.itemMovil = item;
        this.itemType = 1;
        // The order matches the Movil cases: photo at position 2, geofences at position 3.
        this.tabtitles = new String[] { context.getString(R.string.map), context.getString(R.string.events), context.getString(R.string.photo), context.getString(R.string.geofences) };
        this.PAGE_COUNT = 4;
    }
    
    @Override
    public Fragment getItem(int position) {
        // Position 2 gives geofences for a SmartPanic but photo for a Movil. Positions 4 and 5 are
        // reached only when there are six pages.
        switch(position) {
           case 0:
               return getUbicacionFragment();
           case 1:
               return getEventosFragment();
           case 2:
               if (this.itemType != 1) {
               	return getGeocercasFragment();
               } else {
               	return getPhotoFragment();
               }
           case 3:
        	   if (this.itemType == 1) {
        		   	return getGeocercasFragment();
        	   } else {
        		   	return getTrackingFragment();
        	   }
           case 4: 
        	   	return getPhotoFragment();
           case 5: 
        	   	return getSettingsFragment();
           default:
               return null;
        }
       
       
    }
    
    private Fragment getUbicacionFragment() {
    	UbicacionFragment f1 = new UbicacionFragment();
        Bundle bundle = new Bundle();
        // Both parcelables are always added, and the one that does not match the type is null, so
        // the fragment has to pick one by TYPE_OBJECT.
        bundle.putInt("TYPE_OBJECT", itemType);
        bundle.putParcelable("SMARTPANIC_OBJECT", item);
		bundle.putParcelable("MOVIL_OBJECT", itemMovil);
        if (itemType != 1) {
            bundle.putString("IMEI", imei);
			bundle.putString("PUSH_TOKEN", pushToken);
        } else {
			// A Movil passes its account id as an int, whereas a SmartPanic passes IMEI and push
			// token strings.
			bundle.putInt("MOVIL_CUENTA_ID", itemMovil.getCuentaId());
		}
        f1.setArguments(bundle);

        return f1;
    }
    
    private Fragment getEventosFragment() {
    	Fragment f1 = new EventsFragment();
    	Bundle bundle = new Bundle();
    	if (itemType != 1) {
			bundle.putString("ID_CUENTA", id_cuenta);
			bundle.putString("ID_USUARIO", id_usuario);
    	} else {
			// For a Movil only the account id is sent, built from the Movil itself, and no
			// ID_USUARIO is sent.
			bundle.putString("ID_CUENTA", itemMovil.getCuentaId() + "");
		}
    	f1.setArguments(bundle);

    	return f1;
    }
    
    private Fragment getGeocercasFragment() {
		if (itemType != 1) {
			return GeocercasFragment.newInstance(item);
		} else {
			return GeocercasFragment.newInstance(itemMovil, true);
		}
    }

    private Fragment getPhotoFragment() {
		if (itemType != 1) {
			return PhotoDeviceFragment.newInstance(item);
		} else {
			return PhotoDeviceFragment.newInstance(itemMovil);
		}
    }

    private Fragment getTrackingFragment() {
		Fragment f1 = new SeguimientoFragment();
		Bundle bundle = new Bundle();
		// The tracking page gets the device id (id_sp) under the fragment's own user-id key.
		bundle.putString(SeguimientoFragment.ID_USUARIO, id_sp);
		bundle.putString("IMEI", imei);
		bundle.putString("PUSH_TOKEN", pushToken);
		f1.setArguments(bundle);

		return f1;
    }

    private Fragment getSettingsFragment() {
        // Only position 5 calls this, and that position exists only in the six-page SmartPanic
        // layout, so item is set whenever it runs.
        return SettingsDeviceFragment.newInstance(item);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabtitles[position];
    }
    
    private Fragment mCurrentFragment;

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The pager calls this again and again, so the reference is replaced only when a different
        // page becomes primary.
        if (getCurrentFragment() != object) {
            mCurrentFragment = ((Fragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }
    
}

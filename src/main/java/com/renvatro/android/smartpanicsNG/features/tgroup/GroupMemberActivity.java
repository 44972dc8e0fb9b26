/*
 * Shows a tabbed detail screen for one tracked item, which is either a SmartPanic device or a
 * Movil, chosen by an int type flag. onCreate reads the item and the flag from the launching
 * Intent on first start, or from the saved Bundle after recreation. onSaveInstanceState writes
 * them back under the same keys, so both paths read the same data. Once the item is known,
 * findAndInitViews sets the title and builds a GroupMemberViewPagerAdapter for the matching type,
 * then connects it to the sliding tab strip. Activity results are passed on to whichever page
 * fragment the adapter last marked as primary.
 */
package com.renvatro.android.smartpanicsNG.features.tgroup;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.SmartPanic;
import com.renvatro.android.smartpanicsNG.domain.awcc.Movil;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.common.tabs.SlidingTabLayout;

public class GroupMemberActivity extends RenvaTroActivity {
	
	static final String TAG = "GroupMemberActivity";
	
	/**
	 * DEVICE_OBJECT holds either item type, so TYPE_OBJECT must always travel with it to tell
	 * which field to read it into.
	 */
	public static String DEVICE_OBJECT = "DEVICE_OBJECT";
	public static String TYPE_OBJECT = "TYPE_OBJECT";
	public static String ID_CUENTA = "ID_CUENTA";
	public static String IMEI = "IMEI";
	public static String ID_SP = "ID_SP";
	public static String ID_USUARIO = "ID_USUARIO";
	public static String NOMBRE_USUARIO = "NOMBRE_USUARIO";
	public static String PUSH_TOKEN = "PUSH_TOKEN";

	
	SmartPanic item;
	TextView labelTitle;
	SlidingTabLayout mSlidingTabLayout;
	GroupMemberViewPagerAdapter adapter;
	String id_sp;
	String id_usuario;
	String id_cuenta;
	String imei;
	String nombre_usuario;
	String pushToken;
	// 1 = Movil, any other value = SmartPanic
	private int itemType;
    private Movil movilItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_group_member);
		Log.d(TAG, "onCreate");
		
		if (savedInstanceState == null) {

		
			// A missing extra defaults to 2, so a caller that sends no type is treated as a
			// SmartPanic.
			itemType = getIntent().getIntExtra(TYPE_OBJECT, 2);
			if (itemType != 1) {
				item = (SmartPanic) getIntent().getParcelableExtra(DEVICE_OBJECT);
			} else {
				movilItem = (Movil) getIntent().getParcelableExtra(DEVICE_OBJECT);
			}
			
		} else {
			
			// getInt returns 0 when the key is absent, which also leads into the SmartPanic
			// branch.
			itemType = savedInstanceState.getInt(TYPE_OBJECT);
			if (itemType != 1) {
				item = savedInstanceState.getParcelable(DEVICE_OBJECT);
			} else {
				movilItem = savedInstanceState.getParcelable(DEVICE_OBJECT);
			}
			
		}

		if (itemType != 1) {
			
			// If no SmartPanic arrived, the title and pager are never set up and only the
			// background image is applied.
			if (item != null) {
	
				imei = item.getImei();
				id_usuario = item.getNombre();
				id_cuenta = item.getCuentaId();
				id_sp = item.getId();
				nombre_usuario = item.getNombre();
				pushToken = item.getPushToken();
				
				findAndInitViews();
	
			}
			
		} else {
			
			// A pet or vehicle is titled with its name too.
			nombre_usuario = movilItem.getNombre();
			findAndInitViews();
			
		}
		
		setBackgroundImage();
	}	
	
	@Override
    protected void findAndInitViews() {

		labelTitle = (TextView) findViewById(R.id.act_event_estaqui_txt_title);
		labelTitle.setText(nombre_usuario);
		
		ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
	
		// The constructor overload fixes the page count and tab order: six pages for a SmartPanic,
		// four for a Movil.
		if (itemType != 1) {
			adapter = new GroupMemberViewPagerAdapter(getSupportFragmentManager(), this, item);
		} else {
			adapter = new GroupMemberViewPagerAdapter(getSupportFragmentManager(), this, movilItem);
		}
		
		viewPager.setAdapter(adapter);
		
		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		// Grey strip background; the divider colour has alpha 00, so it is fully transparent and
		// hides the tab dividers.
		mSlidingTabLayout.setBackgroundColor(Color.parseColor("#ABABAB"));
		mSlidingTabLayout.setDividerColors(Color.parseColor("#00FFFFFF"));
		mSlidingTabLayout.setViewPager(viewPager);
		
    }
		
	@Override
    protected void onSaveInstanceState(Bundle outState) {

		if (itemType != 1) {
			outState.putParcelable(DEVICE_OBJECT, item);
		} else {
			outState.putParcelable(DEVICE_OBJECT, movilItem);
		}
		// The type is saved next to the object so that onCreate restores the object into the
		// matching field.
		outState.putInt(TYPE_OBJECT, itemType);
		
        super.onSaveInstanceState(outState);

    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the fragment the pager currently shows receives the result; other pages are not
        // told.
        if (adapter.getCurrentFragment() != null) {
            adapter.getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }
	
}

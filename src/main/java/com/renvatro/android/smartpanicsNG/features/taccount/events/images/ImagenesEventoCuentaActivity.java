/*
 * Hosts the account image-event list. It reads the account id and title from the intent, shows the
 * title in upper case and adds ImagenEventoCuentaFragment with the id as its argument.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.events.images;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

public class ImagenesEventoCuentaActivity extends RenvaTroActivity {

    public static String ID_CUENTA = "ID_CUENTA";
    public static String TITLE = "TITLE";
    
    final static String TAG = "ImagenesEventoCuentaActivity";
    String id_cuenta;
    String activityTitle;
    TextView title;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.imagen_evento_cuenta_activity);
		Log.d(TAG, "onCreate");
		
		id_cuenta = getIntent().getStringExtra(ID_CUENTA);
		activityTitle = getIntent().getStringExtra(TITLE);
		
		// This must run after the extras are read, because it uses activityTitle.
		findAndInitViews();
		setBackgroundImage();
		
		// The fragment is added only on first creation. After recreation the fragment manager
		// restores the existing fragment, so adding it again would stack a duplicate.
		if (savedInstanceState == null) {
			ImagenEventoCuentaFragment imagenEventoCuentaFragment = new ImagenEventoCuentaFragment();
			Bundle args = new Bundle();
			args.putString(ImagenEventoCuentaFragment.ID_CUENTA, id_cuenta);
			imagenEventoCuentaFragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.container, imagenEventoCuentaFragment).commit();
		}
	}
    
    @Override
    protected void findAndInitViews() {
    	title = (TextView) findViewById(R.id.text_title);
    	// Expects the TITLE extra to be present. It is upper-cased using the default locale.
    	title.setText(activityTitle.toUpperCase());
    }

}

/*
 * Hosts the account information screen. It reads the account id, the INFO JSON string and a title
 * from the intent, shows the title in upper case, and on first creation adds
 * InformacionCuentaFragment with the id and INFO as arguments. When the activity is recreated, the
 * saved state is non-null and the fragment manager restores the existing fragment instead.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.information;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

public class InformacionCuentaActivity extends RenvaTroActivity {

    public static String ID_CUENTA = "ID_CUENTA";
    public static String INFO = "INFO";
    public static String TITLE = "TITLE";
    
    private final static String TAG = "InformacionCuentaActivity";
    String id_cuenta;
    String info;
    String activityTitle;
    TextView title;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_medical_information_account);
		Log.d(TAG, "onCreate");
		
		id_cuenta = getIntent().getStringExtra(ID_CUENTA);
		info = getIntent().getStringExtra(INFO);
		activityTitle = getIntent().getStringExtra(TITLE);
		
		// This must follow the intent reads, because it uses activityTitle.
		findAndInitViews();
		setBackgroundImage();
		
		if (savedInstanceState == null) {
            InformacionCuentaFragment fragment = new InformacionCuentaFragment();
			Bundle args = new Bundle();
            args.putString(InformacionCuentaFragment.ID_CUENTA, id_cuenta);
            args.putString(InformacionCuentaFragment.INFO, info);
			fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
		}
	}
    
    @Override
    protected void findAndInitViews() {
    	title = (TextView) findViewById(R.id.text_title);
    	title.setText(activityTitle.toUpperCase());
    }
    
}

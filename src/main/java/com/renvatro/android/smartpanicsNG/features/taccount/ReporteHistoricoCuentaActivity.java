/*
 * Hosts the historic event report for one account. It reads the account id and a title from the
 * intent and shows the title in upper case. It then embeds an EventsFragment configured with that
 * id and the REPORTE_HISTORICO flag set.
 */
package com.renvatro.android.smartpanicsNG.features.taccount;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.tvehicles.events.EventsFragment;

public class ReporteHistoricoCuentaActivity extends RenvaTroActivity {
	static final String TAG = ReporteHistoricoCuentaActivity.class.getSimpleName();

	public static String ID_CUENTA = "ID_CUENTA";
	String id_cuenta;

	public static String TITLE = "TITLE";
	String activityTitle;
	TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reporte_historico_cuenta_activity);

		Log.d(TAG, "onCreate");

		id_cuenta = getIntent().getStringExtra(ID_CUENTA);
		activityTitle = getIntent().getStringExtra(TITLE);

		// findAndInitViews needs activityTitle, so the extras are read first.
		findAndInitViews();
		setBackgroundImage();

		// After recreation the fragment manager restores the existing fragment. Adding it only on
		// a fresh start avoids a second copy in the container.
		if(savedInstanceState == null){
			/* ADD FRAGMENT */
			EventsFragment eventosCuentaFragment = new EventsFragment();

			Bundle args = new Bundle();
			args.putString(EventsFragment.ID_CUENTA, id_cuenta);
			args.putBoolean(EventsFragment.REPORTE_HISTORICO, true);
			eventosCuentaFragment.setArguments(args);

			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, eventosCuentaFragment)
					.commit();
		}
	}

	@Override
	protected void findAndInitViews() {
		title = findViewById(R.id.text_title);
		title.setText(activityTitle.toUpperCase());
	}
}

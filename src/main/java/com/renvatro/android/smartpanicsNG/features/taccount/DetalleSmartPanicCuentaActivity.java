/*
 * Shows a read-only detail screen for one SmartPanic device. onCreate parses the JSON string
 * passed under INFO into a SmartPanic, then findAndInitViews copies its fields into labelled
 * TextViews and setBackgroundImage runs. Numeric settings are turned into display text: the
 * tracking state picks one of three strings, group and home-button flags become yes/no or
 * visible/hidden, and distance and time get a unit suffix. The activity closes itself when the
 * JSON cannot be parsed.
 */
package com.renvatro.android.smartpanicsNG.features.taccount;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.SmartPanic;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DetalleSmartPanicCuentaActivity extends RenvaTroActivity {
	static final String TAG = DetalleSmartPanicCuentaActivity.class.getSimpleName();
	TextView title;

	/**
	 * Intent extra key whose value must be a JSON object string that SmartPanic.parseJson can
	 * read.
	 */
	public static String INFO = "INFO";
	SmartPanic smartPanic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detalle_smartpanic_cuenta_activity);

		Log.d(TAG, "onCreate");

		/* PARSE DATA */
		String newData = getIntent().getStringExtra(INFO);
		// On a JSONException the screen finishes and returns before findAndInitViews, so the views
		// are never filled from a half-built smartPanic.
		try {
			JSONObject object = new JSONObject(newData);
			smartPanic = new SmartPanic();
			smartPanic.parseJson(object);
		} catch (JSONException e) {
			e.printStackTrace();
			finish();
			return;
		}

		// Must run after parsing, since every view reads from smartPanic.
		findAndInitViews();
		setBackgroundImage();
	}

	@Override
	protected void findAndInitViews(){
		title = (TextView) findViewById(R.id.text_title);
		title.setText(smartPanic.getNombre());

		TextView textViewTelefono = findViewById(R.id.textViewTelefono);
		textViewTelefono.setText(smartPanic.getTelefono());

		TextView textViewImei = findViewById(R.id.textViewImei);
		textViewImei.setText(smartPanic.getImei());

		TextView textViewName = findViewById(R.id.textViewName);
		textViewName.setText(smartPanic.getNombre());

		TextView textViewAwccUser = findViewById(R.id.textViewAwccUser);
		textViewAwccUser.setText(smartPanic.getAwccUser());

		TextView textViewSegDisponible = findViewById(R.id.textViewSegDisponible);
		// Tracking state 0 means unavailable, 1 available but off, and 2 available and on; any
		// other value leaves the layout's own text in place.
		switch (smartPanic.getTrackingEnabled()){
			case 0:
				textViewSegDisponible.setText(getString(R.string.unavailable));
				break;
			case 1:
				textViewSegDisponible.setText(getString(R.string.available_off));
				break;
			case 2:
				textViewSegDisponible.setText(getString(R.string.available_on));
				break;
		}

		TextView textViewSegDistancia = findViewById(R.id.textViewSegDistancia);
		// Locale.US keeps plain ASCII digits, so a distance of 150 shows as "150m".
		textViewSegDistancia.setText(String.format(Locale.US, "%dm", smartPanic.getTrackingDistance()));

		TextView textViewSegTiempo = findViewById(R.id.textViewSegTiempo);
		// A tracking time of 5 shows as "5'".
		textViewSegTiempo.setText(String.format(Locale.US, "%d'", smartPanic.getTrackingTime()));

		TextView textViewGrupoDisponible = findViewById(R.id.textViewGrupoDisponible);
		// Only 0 maps to "no"; every other value, not just 1, shows "yes". The home-button rows
		// below follow the same rule with hidden and visible.
		textViewGrupoDisponible.setText(getString(smartPanic.getGroupEnabled() == 0 ? R.string.no : R.string.yes));

		TextView textViewGrupoCantidad = findViewById(R.id.textViewGrupoCantidad);
		textViewGrupoCantidad.setText(String.valueOf(smartPanic.getGroupMax()));

		TextView textViewPanic = findViewById(R.id.textViewPanic);
		textViewPanic.setText(smartPanic.getBtnHomePanico() == 0 ? getString(R.string.hidden) : getString(R.string.visible));

		TextView textViewAssistance = findViewById(R.id.textViewAssistance);
		textViewAssistance.setText(smartPanic.getBtnHomeAsistencia() == 0 ? getString(R.string.hidden) : getString(R.string.visible));

		TextView textViewFire = findViewById(R.id.textViewFire);
		textViewFire.setText(smartPanic.getBtnHomeFuego() == 0 ? getString(R.string.hidden) : getString(R.string.visible));

		TextView textViewOnMyWay = findViewById(R.id.textViewOnMyWay);
		textViewOnMyWay.setText(smartPanic.getBtnHomeEnCamino() == 0 ? getString(R.string.hidden) : getString(R.string.visible));
	}
}

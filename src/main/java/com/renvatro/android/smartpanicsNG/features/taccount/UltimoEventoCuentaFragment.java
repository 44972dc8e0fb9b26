/*
 * Displays the last alarm signal of an account. The code and its date come from an InfoCuenta
 * passed as a JSON string under the INFO argument, and their labels come from string resources.
 * The views are filled once in onViewCreated; nothing is fetched or refreshed.
 */
package com.renvatro.android.smartpanicsNG.features.taccount;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.InfoCuenta;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class UltimoEventoCuentaFragment extends Fragment {
	private static final String TAG = UltimoEventoCuentaFragment.class.getSimpleName();

	public static final String ID_CUENTA = "ID_CUENTA";
	String id_cuenta;

	public static final String INFO = "INFO";
	InfoCuenta infoCuenta;

	TextView textViewLastSignalName;
	TextView textViewLastSignalDate;

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		return inflater.inflate(R.layout.ultimo_evento_cuenta, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if(getArguments() != null){
			if(getArguments().containsKey(ID_CUENTA)){
				id_cuenta = getArguments().getString(ID_CUENTA);
			}
			// infoCuenta is read below without a null check, so the INFO argument must be present
			// and parse to an object.
			if(getArguments().containsKey(INFO)){
				Gson gson = new Gson();
				infoCuenta = gson.fromJson(getArguments().getString(INFO), InfoCuenta.class);
			}
		}

		textViewLastSignalName = view.findViewById(R.id.textViewLastSignalName);
		textViewLastSignalDate = view.findViewById(R.id.textViewLastSignalDate);

		/* SET VIEWS */
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);

		// Each line is the label resource, one space, then the value.
		textViewLastSignalName.setText(getString(R.string.code_android) + " " + infoCuenta.getAlarma());
		// The date is written as day/month/year and then 24-hour time with seconds. Every field
		// has two digits except the four-digit year, and Locale.US keeps the digits ASCII.
		textViewLastSignalDate.setText(getString(R.string.date_time_android) + " " + sdf.format(infoCuenta.getFechaAlarmaDate()));
	}
}

/*
 * Shows the observations text of one account, fetched from the app server's REST endpoint for that
 * account id. onViewCreated reads the id and optional info from the arguments and wires the retry
 * button. It then either reuses a response saved across recreation or calls getData. getData
 * switches to the loading view and issues an authenticated GET. The callback stores the raw body
 * in restResponse and hands it to parseResponse, which fills the text or falls back to the retry
 * view.
 */
package com.renvatro.android.smartpanicsNG.features.taccount;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.DetalleCuenta;
import com.renvatro.android.smartpanicsNG.domain.awcc.InfoCuenta;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.Util;

public class ObservacionesCuentaFragment extends Fragment {
	private static final String TAG = ObservacionesCuentaFragment.class.getSimpleName();

	public static final String ID_CUENTA = "ID_CUENTA";
	String id_cuenta;

	public static final String INFO = "INFO";
	InfoCuenta infoCuenta;

	/* Rest */
	private String restResponse = "";
	private ScrollView contentLayout;
	private RelativeLayout loading;
	private RelativeLayout reintentarLayout;
	private AppCompatButton reintentarButton;

	TextView textViewObservations;

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		return inflater.inflate(R.layout.observaciones_cuenta, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if(getArguments() != null){
			if(getArguments().containsKey(ID_CUENTA)){
				id_cuenta = getArguments().getString(ID_CUENTA);
			}
			if(getArguments().containsKey(INFO)){
				Gson gson = new Gson();
				infoCuenta = gson.fromJson(getArguments().getString(INFO), InfoCuenta.class);
			}
		}

		contentLayout = view.findViewById(R.id.scrollView);
		reintentarLayout = view.findViewById(R.id.layoutReintentar);
		reintentarButton = view.findViewById(R.id.buttonReintentar);
		reintentarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retrying repeats the whole request, including resetting the visible views.
				getData();
			}
		});
		loading = view.findViewById(R.id.loading);
		loading.setVisibility(View.GONE);

		textViewObservations = view.findViewById(R.id.textViewObservations);

		/* CHECK RESPONSE */
		if(savedInstanceState != null && savedInstanceState.containsKey("response")){
			// Restoring the last raw body means recreation re-parses it instead of repeating the
			// request.
			restResponse = savedInstanceState.getString("response");
		}

		// A null or empty body counts as no data and triggers a fresh request.
		if(restResponse != null && !restResponse.equals("")){
			parseResponse(restResponse);
		} else {
			getData();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		try{
			// Saves the raw response, not the parsed object, under the same "response" key that
			// onViewCreated reads. Any exception while storing is ignored so that saving state
			// still continues.
			outState.putString("response", restResponse);
		} catch (Exception e){}

		super.onSaveInstanceState(outState);
	}

	private void getData(){
		// Hides content and retry before showing the spinner; the callback or parseResponse later
		// decides which one becomes visible.
		reintentarLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);

		final String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
		// The URL is the server ip, a colon, the port, then /rest/cuenta/ and the account id, with
		// the timestamp parameter from Util appended.
		String url = RenvaTroApplication.getAppServerData().getIp() + ":" + port + "/rest/cuenta/" + id_cuenta;
		url += Util.getTimeStampParam(true);

		// The stored user token is passed to HttpGetRequest together with the URL.
		String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();

		HttpRequestListener callback = new HttpRequestListener(){
			@Override
			public void onProgressUpdated(int steps) {

			}

			@Override
			public void onRequestFinished(boolean result, String response) {
				// Loading is hidden before the detached check, so the spinner is switched off even
				// when the rest of the callback is skipped.
				if(loading != null){
					loading.setVisibility(View.GONE);
				}

				// Stops once the fragment has no activity, since the view updates below need a
				// live screen.
				if(getActivity() == null){
					return;
				}

				if(result){
					restResponse = response;
					parseResponse(restResponse);
				} else {
					contentLayout.setVisibility(View.GONE);
					reintentarLayout.setVisibility(View.VISIBLE);
				}
			}
		};

		HttpGetRequest request = new HttpGetRequest(url, token, callback);
		request.execute();
	}

	/**
	 * Checks for a detached fragment because it is called both from the request callback and from
	 * onViewCreated. Any exception from Gson or from reading the result shows the retry view
	 * instead of content.
	 */
	void parseResponse(String response) {
		if(getActivity() == null){
			return;
		}

		try {
			DetalleCuenta detalle = (new Gson()).fromJson(response, DetalleCuenta.class);
			textViewObservations.setText(detalle.getObservacion());
			contentLayout.setVisibility(View.VISIBLE);
		} catch(Exception e){
			e.printStackTrace();
			contentLayout.setVisibility(View.GONE);
			reintentarLayout.setVisibility(View.VISIBLE);
		}
	}
}

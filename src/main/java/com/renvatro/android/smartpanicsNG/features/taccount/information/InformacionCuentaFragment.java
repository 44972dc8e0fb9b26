/*
 * Shows one account's details by combining two sources. InfoCuenta comes from the INFO argument
 * JSON, and DetalleCuenta is fetched from /rest/cuenta/<id>. getData shows the loading view and
 * sends the GET. The callback stores the raw body in restResponse and calls parseResponse, which
 * fills the text views. Any failure shows the retry layout, whose button calls getData again. The
 * raw body is saved in the instance state, so recreation re-renders without a new request.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.information;

import android.os.Bundle;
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

public class InformacionCuentaFragment extends Fragment {

    public static final String ID_CUENTA = "ID_CUENTA";
    public static final String INFO = "INFO";
	private ScrollView contentLayout;
	TextView textViewAddress1, textViewPhone, textViewAccountCode, textViewAccountType, textViewCity;
	String id_cuenta;
	/**
	 * Parsed once from the arguments. parseResponse needs it for street, type, city, province and
	 * postal code.
	 */
	InfoCuenta infoCuenta;

	private RelativeLayout loading;
	private RelativeLayout reintentarLayout;
	private AppCompatButton reintentarButton;
	/**
	 * Holds the raw server body. Empty means nothing has been received yet.
	 */
	private String restResponse = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.informacion_cuenta, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            if (getArguments().containsKey(ID_CUENTA))
                id_cuenta = getArguments().getString(ID_CUENTA);

            if (getArguments().containsKey(INFO)) {
                String info = getArguments().getString(INFO);
                infoCuenta = new Gson().fromJson(info, InfoCuenta.class);
            }
        }

        contentLayout = (ScrollView) view.findViewById(R.id.scrollView);
        reintentarLayout = (RelativeLayout) view.findViewById(R.id.layoutReintentar);

        reintentarButton = (AppCompatButton) view.findViewById(R.id.buttonReintentar);
        reintentarButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getData();
            }
        });

        loading = (RelativeLayout) view.findViewById(R.id.loading);
        loading.setVisibility(View.GONE);

        textViewAddress1 = (TextView) view.findViewById(R.id.textViewAddress1);
        textViewCity = (TextView) view.findViewById(R.id.textViewCity);

        textViewPhone = (TextView) view.findViewById(R.id.textViewPhone);
        textViewAccountType = (TextView) view.findViewById(R.id.textViewAccountType);
        textViewAccountCode = (TextView) view.findViewById(R.id.textViewAccountCode);

        if (savedInstanceState != null && savedInstanceState.containsKey("response"))
            restResponse = savedInstanceState.getString("response");

        // getString can return null, so the null check comes before the empty check.
        if (restResponse != null && !restResponse.equals("")) {
            parseResponse(restResponse);
        } else {
            getData();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            // The raw body is saved even when it is empty. An empty value still leads to a fetch
            // on restore.
            outState.putString("response", restResponse);
        } catch (Exception e) { }

        super.onSaveInstanceState(outState);
    }
	
	/**
	 * Hides the retry and content layouts and shows the loading view, so only the loading view is
	 * visible until the callback.
	 */
	private void getData() {
		reintentarLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
		
		String PORT = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
		String baseUrl = RenvaTroApplication.getAppServerData().getIp()+":"+PORT+"/rest/cuenta/"+id_cuenta;
		
		String url = baseUrl + Util.getTimeStampParam(true);
		
		String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();
		
		new HttpGetRequest(url, token, new HttpRequestListener() {
			
			@Override
			public void onRequestFinished(boolean result, String entity) {
				// The loading view is hidden before the detach check, so it is cleared even when
				// the rest is skipped.
				if (loading != null)
					loading.setVisibility(View.GONE);

				if (getActivity() == null)
					return;
				
				// Success parses the body. Failure leaves the content hidden and offers the retry
				// button.
				if (result) {
					restResponse = entity;
					parseResponse(entity);
				} else {
					contentLayout.setVisibility(View.GONE);
					reintentarLayout.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onProgressUpdated(int progress) {
			}
		}).execute();
	}
	
	void parseResponse(String entity){
		// The fragment may already be detached when the response arrives
		if (getActivity() == null) {
            return;
        }

		try {
			// Phone, account name and situation come from this response; the other fields come
			// from infoCuenta. Any exception is caught below, including a null infoCuenta when no
			// INFO argument was given. It then hides the content and shows the retry layout.
			DetalleCuenta cuenta = (new Gson()).fromJson(entity, DetalleCuenta.class);
				    		
    		textViewAddress1.setText(getString(R.string.address)+":\n"+infoCuenta.getCalle());
			textViewPhone.setText(getString(R.string.phone_2_android)+"\n"+cuenta.getTelefono());
    		textViewAccountType.setText(getString(R.string.account_type_android)+"\n"+infoCuenta.getTipo());
    		// The account name and situation are separated by three spaces.
    		textViewAccountCode.setText(getString(R.string.account_code_android)+"\n"+cuenta.getAccountName()+"   "+cuenta.getSituacion());
    		// Produces, for example, "Town, Region (1234)" under the city label.
    		textViewCity.setText(getString(R.string.city)+":\n"+infoCuenta.getLocalidad()+", "+infoCuenta.getProvincia()+" ("+infoCuenta.getCodigoPostal()+")");
    		contentLayout.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			ex.printStackTrace();
			contentLayout.setVisibility(View.GONE);
			reintentarLayout.setVisibility(View.VISIBLE);
		}
	}
	
}

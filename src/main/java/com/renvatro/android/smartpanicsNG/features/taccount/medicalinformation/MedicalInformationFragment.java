/*
 * Loads the medical-information records of one account from the REST server and lists them through
 * InfoMedicaCuentaAdapter; tapping a row opens MedicalInformationDetailAccountActivity for that
 * record. getData shows the refresh spinner and starts the request, and its callback passes the
 * body to parseResponse, which replaces lista and installs a new adapter. lista is shared by the
 * adapter, the click handler and onSaveInstanceState, which saves it as JSON so a recreated
 * fragment can rebuild the list without a new request. loadingItems marks a request in flight.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.medicalinformation;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccInfoMedica;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MedicalInformationFragment extends Fragment {
    private static final String TAG = MedicalInformationFragment.class.getSimpleName();

    public static String ID_CUENTA = "ID_CUENTA";
    String id_cuenta;
    private RelativeLayout loading;
    /**
     * This list is reassigned rather than mutated, and each new list gets a new adapter. Row
     * clicks index into it by position.
     */
    private ArrayList<AwccInfoMedica> lista = new ArrayList<>();
    private ListView listView;
    private SwipeRefreshLayout swipeContainer;
    private RelativeLayout reintentarLayout;
    private AppCompatButton reintentarButton;
    /**
     * An empty value means there is no data yet and makes onViewCreated fetch. Otherwise it holds
     * the last raw response or the JSON restored from saved state.
     */
    private String restResponse = "";
    private static final String REST_RESPONSE = "REST_RESPONSE";

    public MedicalInformationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreate");

        View view = inflater.inflate(R.layout.info_medica_cuenta, container, false);
        return view;

    }

    /**
     * Set to true when getData starts and back to false when its callback runs.
     */
    boolean loadingItems = false;

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            if (getArguments().containsKey(ID_CUENTA)) {
                id_cuenta = getArguments().getString(ID_CUENTA);
            }

        }

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        reintentarLayout = (RelativeLayout) view.findViewById(R.id.layoutReintentar);
        reintentarButton = (AppCompatButton) view.findViewById(R.id.buttonReintentar);
        reintentarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        listView = (ListView) view.findViewById(R.id.list);
        listView.setDividerHeight(0);
        // The tapped record is sent as the INFO extra, which the detail activity reads with
        // getParcelableExtra.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                AwccInfoMedica info = lista.get(position);

                Intent intent = new Intent(getActivity(), MedicalInformationDetailAccountActivity.class);
                intent.putExtra(MedicalInformationDetailAccountActivity.INFO, info);

                startActivity(intent);

            }
        });

        // The saved value is the serialized lista, a JSON array of the same shape that
        // parseResponse reads.
        if (savedInstanceState != null) {

            if (savedInstanceState.containsKey(REST_RESPONSE)) {
                restResponse = savedInstanceState.getString(REST_RESPONSE);
            }

        }

        loading = (RelativeLayout) view.findViewById(R.id.loading);
        loading.setVisibility(View.GONE);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadList();
            }
        });
        swipeContainer.setColorSchemeResources(R.color.darkGrayRenvaTro, R.color.grayRenvaTro, R.color.darkGrayRenvaTro, R.color.black);

        // Three cases: with no data it fetches; with restored state it rebuilds lista from the
        // saved JSON; otherwise the fragment instance kept lista while only its view was
        // recreated, so the list is just reattached.
        if (restResponse.equals("")) {
            getData();
        } else if (savedInstanceState != null) {
            Type type = new TypeToken<ArrayList<AwccInfoMedica>>() {
            }.getType();
            lista = new Gson().fromJson(restResponse, type);
            listView.setAdapter(new InfoMedicaCuentaAdapter(getActivity(), lista));
        } else {
            listView.setAdapter(new InfoMedicaCuentaAdapter(getActivity(), lista));
        }
    }

    /**
     * Clears the list on screen before fetching again, so pull-to-refresh shows an empty list
     * until the new response arrives.
     */
    private void reloadList() {
        lista = new ArrayList<>();
        listView.setAdapter(new InfoMedicaCuentaAdapter(getActivity(), lista));
        getData();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Gson gson = new Gson();
        // Nothing is saved while a request is running, so a fragment recreated at that point finds
        // no REST_RESPONSE and fetches again.
        if (!loadingItems) {
            String adata = gson.toJson(lista);
            outState.putString(REST_RESPONSE, adata);
        }
        super.onSaveInstanceState(outState);
    }

    public void getData() {
        loadingItems = true;
        reintentarLayout.setVisibility(View.GONE);
        // Posting defers setRefreshing to the swipe layout's message queue, since getData can run
        // while onViewCreated is still setting the view up.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });


        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        // Uses the same server ip, port, token and Util.getTimeStampParam suffix as the detail
        // screen, here with the account's MedicalInfo path.
        String baseUrl = RenvaTroApplication.getAppServerData().getIp() + ":" + port + "/Rest/Cuenta/" + id_cuenta + "/MedicalInfo?page=1&start=0";
        String url = baseUrl + Util.getTimeStampParam(false);
        String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        HttpGetRequest request = new HttpGetRequest(url, token, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String response) {

                // A detached fragment has no activity, so the callback stops before touching views
                // or showing a Toast.
                if (getActivity() == null) return;

                if (loading != null) loading.setVisibility(View.GONE);
                // On success parseResponse stops the spinner. On failure a long Toast is shown and
                // the spinner is stopped here.
                if (success) {
                    restResponse = response;
                    parseResponse(response);
                } else {
                    Toast.makeText(getActivity(), R.string.connection_error_android, Toast.LENGTH_LONG).show();
                    swipeContainer.setRefreshing(false);
                }
                loadingItems = false;
            }

            @Override
            public void onProgressUpdated(int progress) {
            }
        });
        request.execute();
    }

    void parseResponse(String response) {
        try {

            Type type = new TypeToken<ArrayList<AwccInfoMedica>>() {
            }.getType();
            // The response is expected to be a bare JSON array; any other shape throws, is
            // swallowed, and the refresh spinner stops.
            ArrayList<AwccInfoMedica> items = new Gson().fromJson(response, type);
            lista = items;
            // A fresh adapter over the new list replaces the old one instead of notifying it of
            // the change.
            listView.setAdapter(new InfoMedicaCuentaAdapter(getActivity(), lista));
            swipeContainer.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
            swipeContainer.setRefreshing(false);
        }
    }
}

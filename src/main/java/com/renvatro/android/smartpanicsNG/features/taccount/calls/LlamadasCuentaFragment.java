/*
 * Shows two lists for one account: calls from the p_recepcion search endpoint, filtered by account
 * id and estado 8, and recorded audio from the p_grabacion_audio endpoint. The requests are
 * chained: getData fetches the calls and, only on success, calls getGrabadasData. Each raw JSON
 * response is kept in a field and saved in onSaveInstanceState, so a recreated view re-parses it
 * instead of fetching again. Pull-to-refresh and the retry button both restart the chain. Tapping
 * a recorded row opens AudioActivity with that row's file URL.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.calls;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccLlamadaGrabada;
import com.renvatro.android.smartpanicsNG.domain.awcc.LlamadaGrabadaResult;
import com.renvatro.android.smartpanicsNG.domain.awcc.LlamadasResult;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia.AudioActivity;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.Util;

public class LlamadasCuentaFragment extends Fragment {

    private static final String TAG = "LlamadasCuentaFragment";

    /**
     * Argument key for the account id; the id is spliced unquoted into both JSON filters, so if it
     * is absent the filter value becomes the text null.
     */
    public static String ID_CUENTA = "ID_CUENTA";
    String id_cuenta;

    private final static String REST_RESPONSE = "REST_RESPONSE";
    private final static String REST_GRABADAS_RESPONSE = "REST_GRABADAS_RESPONSE";
    /**
     * Raw JSON of the last successful calls response; the empty string means not yet loaded and
     * makes onViewCreated fetch again.
     */
    private String restResponse = "";
    /**
     * Same as restResponse, but for the recordings list.
     */
    private String restGrabadasResponse = "";

    private SwipeRefreshLayout swipeContainer;
    private RecyclerView listRealizadas;
    private RecyclerView listGrabadas;

    private RelativeLayout reintentarLayout;
    private RelativeLayout loading;
    private AppCompatButton reintentarButton;


    public LlamadasCuentaFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG,"onCreate");
        return inflater.inflate(R.layout.llamadas_cuenta, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments may be missing entirely, so they are null-checked before the key lookup.
        if(getArguments() != null) {
            if(getArguments().containsKey(ID_CUENTA)){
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

        listRealizadas = (RecyclerView) view.findViewById(R.id.list);
        final LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        listRealizadas.setNestedScrollingEnabled(false);
        listRealizadas.setLayoutManager(manager);

        listGrabadas = (RecyclerView) view.findViewById(R.id.listGrabadas);
        final LinearLayoutManager managerGrabadas = new LinearLayoutManager(getActivity());
        listGrabadas.setNestedScrollingEnabled(false);
        listGrabadas.setLayoutManager(managerGrabadas);

        loading = (RelativeLayout) view.findViewById(R.id.loading);
        // The swipe spinner is the visible progress indicator; this overlay stays hidden and each
        // callback hides it again.
        loading.setVisibility(View.GONE);


        // Cached responses must be restored before the fetch-or-parse decision below.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(REST_RESPONSE)) {
                restResponse = savedInstanceState.getString(REST_RESPONSE);
            }
            if (savedInstanceState.containsKey(REST_GRABADAS_RESPONSE)) {
                restGrabadasResponse = savedInstanceState.getString(REST_GRABADAS_RESPONSE);
            }
        }

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        swipeContainer.setColorSchemeResources(R.color.darkGrayRenvaTro, R.color.grayRenvaTro, R.color.darkGrayRenvaTro, R.color.black);

        // If either cache is empty, both lists are fetched. For example, if the calls loaded but
        // the recordings request failed before a rotation, the restored restGrabadasResponse is ""
        // and both requests run again.
        if ((restResponse.equals("")) || (restGrabadasResponse.equals(""))) {
            getData();
        } else {
            parseResponse(restResponse);
            parseGrabadasResponse(restGrabadasResponse);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Empty strings are stored too, so after recreation they still trigger a fetch.
        outState.putString(REST_RESPONSE, restResponse);
        outState.putString(REST_GRABADAS_RESPONSE, restGrabadasResponse);
        super.onSaveInstanceState(outState);
    }

    public void getData() {
        reintentarLayout.setVisibility(View.GONE);

        // Posted to the view's queue so the spinner is turned on after the current layout pass,
        // since this also runs from onViewCreated.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });

        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        // The filter is a JSON array encoded with Uri.encode and only the first page of at most 25
        // rows is requested. With id_cuenta "42" the decoded filter reads
        // [{"property":"o2.rec_iidcuenta","value":42},{"property":"o.rec_nestado","value":8}].
        String url = RenvaTroApplication.getAppServerData().getIp() + ":" + port + "/rest/search/p_recepcion?page=1&start=0&limit=25&filter=" + Uri.encode("[{\"property\":\"o2.rec_iidcuenta\",\"value\":" + id_cuenta + "},{\"property\":\"o.rec_nestado\",\"value\":8}]");
        url = url + Util.getTimeStampParam(false);

        // The stored user token is passed as the request's authorization value.
        String authorization = RenvaTroApplication.getAppConfigData().getAwccUserToken();

        HttpGetRequest getRequest = new HttpGetRequest(
                url,
                authorization,
                new HttpRequestListener() {
                    @Override
                    public void onProgressUpdated(int percentLoaded) {

                    }

                    @Override
                    public void onRequestFinished(boolean requestSucceed, String response) {

                        // The response can arrive after the fragment has left its activity;
                        // returning here avoids building a Toast or adapter without a context.
                        if (getActivity() == null)
                            return;

                        if (loading != null) {
                            loading.setVisibility(View.GONE);
                        }

                        if (requestSucceed) {
                            // The spinner goes off briefly here, then getGrabadasData turns it
                            // back on for the second request.
                            swipeContainer.setRefreshing(false);
                            restResponse = response;
                            parseResponse(response);
                            // Recordings are fetched only after the calls request succeeds, so a
                            // failure here leaves the recordings list and cache untouched.
                            getGrabadasData();
                        } else {
                            // On failure the previous cached response and adapter stay in place;
                            // the retry layout is not shown by this path.
                            Toast.makeText(getActivity(), R.string.connection_error_android, Toast.LENGTH_LONG).show();
                            swipeContainer.setRefreshing(false);
                        }
                    }
                });
        getRequest.execute();
    }


    /**
     * Mirrors getData for the recordings endpoint; it is normally reached only through getData's
     * success callback.
     */
    public void getGrabadasData() {
        reintentarLayout.setVisibility(View.GONE);

        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });

        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        // Recordings are filtered by account id alone, again first page only, at most 25 rows.
        String url = RenvaTroApplication.getAppServerData().getIp() + ":" + port + "/rest/search/p_grabacion_audio?page=1&start=0&limit=25&filter=" + Uri.encode("[{\"property\":\"gra_iidcuenta\",\"value\":" + id_cuenta + "}]");
        url = url + Util.getTimeStampParam(false);

        String authorization = RenvaTroApplication.getAppConfigData().getAwccUserToken();

        HttpGetRequest getRequest = new HttpGetRequest(
                url,
                authorization,
                new HttpRequestListener() {
                    @Override
                    public void onProgressUpdated(int percentLoaded) {

                    }

                    @Override
                    public void onRequestFinished(boolean requestSucceed, String response) {

                        if (getActivity() == null)
                            return;

                        if (loading != null) {
                            loading.setVisibility(View.GONE);
                        }

                        if (requestSucceed) {
                            // The response is cached before parsing, so a body that fails to parse
                            // is still saved and re-parsed on recreation.
                            restGrabadasResponse = response;
                            parseGrabadasResponse(response);
                        } else {
                            Toast.makeText(getActivity(), R.string.connection_error_android, Toast.LENGTH_LONG).show();
                            // On success there is no setRefreshing call here;
                            // parseGrabadasResponse clears the spinner.
                            swipeContainer.setRefreshing(false);
                        }
                    }
                });
        getRequest.execute();
    }


    void parseGrabadasResponse(String response) {
        try {
            // Parse errors, including malformed JSON, are caught below and only printed, leaving
            // the previous adapter in place.
            final LlamadaGrabadaResult llamadasResult = new Gson().fromJson(response, LlamadaGrabadaResult.class);
            LlamadaGrabadaCuentaAdapter llamadaGrabadaAdapter = new LlamadaGrabadaCuentaAdapter(getActivity(), llamadasResult.getRows(), new LlamadaGrabadaInterface() {
                @Override
                public void requestAudioPlay(int position) {
                    // llamadasResult is captured by the listener, so the tapped position indexes
                    // the same row list the adapter was built from.
                    AwccLlamadaGrabada llamadaGrabada = llamadasResult.getRows().get(position);

                    Intent intent = new Intent(getContext(), AudioActivity.class);
                    intent.putExtra("EXTRA_MULTI_URL", llamadaGrabada.getArchivoURL());
                    startActivity(intent);
                }
            });
            listGrabadas.setAdapter(llamadaGrabadaAdapter);
            // For the recordings request, this is the only point where the spinner is cleared
            // after a successful response.
            swipeContainer.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    void parseResponse(String response) {
        try {
            LlamadasResult llamadasResult = new Gson().fromJson(response, LlamadasResult.class);
            // A new adapter is built on every parse, replacing the list's previous contents rather
            // than appending.
            LlamadaCuentaAdapter llamadaAdapter = new LlamadaCuentaAdapter(getActivity(), llamadasResult.getRows());
            listRealizadas.setAdapter(llamadaAdapter);
            // Needed for the restore path from onViewCreated; after a fetch the callback has
            // already cleared the spinner.
            swipeContainer.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }





}

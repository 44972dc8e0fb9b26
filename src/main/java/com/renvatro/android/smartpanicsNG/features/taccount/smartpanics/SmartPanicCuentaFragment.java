/*
 * Lists the smart panics of one account. It queries a search endpoint filtered by the account id,
 * parses the "rows" array into SmartPanic objects and binds them through SmartPanicCuentaAdapter.
 * Tapping a row opens DetalleSmartPanicCuentaActivity with that item's JSON. smartPanicResult is
 * shared state: parseResponse replaces it, the click listener indexes into it, and
 * onSaveInstanceState serializes it with Gson. onViewCreated reads that serialized form back so
 * that a recreated fragment can rebuild the list without a new request.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.smartpanics;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.SmartPanic;
import com.renvatro.android.smartpanicsNG.domain.awcc.SmartPanicResult;
import com.renvatro.android.smartpanicsNG.features.taccount.DetalleSmartPanicCuentaActivity;
import com.renvatro.android.smartpanicsNG.networking.TokenType;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartPanicCuentaFragment  extends  Fragment {

    /**
     * Bundle key for the Gson form of smartPanicResult.
     */
    private static final String REST_RESPONSE = "REST_RESPONSE";
    private static final String TAG = SmartPanicCuentaFragment.class.getSimpleName();

    public static String ID_CUENTA = "ID_CUENTA";
    String id_cuenta;

    private ListView listView;
    private RelativeLayout loading;
    private SwipeRefreshLayout swipeContainer;
    private RelativeLayout reintentarLayout;
    private AppCompatButton reintentarButton;

    SmartPanicResult smartPanicResult;
    /**
     * An empty value means nothing has been loaded yet. onViewCreated uses that to decide whether
     * to fetch.
     */
    private String restResponse = "";

    /**
     * Set to true when a request starts and cleared when its callback finishes.
     */
    boolean loadingItems = false;

    //**********************************************************************************************
    //region Life Cycle.

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG,"onCreate");
        return inflater.inflate(R.layout.usuarios_cuenta, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null && getArguments().containsKey(ID_CUENTA)) {
            id_cuenta = getArguments().getString(ID_CUENTA);
        }

        swipeContainer = view.findViewById(R.id.swipeContainer);
        reintentarLayout = view.findViewById(R.id.layoutReintentar);
        reintentarButton = view.findViewById(R.id.buttonReintentar);
        reintentarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        listView = view.findViewById(R.id.list);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The position maps straight onto the rows because the adapter is built on this
                // same list.
                SmartPanic smartPanic = smartPanicResult.getRows().get(position);

                Intent i = new Intent(getActivity(), DetalleSmartPanicCuentaActivity.class);
                i.putExtra(DetalleSmartPanicCuentaActivity.INFO, smartPanic.getJson());
                startActivity(i);
            }

        });

        // After recreation, the saved JSON replaces the empty default, which makes the fetch below
        // get skipped.
        if (savedInstanceState != null && savedInstanceState.containsKey(REST_RESPONSE)) {
            restResponse = savedInstanceState.getString(REST_RESPONSE);
        }

        loading = view.findViewById(R.id.loading);
        loading.setVisibility(View.GONE);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

        swipeContainer.setColorSchemeResources(R.color.darkGrayRenvaTro,
                R.color.grayRenvaTro,
                R.color.darkGrayRenvaTro,
                R.color.black);

        // Three cases are handled here. With no response, the list is fetched. With saved state,
        // the list is rebuilt from the saved JSON. Otherwise the view is being recreated on the
        // same instance, and the earlier parsed smartPanicResult is reused.
        if (restResponse.equals("")) {
            getData();
        } else if (savedInstanceState != null) {
            Gson gson = new Gson();
            // The saved state holds smartPanicResult serialized by Gson, not the raw server body,
            // so it is read back with Gson rather than with parseResponse.
            smartPanicResult = gson.fromJson(restResponse, SmartPanicResult.class);
            listView.setAdapter(new SmartPanicCuentaAdapter(getActivity(), smartPanicResult.getRows()));
        } else {
            listView.setAdapter(new SmartPanicCuentaAdapter(getActivity(), smartPanicResult.getRows()));
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing to save until a result has been loaded
        if (smartPanicResult != null) {
            Gson gson = new Gson();
            String json = gson.toJson(smartPanicResult);
            outState.putString(REST_RESPONSE, json);
        }
        super.onSaveInstanceState(outState);
    }

    //endregion
    //**********************************************************************************************
    //region Networking

    public void getData(){

        // Hiding the retry layout here means each new attempt starts from the normal list state.
        loadingItems = true;
        reintentarLayout.setVisibility(View.GONE);

        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });

        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        // The limit of 1000 on page 1 fetches the account's entries in a single request.
        String baseUrl = RenvaTroApplication.getAppServerData().getIp()+":"+port+"/rest/search/smartpaniccuenta?page=1&start=0&limit=1000";
        // For account 42 the filter is [{"property":"CuentaId","value":42}]. The id is inserted
        // without quotes.
        String aFilter = "[{\"property\":\"CuentaId\",\"value\":" + id_cuenta + "}]";
        // Uri.encode percent-encodes the brackets, braces, quotes and colons so the filter fits in
        // a single query parameter.
        String url = baseUrl + "&" + "filter=" + Uri.encode(aFilter);
        url += Util.getTimeStampParam(false);
        String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();

        // HYBRID is the token type passed to this HttpGetRequest constructor.
        TokenType tokenType = TokenType.HYBRID;

        HttpGetRequest httpGetRequest = new HttpGetRequest(url, new HttpRequestListener() {

            @Override
            public void onRequestFinished(boolean result, String responseData) {

                if (getActivity() == null) {
                    return;
                }

                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }

                // Like the start of the request, the spinner is stopped through post on the view
                // queue.
                swipeContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeContainer.setRefreshing(false);
                    }
                });

                if (result) {
                    // The body is stored before parsing, so a later onViewCreated on this instance
                    // skips the fetch.
                    restResponse = responseData;
                    parseResponse(responseData);

                } else {
                    Toast.makeText(getActivity(), R.string.connection_error_android, Toast.LENGTH_LONG).show();
                }

                loadingItems = false;
            }

            @Override
            public void onProgressUpdated(int progress) {

            }
        }, tokenType) ;

        httpGetRequest.execute();

    }

    //endregion
    //**********************************************************************************************
    //region Parser JSON


    void parseResponse(String responseData) {
        // The outer catch covers failures outside JSON parsing, such as building the adapter.
        try {

            smartPanicResult = new SmartPanicResult();
            List<SmartPanic> rows = new ArrayList<>();

            // On malformed JSON or a missing "rows" key, the JSONException is caught here. rows
            // stays as it was at that point, so that list, possibly empty, is still bound below.
            try {
                JSONObject json = new JSONObject(responseData);
                JSONArray jsonRows =  json.getJSONArray("rows");

                for (int i=0; i < jsonRows.length() ; i++) {
                    SmartPanic smartPanic = new SmartPanic();
                    // An entry whose parseJson returns false is dropped. Click positions still
                    // match because the adapter is built on this filtered list.
                    boolean isOk = smartPanic.parseJson(jsonRows.getJSONObject(i));
                    if (isOk) {
                        rows.add(smartPanic);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            smartPanicResult.setRows(rows);
            listView.setAdapter(new SmartPanicCuentaAdapter(getActivity(), smartPanicResult.getRows()));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //endregion

}

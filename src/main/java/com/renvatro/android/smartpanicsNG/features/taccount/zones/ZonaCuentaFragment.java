/*
 * Loads the zones of one account from the server into a pull-to-refresh list. onViewCreated reads
 * the account id from the arguments and wires the retry button and the swipe gesture to getData.
 * It then either requests data or rebuilds the list from JSON kept in the saved state. getData
 * builds a filtered, sorted REST query and sends an authenticated GET; on success parseResponse
 * reads the rows field of the wrapped response and attaches a new adapter. onSaveInstanceState
 * stores a plain JSON array, which is a different shape from the server response, so restoring
 * parses a list rather than the wrapper.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.zones;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccZona;
import com.renvatro.android.smartpanicsNG.domain.awcc.ZonaResult;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ZonaCuentaFragment extends Fragment {

    public static String ID_CUENTA = "ID_CUENTA";
    String id_cuenta;
    private SwipeRefreshLayout swipeContainer;
    private ListView listView;
    private List<AwccZona> lista = new ArrayList<>();
    private RelativeLayout loading;
    private RelativeLayout reintentarLayout;
    private AppCompatButton reintentarButton;

    private static final String TAG = "ZonaCuentaFragment";
    private static final String REST_RESPONSE = "REST_RESPONSE";

    /**
     * Holds the last server response or the restored array. An empty value means a request is due
     * when the view is created.
     */
    private String restResponse = "";
    boolean loadingItems= false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        @SuppressLint("InflateParams") View rootView = inflater.inflate(R.layout.zona_cuenta, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        //Lee las variables del intent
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
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

            }
        });

        // This key is present only if a non-empty list was saved.
        if (savedInstanceState != null && savedInstanceState.containsKey(REST_RESPONSE)) {

            restResponse = savedInstanceState.getString(REST_RESPONSE);
        }

        loading = view.findViewById(R.id.loading);

        loading.setVisibility(View.GONE);

        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                reloadList();
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(R.color.darkGrayRenvaTro,
                R.color.grayRenvaTro,
                R.color.darkGrayRenvaTro,
                R.color.black);

        // The restored text is the array written by onSaveInstanceState, so it is parsed as a list
        // of zones rather than through ZonaResult. The inner else branch reuses the list held in
        // the field when the view is rebuilt on the same instance.
        if (restResponse.equals("")) {

            getData();

        } else {

            if (savedInstanceState != null) {

                // Use a new TypeToken for jSON conversion
                Type countriesListType = new TypeToken<ArrayList<AwccZona>>() {
                }.getType();

                // We use a gson instance to parse jSON
                Gson gson = new Gson();

                // And here we have the list of zones already parsed to proper POJOs
                lista = gson.fromJson(restResponse, countriesListType);

                listView.setAdapter(new ZonaCuentaAdapter(getActivity(), lista));

            } else {

                listView.setAdapter(new ZonaCuentaAdapter(getActivity(), lista));
            }
        }
    }

    /**
     * Attaching an adapter over a new empty list clears the rows at once; getData then refills
     * them.
     */
    private void reloadList() {

        lista = new ArrayList<>();
        listView.setAdapter(new ZonaCuentaAdapter(getActivity(), lista));

        getData();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        // We use a gson instance to serialize to jSON
        Gson gson = new Gson();
        // Nothing is saved for an empty list, so a recreated fragment fetches the data again.
        if (lista != null && !lista.isEmpty()) {
            outState.putString(REST_RESPONSE, gson.toJson(lista));
        }

        super.onSaveInstanceState(outState);
    }

    public void getData() {

        loadingItems = true;

        reintentarLayout.setVisibility(View.GONE);

        // setRefreshing is posted to the view's message queue so the indicator shows even when
        // getData runs during onViewCreated.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {

                swipeContainer.setRefreshing(true);
            }
        });

        // Each filter piece is part of a JSON object, and every later piece starts with "},".
        // Joined inside "[{" and "}]", they form an array of four property/value objects: three on
        // the zone code and one on the account id.
        final String FILTER_LIKENOT = "\"property\":\"zon_ccodigo:LIKENOT\",\"value\":\"PAR\"";
        final String FILTER_NOT = "},{\"property\":\"zon_ccodigo:NOT\",\"value\":\"0\"";
        final String FILTERISNOTNULLOREMPTYTRIM = "},{\"property\":\"zon_ccodigo:ISNOTNULLOREMPTYTRIM\",\"value\":\"\"";
        // The account id is appended without quotes, so numeric text such as "15" is sent as a
        // JSON number.
        final String FILTER_ID_CUENTA = "},{\"property\":\"zon_iidcuenta\",\"value\":"+id_cuenta;
        final String ORDER = "\"property\":\"orderCodigo\",\"direction\":\"ASC\"";



        // Example: for account 15 this gives
        // [{"property":"zon_ccodigo:LIKENOT","value":"PAR"},{"property":"zon_ccodigo:NOT","value":"0"},{"property":"zon_ccodigo:ISNOTNULLOREMPTYTRIM","value":""},{"property":"zon_iidcuenta","value":15}].
        String filter = "[{" + FILTER_LIKENOT + FILTER_NOT + FILTERISNOTNULLOREMPTYTRIM + FILTER_ID_CUENTA + "}]";
        String sort = "[{" + ORDER + "}]";

        // Uri.encode percent-encodes the quotes, braces, brackets and colons so the JSON fits
        // inside a query parameter.
        String filterEncoded = Uri.encode(filter);


        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        // Asks for page 1 from offset 0 with at most 200 rows; the parameter from
        // Util.getTimeStampParam is appended next.
        String url = RenvaTroApplication.getAppServerData().getIp() + ":" + port + "/Rest/Zona/?page=1&start=0&sort="+sort+"&filter="+filterEncoded+"&limit=200";
        url += Util.getTimeStampParam(false);
        String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();

        HttpRequestListener requestListener = new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean result, String responseJson) {

                // Returns early once the fragment is detached, so a late callback does not touch a
                // missing context or views.
                if (getActivity() == null) {
                    return;
                }

                if (loading != null) {

                    loading.setVisibility(View.GONE);
                }

                // On success the raw response is kept and parsed. On failure a toast is shown and
                // the spinner stopped, leaving the current adapter unchanged.
                if (result) {

                    restResponse = responseJson;

                    parseResponse(responseJson);

                } else {

                    Toast.makeText(getActivity(), R.string.connection_error_android, Toast.LENGTH_LONG).show();
                    //Detiene el swip refresh
                    swipeContainer.setRefreshing(false);

                }

                loadingItems = false;
            }

            @Override
            public void onProgressUpdated(int progress) {

            }
        };

        HttpGetRequest restRequest = new HttpGetRequest(url, token, requestListener);
        restRequest.execute();
    }

    /**
     * Expects an object whose rows field holds the zones. A parse error, or a null result that
     * makes getRows throw, is caught and printed, and the spinner is stopped while the previous
     * adapter stays.
     */
    void parseResponse(String responseJson) {

        try {

            Gson gson = new Gson();
            ZonaResult result = gson.fromJson(responseJson, ZonaResult.class);
            lista = result.getRows();

            listView.setAdapter(new ZonaCuentaAdapter(getActivity(), lista));

            swipeContainer.setRefreshing(false);

        } catch (Exception e) {
            e.printStackTrace();
            swipeContainer.setRefreshing(false);
        }
    }
}

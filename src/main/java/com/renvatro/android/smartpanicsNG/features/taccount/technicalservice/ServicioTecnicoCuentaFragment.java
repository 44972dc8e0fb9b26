/*
 * Fetches the technical service records of one account over HTTP, parses the JSON with Gson and
 * shows the rows in a ListView through ServicioTecnicoCuentaAdapter, filtered by listaFiltros. The
 * raw response string is kept and saved with the instance state, so a recreated fragment parses it
 * again instead of fetching. The filter bar opens FiltroServicioTecnicoCuentaActivity with the
 * filters as JSON, and its result replaces listaFiltros and is applied to the current adapter.
 * Swipe-to-refresh and the retry button both go through getData; swipe-to-refresh first empties
 * the list.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.technicalservice;

import android.app.Activity;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccServicioTecnico;
import com.renvatro.android.smartpanicsNG.domain.awcc.ServicioTecnicoFiltro;
import com.renvatro.android.smartpanicsNG.domain.awcc.ServicioTecnicoResult;
import com.renvatro.android.smartpanicsNG.features.taccount.FiltroServicioTecnicoCuentaActivity;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ServicioTecnicoCuentaFragment extends Fragment {
    private static final String TAG = "ServicioTecnicoCuentaFragment";
    private static final String REST_RESPONSE = "REST_RESPONSE";
    public static String ID_CUENTA = "ID_CUENTA";
    private ListView list;
    private RelativeLayout loading;
    private AppCompatButton reintentarButton;
    /**
     * An empty string means no response is held yet; onViewCreated uses that to choose between
     * fetching and parsing.
     */
    private String restResponse = "";
    private RelativeLayout reintentarLayout;
    private SwipeRefreshLayout swipeContainer;
    private ServicioTecnicoResult servicioTecnicoResult;
    String id_cuenta;

    private View filterLayout;
    TextView filterText;

    private List<ServicioTecnicoFiltro> listaFiltros;
    /**
     * Request code that onActivityResult matches to recognise the filter screen's result.
     */
    private final int STATE_FILTER_REQUEST = 2001;

    public ServicioTecnicoCuentaFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        return inflater.inflate(R.layout.servicio_tecnico_cuenta, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(ID_CUENTA)) {
            id_cuenta = getArguments().getString(ID_CUENTA);
        }

        // Rebuilt on every onViewCreated, so filter choices do not survive recreation while the
        // saved response does. The third argument is the enabled flag: states 1, 2, 3 and 6 start
        // shown, 4 and 5 start hidden.
        listaFiltros = new ArrayList<>();
        listaFiltros.add(new ServicioTecnicoFiltro(getString(R.string.pending),"1",1));
        listaFiltros.add(new ServicioTecnicoFiltro(getString(R.string.assigned),"2",1));
        listaFiltros.add(new ServicioTecnicoFiltro(getString(R.string.in_execution),"3",1));
        listaFiltros.add(new ServicioTecnicoFiltro(getString(R.string.finished),"4",0));
        listaFiltros.add(new ServicioTecnicoFiltro(getString(R.string.cancelled),"5",0));
        listaFiltros.add(new ServicioTecnicoFiltro(getString(R.string.on_my_way_android),"6",1));

        filterText = view.findViewById(R.id.frag_ubi_txt_filter);
        // The label is set directly here; getFilterNames is only read once a filter result comes
        // back.
        filterText.setText(String.format(Locale.US,"%s: %s, %s, %s",
                getString(R.string.filters),
                getString(R.string.pending),
                getString(R.string.assigned),getString(R.string.in_execution)));

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);

        reintentarLayout = (RelativeLayout) view.findViewById(R.id.layoutReintentar);
        reintentarButton = (AppCompatButton) view.findViewById(R.id.buttonReintentar);
        reintentarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        list = (ListView) view.findViewById(R.id.listContactos);

        list.setDividerHeight(0);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg, View arg1, int pos, long arg3) {
            }
        });
        loading = (RelativeLayout) view.findViewById(R.id.loading);
        // The swipe spinner shows progress instead of this layout.
        loading.setVisibility(View.GONE);



        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(REST_RESPONSE)) {
                restResponse = savedInstanceState.getString(REST_RESPONSE);
            }
        }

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


        // A restored response is parsed again instead of repeating the request.
        if (restResponse.equals("")) {
            getData();
        } else {
            parseResponse(restResponse);
        }

        filterLayout = view.findViewById(R.id.fra_mov_lay_bar_filter);
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), FiltroServicioTecnicoCuentaActivity.class);
                // Filters go to the filter screen as JSON under "STATES"; the result comes back
                // under "SELECTED_FILTERS".
                i.putExtra("STATES",new Gson().toJson(listaFiltros));
                startActivityForResult(i, STATE_FILTER_REQUEST);
            }
        });

    }

    /**
     * When a previous result exists, its rows are replaced by an empty list behind a new adapter,
     * so the old rows vanish while the new request runs.
     */
    private void reloadList() {

        if (servicioTecnicoResult != null) {
            servicioTecnicoResult.setRows(new ArrayList<AwccServicioTecnico>());
            list.setAdapter(new ServicioTecnicoCuentaAdapter(getActivity(), servicioTecnicoResult.getRows(),listaFiltros));
        }
        getData();

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the raw JSON rather than parsed objects; onViewCreated parses it again.
        outState.putString(REST_RESPONSE, restResponse);
        super.onSaveInstanceState(outState);
    }


    public void getData() {

        reintentarLayout.setVisibility(View.GONE);

        // Posted to the view's queue so the spinner is switched on after the current layout pass.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);

            }
        });


        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        // Asks for the first page of at most 100 records, sorted by modification date descending
        // and filtered by the account id; both JSON arrays are URI-encoded. A null id_cuenta would
        // be written as the text null.
        String url = RenvaTroApplication.getAppServerData().getIp() + ":" + port + "/Rest/search/ServTec?page=1&start=0&limit=100&sort=" + Uri.encode("[{\"property\":\"stc_dfecha_modificacion\",\"direction\":\"DESC\"}]") + "&filter=" + Uri.encode("[{\"property\":\"stc_iid_cuenta\",\"value\":\"" + id_cuenta + "\"}]");
        url += Util.getTimeStampParam(false);

        String awccUserToken = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        HttpGetRequest request = new HttpGetRequest(url, awccUserToken,
                new HttpRequestListener() {
                    @Override
                    public void onRequestFinished(boolean ok, final String message) {
                        // The callback can arrive after the fragment has left its activity; then
                        // nothing is touched.
                        if (getActivity() == null) return;
                        if (loading != null)
                            loading.setVisibility(View.GONE);
                        if (ok) {
                            // The raw response is kept only on success, so a failed refresh leaves
                            // the previous saved response in place.
                            restResponse = message;
                            parseResponse(message);
                        } else {
                            Toast.makeText(getActivity(), R.string.connection_error_android, Toast.LENGTH_LONG).show();
                            // On success the spinner is stopped in parseResponse instead.
                            swipeContainer.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onProgressUpdated(int bytesLoaded) {
                    }
                });
        request.execute();
    }


    void parseResponse(String response) {
        try {
            // A new adapter is built on each parse and filtered with the current listaFiltros; if
            // parsing throws, the exception is printed and the list keeps its previous adapter.
            servicioTecnicoResult = (new Gson()).fromJson(response, ServicioTecnicoResult.class);

            list.setAdapter(new ServicioTecnicoCuentaAdapter(getActivity(),servicioTecnicoResult.getRows(),listaFiltros));
            swipeContainer.setRefreshing(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == STATE_FILTER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {

                Type t = new TypeToken<List<ServicioTecnicoFiltro>>(){}.getType();
                // Replaces the whole filter list with the one returned by the filter screen.
                listaFiltros = new Gson().fromJson(data.getStringExtra("SELECTED_FILTERS"),t);
                filterResult();
            }
        }
    }
    private void filterResult() {
        // With no adapter yet, nothing is applied here, but the next parseResponse builds its
        // adapter with these filters; otherwise the label becomes the filters title followed by,
        // e.g., "A, B".
        if (listaFiltros != null && list.getAdapter() != null) {
            ((ServicioTecnicoCuentaAdapter) list.getAdapter()).filter(listaFiltros);
            filterText.setText(String.format(Locale.US, "%s: %s",
                    getString(R.string.filters),
                    ((ServicioTecnicoCuentaAdapter) list.getAdapter()).getFilterNames()));
        }
    }
}

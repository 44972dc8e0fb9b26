/*
 * Loads an account's event history page by page from the ReporteHistorico REST endpoint and shows
 * it in a ListView through EventsAdapter. getData builds the query from paging and filter state
 * and sends it. The callback hands the JSON to parseResponse, which parses it with Gson and
 * inserts one header row before the first event of each new day. Scrolling to the bottom fetches
 * the next page until downloadedItems reaches totalItems. Swipe-to-refresh and a filter result
 * both restart from page 1. On save, the displayed rows are serialized back to JSON so a recreated
 * view can rebuild the list without the network.
 */
package com.renvatro.android.smartpanicsNG.features.tvehicles.events;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Evento;
import com.renvatro.android.smartpanicsNG.domain.awcc.EventosResult;
import com.renvatro.android.smartpanicsNG.features.taccount.events.FiltroEventosCuentaActivity;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Set;

public class EventsFragment extends Fragment {

    private static final String TAG = "EventsFragment";

    /**
     * newInstance only sets ID_CUENTA; ID_USUARIO is read only if a caller puts it in the
     * arguments.
     */
    public static final String ID_USUARIO = "ID_USUARIO";
    public static final String ID_CUENTA = "ID_CUENTA";
    /**
     * Boolean argument set by the account's historical report screen; the list itself is the same
     * in both places.
     */
    public static final String REPORTE_HISTORICO = "REPORTE_HISTORICO";

    /**
     * Request code matched in onActivityResult to tell the filter screen's result apart.
     */
    private static final int FILTER_REQUEST = 1;

    private static final String REST_RESPONSE = "REST_RESPONSE";
    private static final String CURRENT_PAGE = "CURRENT_PAGE";
    private static final String TOTAL_ITEMS = "TOTAL_ITEMS";
    private static final String DOWNLOADED_ITEMS = "DOWNLOADED_ITEMS";

    /**
     * FILTER_LIMIT, FILTER_NAME, FILTER_TYPE and FILTER_ALERT are both saved-state keys and the
     * extra names read from the filter screen's result. The result's dates come under separate
     * literal keys.
     */
    private static final String FILTER_LIMIT = "FILTER_LIMIT";
    private static final String FILTER_NAME = "FILTER_NAME";
    private static final String FILTER_TYPE = "FILTER_TYPE";
    private static final String FILTER_ALERT = "FILTER_ALERT";
    private static final String DATE_FROM = "DATE_FROM";
    private static final String DATE_TO = "DATE_TO";

    private ListView listEventos;
    /**
     * Rows on screen, including the synthetic day header rows, not just server events.
     */
    private ArrayList<Evento> lista = new ArrayList<>();

    private RelativeLayout loading;
    private TextView labelNoEvents;
    private RelativeLayout reintentarLayout;
    private AppCompatButton reintentarButton;
    private SwipeRefreshLayout swipeContainer;

    /**
     * Raw JSON of the last successful response. Empty means nothing has been fetched yet, which
     * makes onViewCreated call getData.
     */
    private String restResponse = "";

    /**
     * Page numbers start at 1, and the scroll listener increments this before fetching.
     */
    int currentPage = 1;
    long totalItems = 0;
    /**
     * Counts only server rows, not inserted headers, so it can be compared with totalItems to stop
     * paging.
     */
    long downloadedItems = 0;
    int pageSize = 30;
    /**
     * True while a request is in flight, so the scroll listener does not start another.
     */
    boolean loadingItems = false;

    /**
     * -1 means no fixed limit. Any other value fetches that many rows in one page and turns off
     * infinite scroll.
     */
    int filter_limit = -1;
    String filter_type = "";
    int filter_alert = -1;
    /**
     * Epoch milliseconds. -1 on either bound means the default date window is used.
     */
    long dateFrom = -1;
    long dateTo = -1;
    String filterName = "";

    String id_usuario;
    String id_cuenta;

    View filterLayout;
    TextView filterText;


    public EventsFragment() {
        // Mandatory empty constructor
    }

    /**
     * Only the account id is passed in, under ID_CUENTA.
     */
    public static EventsFragment newInstance(String idCliente) {
        EventsFragment fragment = new EventsFragment();
        Bundle args = new Bundle();
        args.putString(ID_CUENTA, idCliente);
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        return inflater.inflate(R.layout.fragment_events, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            if (getArguments().containsKey(ID_USUARIO)) {
                id_usuario = getArguments().getString(ID_USUARIO);
            }
            if (getArguments().containsKey(ID_CUENTA)) {
                id_cuenta = getArguments().getString(ID_CUENTA);
            }
        }

        filterLayout = view.findViewById(R.id.fra_mov_lay_bar_filter);
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), FiltroEventosCuentaActivity.class);
                startActivityForResult(i, FILTER_REQUEST);
            }
        });

        filterText = view.findViewById(R.id.frag_ubi_txt_filter);

        labelNoEvents = view.findViewById(R.id.labelNoEvents);

        reintentarLayout = view.findViewById(R.id.layoutReintentarEventos);
        reintentarButton = view.findViewById(R.id.buttonReintentarEventos);
        // Retry refetches the current page with the current filters.
        reintentarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getData();
            }
        });

        listEventos = view.findViewById(R.id.listEventos);
        listEventos.setDividerHeight(0);
        listEventos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long l) {
            }
        });


        // Restore paging and filter state; each key is optional, so a missing one keeps the field
        // default.
        if (savedInstanceState != null) {

            if (savedInstanceState.containsKey(REST_RESPONSE))
               restResponse = savedInstanceState.getString(REST_RESPONSE);

            if (savedInstanceState.containsKey(CURRENT_PAGE))
                currentPage = savedInstanceState.getInt(CURRENT_PAGE);

            if (savedInstanceState.containsKey(TOTAL_ITEMS))
                totalItems = savedInstanceState.getLong(TOTAL_ITEMS);

            if (savedInstanceState.containsKey(DOWNLOADED_ITEMS))
                downloadedItems = savedInstanceState.getLong(DOWNLOADED_ITEMS);

            if (savedInstanceState.containsKey(FILTER_LIMIT))
                filter_limit = savedInstanceState.getInt(FILTER_LIMIT);

            if (savedInstanceState.containsKey(FILTER_NAME))
                filterName = savedInstanceState.getString(FILTER_NAME);
            if (savedInstanceState.containsKey(FILTER_TYPE))
                filter_type = savedInstanceState.getString(FILTER_TYPE);
            if (savedInstanceState.containsKey(FILTER_ALERT))
                filter_alert = savedInstanceState.getInt(FILTER_ALERT);

            if (savedInstanceState.containsKey(DATE_FROM))
                dateFrom = savedInstanceState.getLong(DATE_FROM);
            if (savedInstanceState.containsKey(DATE_TO))
                dateTo = savedInstanceState.getLong(DATE_TO);

        }

        // An empty filter name falls back to the generic filters label.
        if (filterName.equals(""))
            filterName = getString(R.string.filters);

        filterText.setText(filterName);


        loading = view.findViewById(R.id.loading);
        loading.setVisibility(View.GONE);
        swipeContainer = view.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe discards loaded pages and starts again at page 1.
                reloadList();
            }
        });
        swipeContainer.setColorSchemeResources(R.color.darkGrayRenvaTro, R.color.grayRenvaTro, R.color.darkGrayRenvaTro, R.color.black);



        // If nothing was fetched yet, fetch. After a restore, rebuild from the saved JSON. If the
        // fields survived without saved state, reuse lista as it is.
        if (restResponse.equals(""))
            getData();
        else {
            if (savedInstanceState != null) {
                Gson gson = new Gson();
                EventosResult r = gson.fromJson(restResponse, EventosResult.class);


                // The saved rows already include header rows, because they were serialized from
                // lista, so parseResponse is not run again.
                lista = new ArrayList<>(r.getRows());
                listEventos.setAdapter(new EventsAdapter(getActivity(), lista));
                listEventos.setVisibility(View.VISIBLE);
                if (r.getTotal() == 0) {
                    labelNoEvents.setVisibility(View.VISIBLE);
                }
            }
            else {
                listEventos.setAdapter(new EventsAdapter(getActivity(), lista));
            }

        }

        listEventos.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fetch the next page only when the last item is visible, the list is non-empty,
                // no request is running, the server has more rows, and no fixed limit is set. With
                // totalItems 75 and page size 30, pages 2 and 3 load, then downloadedItems is 75
                // and paging stops.
                if(firstVisibleItem+visibleItemCount==totalItemCount && totalItemCount>0 && !loadingItems && downloadedItems<totalItems && filter_limit==-1) {
                    currentPage++;
                    getData();
                }
            }
        });



    }



    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Serializes the displayed rows with totalItems in the same EventosResult shape as a
        // server response, so the restore path can parse it the same way.
        EventosResult result = new EventosResult();
        result.setRows(lista);
        result.setTotal(totalItems);
        Gson gson = new Gson();
        String json = gson.toJson(result);

        outState.putString(REST_RESPONSE, json);

        outState.putInt(CURRENT_PAGE, currentPage);
        outState.putLong(TOTAL_ITEMS, totalItems);
        outState.putLong(DOWNLOADED_ITEMS, downloadedItems);

        outState.putInt(FILTER_LIMIT, filter_limit);
        outState.putString(FILTER_NAME, filterName);
        outState.putString(FILTER_TYPE, filter_type);
        outState.putInt(FILTER_ALERT, filter_alert);

        outState.putLong(DATE_FROM, dateFrom);
        outState.putLong(DATE_TO, dateTo);

        super.onSaveInstanceState(outState);
    }

    /**
     * Sends one request for currentPage using the current filters. Results arrive in the listener,
     * which calls parseResponse on success.
     */
    public void getData(){


        labelNoEvents.setVisibility(View.GONE);

        // Set before sending so scroll events cannot queue a duplicate page request.
        loadingItems = true;

        reintentarLayout.setVisibility(View.GONE);

        // Posted to the view's message queue so the spinner starts after any pending layout of the
        // swipe container.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });

        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String ip = RenvaTroApplication.getAppServerData().getIp();

        // start is always 0 and the server is paged by page number; page 3 gives
        // "&page=3&start=0&limit=30".
        String paginaActual = "&page="+currentPage+"&start=0&limit="+pageSize;
        // A fixed limit always asks for page 1 with that many rows.
        if (filter_limit !=-1)
            paginaActual = "&page="+1+"&start=0&limit="+filter_limit;

        // Sort spec sent as URL-encoded JSON: newest first by rec_tfechahora.
        String order = Uri.encode("[{\"property\":\"rec_tfechahora\",\"direction\":\"DESC\"}]");

        String fechas = "";

        // Without explicit bounds, the window is derived from the current date via
        // Util.getDateWithMoreDay with offsets -5 and 1, formatted as yyyy-MM-dd.
        if (dateFrom == -1 || dateTo == -1) {
            Date d = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String to = Uri.encode(format.format(Util.getDateWithMoreDay(d, 1)));
            String from = Uri.encode(format.format(Util.getDateWithMoreDay(d, -5)));
            fechas = "&FechaDesde="+from+"&FechaHasta="+to;
        }
        else {
            // With both bounds set by the filter, the millisecond values are formatted with time
            // of day.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
            String to = Uri.encode(format.format(dateTo));
            format = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss",Locale.US);
            String from = Uri.encode(format.format(dateFrom));
            fechas = "&FechaDesde="+from+"&FechaHasta="+to;
        }

        String data_alerta = "";
        String data_tipo = "";



        if (filter_alert !=-1)
            data_alerta = "";

        if (!filter_type.equals(""))
            data_tipo = "";

        String API_URL = ip +
                ":" +
                port +
                "/rest/Search/ReporteHistorico?" +
                "Origenes=&Cuentas="+id_cuenta+"&OrdenarFecha=ASC"+paginaActual+"&sort="+order+fechas+
                data_alerta+
                data_tipo;

        API_URL = API_URL + Util.getTimeStampParam(false);

        String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        Log.i("EVENTOS", API_URL);

        HttpGetRequest request = new HttpGetRequest(API_URL, token, new HttpRequestListener() {
            @Override
            public void onProgressUpdated(int progress) {

            }

            @Override
            public void onRequestFinished(boolean success, String message) {
                // The fragment is detached, so there is no activity to update.
                if(getActivity()==null){
                    // Use this trick to return if the activity was closed while in background
                    return;
                }

                if(loading!=null)
                    loading.setVisibility(View.GONE);

                if (success) {
                    // Stored so restResponse is non-empty when onViewCreated runs again with these
                    // fields.
                    restResponse = message;
                    parseResponse(message);
                }
                else {
                    Toast.makeText(getActivity(), R.string.connection_error_android, Toast.LENGTH_LONG).show();
                    swipeContainer.setRefreshing(false);
                    // Undo the scroll listener's increment so the next scroll retries the same
                    // page, never going below 1.
                    if (currentPage > 1)
                        currentPage--;
                }

                // Cleared on both outcomes so scrolling can request pages again.
                loadingItems = false;
            }
        });
        request.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == FILTER_REQUEST && resultCode == Activity.RESULT_OK) {
            // Dates come back under FILTER_DATE_FROM and FILTER_DATE_TO, not the DATE_FROM and
            // DATE_TO saved-state keys.
            filter_limit = data.getExtras().getInt(FILTER_LIMIT);
            filter_type = data.getExtras().getString(FILTER_TYPE);
            filter_alert = data.getExtras().getInt(FILTER_ALERT);
            dateFrom = data.getExtras().getLong("FILTER_DATE_FROM");
            dateTo = data.getExtras().getLong("FILTER_DATE_TO");
            filterName = data.getExtras().getString(FILTER_NAME);
            filterText.setText(filterName);
            reloadList();
        }
    }


    /**
     * downloadedItems is not reset here; parseResponse resets it when page 1 arrives.
     */
    private void reloadList() {
        currentPage = 1;
        totalItems = 0;
        lista = new ArrayList<>();
        // A fresh empty adapter clears the old rows from the screen while page 1 loads.
        listEventos.setAdapter(new EventsAdapter(getActivity(), lista));
        getData();
    }


    /**
     * Page 1 replaces lista and gets a new adapter. Later pages are appended to the existing
     * adapter, with headers only for days not already shown.
     */
    void parseResponse(String response) {
        try {
            Gson gson = new Gson();
            EventosResult result = gson.fromJson(response, EventosResult.class);
            totalItems = result.getTotal();

            // The total from each response overwrites totalItems, so paging follows the server's
            // latest count.
            if(currentPage==1) {

                lista = new ArrayList<>(result.getRows());
                downloadedItems = lista.size();

                //Set con los días
                Set<String> set = new HashSet<>();
                for (Evento e: lista)
                    set.add(e.getDay());

                // previous() steps back over e, and add inserts the header before it. The next
                // next() returns e again, but its day is gone from the set, so it is not headed
                // twice. [A(d1), B(d1), C(d2)] becomes [H(d1), A, B, H(d2), C].
                ListIterator<Evento> listIterator = lista.listIterator();
                while(listIterator.hasNext()) {
                    Evento e = listIterator.next();
                    if (set.contains(e.getDay())) {  //Si ese día existe en el Set
                        listIterator.previous();  //Me devuelvo un elemento
                        // The header takes the time of the first row of its day in list order, and
                        // true marks it as a header.
                        listIterator.add(new Evento(e.getFechaHora().getTime(), true));
                        set.remove(e.getDay());
                    }
                }



                listEventos.setAdapter(new EventsAdapter(getActivity(), lista));
                if (result.getTotal() == 0)
                    labelNoEvents.setVisibility(View.VISIBLE);
            }
            else {
                EventsAdapter adapter = (EventsAdapter) listEventos.getAdapter();


                //Set con los días
                Set<String> set = new HashSet<>();
                // lista already holds every row the adapter has appended from earlier pages.
                for (Evento e: lista)
                    set.add(e.getDay());


                List<Evento> list = new ArrayList<>(result.getRows());
                // Counted before headers are inserted, so only server rows are tallied.
                downloadedItems += list.size();



                //Set con los nuevos días
                Set<String> setNewDays = new HashSet<>();
                for (Evento e: list) {
                    // A day that continues from the previous page gets no second header.
                    if (!set.contains(e.getDay()))  //Si no existe ese día en los anteriores
                        setNewDays.add(e.getDay());
                }

                ListIterator<Evento> listIterator = list.listIterator();
                while(listIterator.hasNext()) {
                    Evento e = listIterator.next();
                    if (setNewDays.contains(e.getDay())) {  //Si ese día existe en el Set
                        listIterator.previous();  //Me devuelvo un elemento
                        listIterator.add(new Evento(e.getFechaHora().getTime(), true));
                        setNewDays.remove(e.getDay());
                    }

                }

                for (Evento e : list) {
                    // add appends to the adapter's backing list, lista, so the next page's day set
                    // includes these rows.
                    adapter.add(e);
                    adapter.notifyDataSetChanged();
                }

            }

            swipeContainer.setRefreshing(false);
        } catch (Exception e1) {
            e1.printStackTrace();
            currentPage--;
        }
    }


}

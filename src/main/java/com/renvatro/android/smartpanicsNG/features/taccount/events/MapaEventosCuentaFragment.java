/*
 * Shows one account's events as pins on an osmdroid map. onViewCreated reads the account id from
 * the arguments and restores saved filters and the last response. It then either calls getData or
 * redraws from the restored list. getData builds a query URL from the filter fields and the server
 * config, and its callback stores the raw text and hands it to parseResponse. parseResponse fills
 * lista and calls dibujarPuntos, which rebuilds the marker overlay and zooms to the points'
 * bounding box. New filters arrive from FiltroEventosCuentaActivity through onActivityResult,
 * which clears the list and fetches again.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.events;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Evento;
import com.renvatro.android.smartpanicsNG.domain.awcc.EventosResult;
import com.renvatro.android.smartpanicsNG.features.view.EventoInfoWindow;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.EsriTileSource;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.osmdroid.api.IMapController;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;

@SuppressWarnings("deprecation")
public class MapaEventosCuentaFragment extends Fragment {

    private static final String TAG = MapaEventosCuentaFragment.class.getSimpleName();
    /**
     * Argument key read in onViewCreated; without it id_cuenta keeps its null default.
     */
    public static String ID_CUENTA = "ID_CUENTA";

    /**
     * Events currently on the map; replaced as a whole by parseResponse, reloadEvents and the
     * saved-state restore, never appended to.
     */
    private ArrayList<Evento> lista = new ArrayList<>();
    private RelativeLayout loading;
    /**
     * Empty means no successful load yet; onViewCreated fetches when empty and redraws otherwise.
     * After a restore it holds the list re-serialized by onSaveInstanceState, not the server's
     * original text.
     */
    private String restResponse = "";

    private MapView oMapView;
    private TextView labelNoLocations;
    private RelativeLayout reintentarLayout;
    private AppCompatButton reintentarButton;

    // Parameters
    String id_cuenta;
    /**
     * Set by dibujarPuntos when it centers the map, and reused by setMenuVisibility to zoom again
     * once the map is visible.
     */
    BoundingBox boundingBox;
    private IMapController mapController;
    /**
     * Holds the markers of the last draw; dibujarPuntos builds a new one each time after closing
     * the info windows of the old one.
     */
    FolderOverlay clusterer;

    /**
     * Row limit sent when filter_limit is -1.
     */
    int pageSize = 100; // default number of events requested
    /**
     * True from the start of getData until its callback runs.
     */
    boolean loadingItems = false;
    private static final String REST_RESPONSE = "REST_RESPONSE";

    // Zoom actual del mapa
    double zoom = 15;

    // Map type
    private boolean vistaMapaSatelite = false;

    // Filter
    private static final String FILTER_LIMIT = "FILTER_LIMIT";
    private static final String FILTER_TYPE = "FILTER_TYPE";
    private static final String FILTER_ALERT = "FILTER_ALERT";
    private static final String DATE_FROM = "DATE_FROM";
    private static final String DATE_TO = "DATE_TO";
    private static final String FILTER_NAME = "FILTER_NAME";

    /**
     * Request code that onActivityResult matches to recognize the filter screen's reply.
     */
    private static final int FILTER_REQUEST = 1;

    /**
     * -1 and "" mean "no filter"; getData leaves the matching query parameter out in those cases.
     */
    int filter_limit = -1;
    String filter_type = "";
    int filter_alert = -1;
    long dateFrom = -1;
    long dateTo = -1;
    String filterName = "";
    TextView filterText;
    View filterLayout;
    ImageView iconMap;
    /**
     * Lets setMenuVisibility schedule its zoom only once; cleared only when the zoom is actually
     * posted.
     */
    boolean firstTime = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mapa_eventos_cuenta, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(getArguments()!=null && getArguments().containsKey(ID_CUENTA)){
            id_cuenta = getArguments().getString(ID_CUENTA);
        }

        filterLayout = view.findViewById(R.id.fra_mov_lay_bar_filter);
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), FiltroEventosCuentaActivity.class);
                // The chosen filters come back in onActivityResult under FILTER_REQUEST.
                startActivityForResult(intent, FILTER_REQUEST);
            }
        });

        filterText = view.findViewById(R.id.frag_ubi_txt_filter);

        reintentarLayout = view.findViewById(R.id.layoutReintentarEventos);
        reintentarButton = view.findViewById(R.id.buttonReintentarEventos);
        reintentarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with the same filter fields, since getData reads them afresh on each
                // call.
                getData();
            }
        });
        labelNoLocations = view.findViewById(R.id.labelNoLocations);
        iconMap = view.findViewById(R.id.iconMap);


        oMapView = view.findViewById(R.id.fra_mov_mapview);
        // Zoom is rounded to whole levels and kept between 2 and 22.
        oMapView.setZoomRounding(true);
        oMapView.setMultiTouchControls(true);
        oMapView.setMaxZoomLevel(22.0);
        oMapView.setMinZoomLevel(2.0);

        // The icon shows the mode the user can switch to, so satellite tiles show the street icon
        // and the reverse.
        if (vistaMapaSatelite) {
            oMapView.setTileSource(new EsriTileSource());
            iconMap.setImageResource(R.drawable.btn_map_calle);
        }
        else {
            oMapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
            iconMap.setImageResource(R.drawable.btn_map_satelite);
        }

        // zoom is updated by the onZoom listener, so a view rebuilt in the same fragment instance
        // opens at the last zoom used; a fresh instance starts at 15.
        oMapView.getController().setZoom(zoom);

        // While a finger moves, the parent is told not to intercept, so drags pan the map instead
        // of scrolling the container. Up and cancel hand interception back, and every event is
        // still passed to the map.
        oMapView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Disallow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Handle MapView's touch events.
                return oMapView.onTouchEvent(event);
            }
        });

        oMapView.addMapListener(new MapListener() {

            @Override
            public boolean onZoom(final ZoomEvent event) {
                zoom = event.getZoomLevel();
                return false;
            }

            @Override
            public boolean onScroll(final ScrollEvent event) {
                return false;
            }
        });

        iconMap.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The integer level read before the switch is applied again after the tile source
                // changes, so toggling between satellite and street keeps the same zoom.
                int oldZoomLevel = oMapView.getZoomLevel();
                if (!vistaMapaSatelite) {
                    vistaMapaSatelite = true;
                    oMapView.setTileSource(new EsriTileSource());
                    oMapView.getController().setZoom(oldZoomLevel);
                    iconMap.setImageResource(R.drawable.btn_map_calle);
                } else {
                    vistaMapaSatelite = false;
                    oMapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
                    oMapView.getController().setZoom(oldZoomLevel);
                    iconMap.setImageResource(R.drawable.btn_map_satelite);
                }
            }
        });

        // Each key is read only if present, so any missing value keeps its field default (-1 or
        // "").
        if(savedInstanceState!=null){
            if(savedInstanceState.containsKey(REST_RESPONSE))
                restResponse = savedInstanceState.getString(REST_RESPONSE);
            if(savedInstanceState.containsKey(FILTER_LIMIT))
                filter_limit = savedInstanceState.getInt(FILTER_LIMIT);
            if(savedInstanceState.containsKey(FILTER_NAME))
                filterName = savedInstanceState.getString(FILTER_NAME);
            if(savedInstanceState.containsKey(FILTER_TYPE))
                filter_type = savedInstanceState.getString(FILTER_TYPE);
            if(savedInstanceState.containsKey(FILTER_ALERT))
                filter_alert = savedInstanceState.getInt(FILTER_ALERT);
            if(savedInstanceState.containsKey(DATE_FROM))
                dateFrom = savedInstanceState.getLong(DATE_FROM);
            if(savedInstanceState.containsKey(DATE_TO))
                dateTo = savedInstanceState.getLong(DATE_TO);
        }

        // An empty name, which is the case both on a fresh start and when none was saved, is shown
        // as the localized "filters" label.
        if(filterName.equals(""))
            filterName = getString(R.string.filters);

        filterText.setText(filterName);

        loading = view.findViewById(R.id.loading);
        // Hidden here; getData shows it and its callback hides it again.
        loading.setVisibility(View.GONE);

        // With no stored response, a fetch starts. With saved state, the stored JSON is parsed
        // into lista. Without saved state but with a response (view rebuilt in the same instance),
        // the list already in memory is redrawn.
        if(restResponse.equals("")){
            getData();
        }else{
            if(savedInstanceState!=null){
                EventosResult obj = new Gson().fromJson(restResponse, EventosResult.class);
                lista = new ArrayList<>(obj.getRows());
            }
            dibujarPuntos(true);
        }
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);

        // Do something on visible
        if (visible) {
            try{
                // Visibility can change many times; only the first call after a box exists does
                // the zoom.
                if (!firstTime)
                    return;

                // Before the first draw there is no box, so firstTime stays true and a later call
                // can still zoom.
                if(boundingBox!=null && oMapView!=null){
                    // The zoom is posted 500 ms later and re-checks oMapView, since the view may
                    // be gone by then.
                    oMapView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(oMapView!=null){
                                oMapView.zoomToBoundingBox(boundingBox, false);
                            }
                        }
                    }, 500);
                    firstTime = false;
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == FILTER_REQUEST) {
            if (resultCode == Activity.RESULT_OK){
                // These extras keys are the ones the filter screen returns; the date keys differ
                // from the DATE_FROM and DATE_TO keys used for saved state.
                this.filter_limit = data.getExtras().getInt("FILTER_LIMIT");
                this.filter_type = data.getExtras().getString("FILTER_TYPE");
                this.filter_alert = data.getExtras().getInt("FILTER_ALERT");
                this.dateFrom = data.getExtras().getLong("FILTER_DATE_FROM");
                this.dateTo = data.getExtras().getLong("FILTER_DATE_TO");
                this.filterName = data.getExtras().getString("FILTER_NAME");
                filterText.setText(filterName);
                reloadEvents();
            }
        }
    }

    /**
     * Clearing lista and restResponse and then drawing shows the empty "no locations" state while
     * the new request runs. It also keeps an old list from being saved if the fetch fails.
     */
    private void reloadEvents(){
        lista = new ArrayList<>();
        restResponse = "";
        dibujarPuntos(true);
        getData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Once a response has been loaded, the saved state stores the current list, serialized in
        // the same EventosResult shape the server returns, so onViewCreated can parse it the same way.
        if (!restResponse.equals("")) {
            EventosResult ev = new EventosResult();
            ev.setRows(lista);
            outState.putString(REST_RESPONSE, new Gson().toJson(ev));
        }
        // Filters are saved even when no response has loaded, so a retry after recreation uses
        // them.
        outState.putInt(FILTER_LIMIT, filter_limit);
        outState.putString(FILTER_NAME, filterName);
        outState.putString(FILTER_TYPE, filter_type);
        outState.putInt(FILTER_ALERT, filter_alert);
        outState.putLong(DATE_FROM, dateFrom);
        outState.putLong(DATE_TO, dateTo);
        super.onSaveInstanceState(outState);
    }

    /**
     * Obtiene la data desde el servicio rest
     */
    public void getData() {

        // Resets the empty and retry views and shows the spinner before the request starts.
        loadingItems = true;
        labelNoLocations.setVisibility(View.GONE);
        reintentarLayout.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        // Solicitar datos
        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String ip = RenvaTroApplication.getAppServerData().getIp();

        int pageNum = 1; // always is going to be the 1 page
        // Only the first page from offset 0 is requested, so the limit alone sets how many events
        // arrive; e.g. filter_limit 50 gives "&page=1&start=0&limit=50" instead of limit=100.
        String paginado = "&page=" + pageNum + "&start=" + 0 + "&limit=" + pageSize;

        // Filter
        if (filter_limit != -1)
            paginado = "&page=" + pageNum + "&start=" + 0 + "&limit=" + filter_limit;

        String dateParam = "";
        // Dates are sent only when both are set. dateTo is formatted with its time and then
        // URL-encoded because of the space and colons, e.g. "03-05-2024 23:59:59" becomes
        // "03-05-2024%2023%3A59%3A59". dateFrom is sent as a bare date.
        if (dateFrom != -1 && dateTo != -1){
            String dateToEncode = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.US).format(dateTo);
            String dateToEncoded = Uri.encode(dateToEncode);
            String dateFromEncode =  new SimpleDateFormat("MM-dd-yyyy", Locale.US).format(dateFrom);

            dateParam = "&FechaDesde=" + dateFromEncode + "&FechaHasta=" + dateToEncoded;
        }

        String recordsFilter = "";
        // The alert and type filters are added only when set, so an unfiltered request carries
        // just the account, sort and paging parameters.
        if (filter_alert != -1)
            recordsFilter = "&Alertas=" + filter_alert;

        String typeFilter = "";
        if (!filter_type.equals(""))
            typeFilter = "&Tipos=" + filter_type;

        // The sort parameter is a JSON array and is URL-encoded as a whole; Origenes is sent with
        // an empty value.
        String url =
                ip
                        + ":"
                        + port
                        + "/Rest/Search/ReporteHistorico?Origenes="
                        + ""
                        + "&Cuentas="
                        + id_cuenta
                        + dateParam
                        + recordsFilter
                        + typeFilter
                        + "&OrdenarFecha=ASC"
                        + paginado
                        + "&sort="
                        + Uri.encode("[{\"property\":\"rec_tfechahora\",\"direction\":\"DESC\"}]");

        url += Util.getTimeStampParam(false);


        String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        new HttpGetRequest(url, token, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String response) {

                // The callback can arrive after the fragment is detached; views and the Toast need
                // the activity, so nothing is done then.
                if (getActivity() == null) return;

                if(loading!=null){
                    loading.setVisibility(View.GONE);
                }

                // restResponse is replaced only on success, so a failed request keeps the value it
                // had when the request started for onSaveInstanceState and onViewCreated.
                if (success) {
                    restResponse = response;
                    parseResponse(response);
                } else {
                    Toast.makeText(getActivity(), R.string.connection_error_android, Toast.LENGTH_LONG).show();
                    // On failure lista and the map keep what they showed before, and the retry
                    // layout offers another getData call.
                    reintentarLayout.setVisibility(View.VISIBLE);
                }

                loadingItems = false;
            }

            @Override
            public void onProgressUpdated(int percentage) {
            }
        }).execute();
    }

    /**
     * Any parse failure, including a null rows list in the ArrayList copy, is caught and logged.
     * In that case lista and the map stay unchanged, even though restResponse already holds the
     * new text.
     */
    void parseResponse(String response){

        try{

            EventosResult obj = new Gson().fromJson(response, EventosResult.class);
            final ArrayList<Evento> rows = new ArrayList<>(obj.getRows());
            lista = rows;
            dibujarPuntos(true);
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds every overlay from lista. With centrarMapa it first closes open info windows and
     * afterwards zooms to fit the points; every caller in this class passes true.
     */
    private void dibujarPuntos(boolean centrarMapa) {

        // Windows are closed before the overlays are cleared, while their markers are still
        // reachable; the cast holds because only Markers are added to the folder.
        if (centrarMapa && clusterer !=null){
            // Close any infoWindow opened on a marker
            List<Overlay> markers = clusterer.getItems();
            for (Overlay marker: markers) {
                ((Marker)marker).closeInfoWindow();
            }
        }

        oMapView.getOverlays().clear();
        labelNoLocations.setVisibility(View.GONE);
        oMapView.setVisibility(View.VISIBLE);
        iconMap.setVisibility(View.VISIBLE);
        clusterer = new FolderOverlay(getActivity());


        // Temporal box para centrar el mapa segun los nuevos puntos
        double minLat = 85, maxLat = -85, minLon = 175, maxLon = -175;
        boolean found = false;

        for (int i = 0; i < lista.size(); i++) {

            Evento e = lista.get(i);

            // Events with an empty coordinate are skipped, and so are those that fail to parse as
            // a double, so neither gets a marker nor widens the box.
            if (!e.getLatitud().equals("") && !e.getLongitud().equals("")){

                GeoPoint myPoint;
                try{
                    myPoint = new GeoPoint(Double.parseDouble(e.getLatitud()), Double.parseDouble(e.getLongitud()));
                }catch (NumberFormatException me){
                    continue;
                }

                Marker marker = new Marker(oMapView);
                marker.setPosition(myPoint);
                final Drawable marker_r = ContextCompat.getDrawable(getContext(), R.drawable.map_pin);

                marker.setIcon(marker_r);
                marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
                marker.setEnabled(true);
                // The event is attached to the marker and also passed to its EventoInfoWindow,
                // which is built from the bubble layout.
                marker.setRelatedObject(e);
                EventoInfoWindow bubble = new EventoInfoWindow(R.layout.bonuspack_bubble_constr, oMapView, e);
                marker.setInfoWindow(bubble);
                marker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker, MapView mapView) {
                        // Tapping toggles the bubble; returning true consumes the tap so the
                        // default marker handling does not also run.
                        if (marker.isInfoWindowShown())
                            marker.closeInfoWindow();
                        else
                            marker.showInfoWindow();

                        return true;
                    }
                });

                clusterer.add(marker);

                if( myPoint.getLatitude() < minLat )
                    minLat = myPoint.getLatitude();

                if( myPoint.getLatitude() > maxLat )
                    maxLat = myPoint.getLatitude();

                if( myPoint.getLongitude() < minLon )
                    minLon = myPoint.getLongitude();

                if( myPoint.getLongitude() > maxLon )
                    maxLon = myPoint.getLongitude();

                found = true;
            }
        }

        // found is true only if at least one marker was made; otherwise the map and the tile
        // toggle are hidden and the "no locations" label is shown.
        if(found){
            oMapView.getOverlays().add(clusterer);
            if(centrarMapa){
                // The constructor order is north, east, south, west. A single event gives a
                // zero-size box centered on its point.
                boundingBox = new BoundingBox(maxLat, maxLon, minLat, minLon);
                oMapView.zoomToBoundingBox(boundingBox, false);
            }
        }else{
            labelNoLocations.setVisibility(View.VISIBLE);
            oMapView.setVisibility(View.GONE);
            iconMap.setVisibility(View.GONE);
        }
    }
}

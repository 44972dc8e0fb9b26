/*
 * onViewCreated reads the member's type, IMEI and account id from the arguments and restores the
 * saved filter. It then wires the filter bar, the retry button and the street/satellite toggle,
 * and calls getData. getData builds the search URL, runs an HTTP GET with the user token, parses
 * the rows and hands them to dibujarPosiciones. A result from FiltroUbicacionActivity replaces the
 * filter and fetches again. Only the filter is kept across recreation; positions are always
 * fetched anew.
 */
package com.renvatro.android.smartpanicsNG.features.tgroup.location;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.PosicionSeguimiento;
import com.renvatro.android.smartpanicsNG.features.view.LocationDrawable;
import com.renvatro.android.smartpanicsNG.features.view.UbicacionInfoWindow;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.EsriTileSource;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

/**
 * Map tab of a group member: the member's recorded positions, newest first, chosen with
 * FiltroUbicacionActivity (last position by default). A phone (TYPE_OBJECT other than 1) is looked
 * up by IMEI in the SmartPanic positions; a vehicle or pet (TYPE_OBJECT 1) by account id in the
 * GPS positions.
 */
public class UbicacionFragment extends Fragment {

    private static final String TAG = UbicacionFragment.class.getSimpleName();

    /**
     * This request code and the bundle keys under which the filter survives recreation.
     */
    private static final int FILTER_REQUEST = 1;
    private static final String FILTER_LIMIT = "FILTER_LIMIT";
    private static final String FILTER_NAME = "FILTER_NAME";
    private static final String DATE_FROM = "DATE_FROM";
    private static final String DATE_TO = "DATE_TO";

    /**
     * These come from the arguments. Only imei or movilCuentaId is used, depending on itemType.
     */
    int itemType;
    String imei;
    int movilCuentaId;

    /**
     * One position, no time bound, until a filter is chosen; -1 dates mean no bound.
     */
    int filterLimit = 1;
    long dateFrom = -1;
    long dateTo = -1;
    String filterName = "";

    /**
     * Each successful fetch replaces the whole list.
     */
    ArrayList<PosicionSeguimiento> posiciones = new ArrayList<>();
    /**
     * The map starts on street tiles; iconMap toggles this flag.
     */
    boolean vistaMapaSatelite = false;

    MapView mapView;
    ImageView iconMap;
    TextView filterText;
    TextView labelNoLocations;
    RelativeLayout loading;
    RelativeLayout reintentarLayout;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public UbicacionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ubicacion, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        // A missing TYPE_OBJECT gives -1, which takes the phone branch. A missing MOVIL_CUENTA_ID
        // gives 0. getArguments must not be null here.
        itemType = args.getInt("TYPE_OBJECT", -1);
        imei = args.getString("IMEI");
        movilCuentaId = args.getInt("MOVIL_CUENTA_ID");

        // Restored dates fall back to -1, meaning no range, when absent.
        if (savedInstanceState != null) {
            filterLimit = savedInstanceState.getInt(FILTER_LIMIT, filterLimit);
            filterName = savedInstanceState.getString(FILTER_NAME, filterName);
            dateFrom = savedInstanceState.getLong(DATE_FROM, -1);
            dateTo = savedInstanceState.getLong(DATE_TO, -1);
        }
        // An empty name, whether the default or restored, shows the last-location label.
        if (filterName.equals(""))
            filterName = getString(R.string.last_location_android);

        filterText = view.findViewById(R.id.frag_ubi_txt_filter);
        filterText.setText(filterName);
        view.findViewById(R.id.fra_mov_lay_bar_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen filter returns through onActivityResult.
                startActivityForResult(new Intent(getContext(), FiltroUbicacionActivity.class), FILTER_REQUEST);
            }
        });

        labelNoLocations = view.findViewById(R.id.labelNoLocations);
        loading = view.findViewById(R.id.loading);
        reintentarLayout = view.findViewById(R.id.layoutReintentar);
        AppCompatButton reintentarButton = view.findViewById(R.id.buttonReintentar);
        reintentarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reruns the same query with the current filter.
                getData();
            }
        });

        mapView = view.findViewById(R.id.fra_mov_mapview);
        mapView.setMultiTouchControls(true);
        mapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
        // Zoom 15 holds only until dibujarPosiciones fits the positions.
        mapView.getController().setZoom(15.0);

        iconMap = view.findViewById(R.id.iconMap);
        iconMap.setImageResource(R.drawable.btn_map_satelite);
        iconMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, the first tap switches to Esri tiles and shows the street button,
                // which switches back.
                vistaMapaSatelite = !vistaMapaSatelite;
                mapView.setTileSource(vistaMapaSatelite ? new EsriTileSource() : TileSourceFactory.DEFAULT_TILE_SOURCE);
                iconMap.setImageResource(vistaMapaSatelite ? R.drawable.btn_map_calle : R.drawable.btn_map_satelite);
            }
        });

        getData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(FILTER_LIMIT, filterLimit);
        outState.putString(FILTER_NAME, filterName);
        outState.putLong(DATE_FROM, dateFrom);
        outState.putLong(DATE_TO, dateTo);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result keeps the current filter and markers.
        if (requestCode == FILTER_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            // The limit falls back to 100 when the result carries none. Missing dates fall back to
            // -1, meaning no range.
            filterLimit = data.getIntExtra(FiltroUbicacionActivity.FILTER_LIMIT, 100);
            dateFrom = data.getLongExtra(FiltroUbicacionActivity.FILTER_DATE_FROM, -1);
            dateTo = data.getLongExtra(FiltroUbicacionActivity.FILTER_DATE_TO, -1);
            filterName = data.getStringExtra(FiltroUbicacionActivity.FILTER_NAME);
            filterText.setText(filterName);
            getData();
        }
    }

    /**
     * Builds the request for the member's kind: the filter holds the member key plus, when a
     * range is chosen, fechaDesde and fechaHasta as "yyyy-MM-dd HH:mm:ss"; rows come newest first.
     */
    String buildUrl() {
        // The host and port come from the app's server data.
        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String base = RenvaTroApplication.getAppServerData().getIp() + ":" + port;

        String dates = "";
        // Both bounds are needed. A start with dateTo -1 sends no date terms at all.
        if (dateFrom != -1 && dateTo != -1) {
            // SimpleDateFormat uses the device's default time zone, so the server receives local
            // times.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            dates = ",{\"property\":\"fechaDesde\",\"value\":\"" + format.format(dateFrom) + "\"}"
                    + ",{\"property\":\"fechaHasta\",\"value\":\"" + format.format(dateTo) + "\"}";
        }

        String url;
        // For example, itemType 1, movilCuentaId 42 and limit 1 ask the GPS search for one row
        // with gps_idCuenta "42", newest gps_tRawfechahora first. Uri.encode escapes the JSON
        // filter and sort.
        if (itemType == 1) {
            url = base + "/Rest/Search/TGPosicionesGPS?page=1&start=0&limit=" + filterLimit
                    + "&filter=" + Uri.encode("[{\"property\":\"gps_idCuenta\",\"value\":\"" + movilCuentaId + "\"}" + dates + "]")
                    + "&sort=" + Uri.encode("[{\"property\":\"gps_tRawfechahora\",\"direction\":\"DESC\"}]");
        } else {
            url = base + "/Rest/search/p_posicionesSP?start=0&limit=" + filterLimit
                    + "&filter=" + Uri.encode("[{\"property\":\"sp_cIMEI\",\"value\":\"" + imei + "\"}" + dates + "]")
                    + "&sort=" + Uri.encode("[{\"property\":\"sp_tfechahora\",\"direction\":\"DESC\"}]");
        }
        // A timestamp parameter is appended after the filter and sort.
        return url + Util.getTimeStampParam(false);
    }

    void getData() {
        // Before each request the spinner shows and the retry and empty labels hide.
        loading.setVisibility(View.VISIBLE);
        reintentarLayout.setVisibility(View.GONE);
        labelNoLocations.setVisibility(View.GONE);

        String url = buildUrl();
        Log.i(TAG, url);
        String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        new HttpGetRequest(url, token, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String response) {
                // The reply can arrive after the fragment has left its activity.
                if (getActivity() == null) return;
                loading.setVisibility(View.GONE);

                // A failed request and an unparsable body both show retry. The map keeps whatever
                // it showed before.
                ArrayList<PosicionSeguimiento> rows = success ? parseResponse(response) : null;
                if (rows == null) {
                    reintentarLayout.setVisibility(View.VISIBLE);
                    return;
                }
                posiciones = rows;
                dibujarPosiciones();
            }

            @Override
            public void onProgressUpdated(int progress) {
            }
        }).execute();
    }

    /**
     * Rows that do not parse are skipped; a body that is not a row list gives null.
     */
    ArrayList<PosicionSeguimiento> parseResponse(String response) {
        try {
            // The body must be an object holding a "rows" array. For example, three rows with one
            // rejected by the parser give a list of two, and zero rows give an empty list and the
            // "no locations" label.
            JSONArray rows = new JSONObject(response).getJSONArray("rows");
            ArrayList<PosicionSeguimiento> results = new ArrayList<>();
            for (int i = 0; i < rows.length(); i++) {
                PosicionSeguimiento p = new PosicionSeguimiento();
                // Type 1 rows use the vehicle parser and the rest the phone parser. A false result
                // drops the row.
                boolean parsed = itemType == 1 ? p.parseJsonMovil(rows.getJSONObject(i)) : p.parseJson(rows.getJSONObject(i));
                if (parsed)
                    results.add(p);
            }
            return results;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * One marker per position, drawn with its date, time and battery; the map fits them all, or
     * the "no locations" label shows instead of the map.
     */
    void dibujarPosiciones() {
        // Clearing first keeps markers from an earlier filter off the map.
        mapView.getOverlays().clear();
        if (posiciones.isEmpty()) {
            mapView.setVisibility(View.GONE);
            labelNoLocations.setVisibility(View.VISIBLE);
            return;
        }
        // The map is shown again because an earlier empty result may have hidden it.
        mapView.setVisibility(View.VISIBLE);

        ArrayList<GeoPoint> points = new ArrayList<>();
        for (PosicionSeguimiento p : posiciones) {
            GeoPoint point = new GeoPoint(p.getLatitud(), p.getLongitud());
            Marker marker = new Marker(mapView);
            marker.setPosition(point);
            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
            marker.setIcon(new LocationDrawable(p));
            marker.setInfoWindow(new UbicacionInfoWindow(R.layout.bonuspack_bubble_constr, mapView, p));
            mapView.getOverlays().add(marker);
            points.add(point);
        }

        // A single point is centred at zoom 17, since a one-point box has no extent to fit.
        if (points.size() == 1) {
            mapView.getController().setZoom(17.0);
            mapView.getController().setCenter(points.get(0));
        } else {
            final BoundingBox box = BoundingBox.fromGeoPoints(points);
            // Posted so the map has its size before it zooms to the box.
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    mapView.zoomToBoundingBox(box, false);
                }
            });
        }
        // This redraws the map with the new overlays.
        mapView.invalidate();
    }
}

/*
 * Shows one vehicle on an osmdroid map and lets the user step through its GPS history.
 * onViewCreated places a marker at the vehicle's last known position, sets the search range to the
 * last month, and calls updateDates. updateDates labels the date buttons and calls updateTracking,
 * which fetches up to 100 positions for that range. The response is stored oldest first in
 * locations, and currentPosition is set to the newest entry. The prev and next buttons move that
 * index, and updatePosition redraws a single marker and the info text. Picking a new date through
 * showPicker and the shared listener repeats the fetch.
 */
package com.renvatro.android.smartpanicsNG.features.tvehicles.detail;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccPosicionGPS;
import com.renvatro.android.smartpanicsNG.domain.awcc.Movil;
import com.renvatro.android.smartpanicsNG.domain.awcc.ResultPosicionGPS;
import com.renvatro.android.smartpanicsNG.features.view.MovilDrawable;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.osmdroid.api.IMapController;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

public class VehicleDetailMapFragment extends Fragment {
    private static final String TAG = VehicleDetailMapFragment.class.getSimpleName();

    private MapView oMapView;
    private Marker vehicleMarker;
    private TextView positionIndexText;
    private RelativeLayout mapContainer;
    private RelativeLayout loading;

    private AppCompatImageButton prevButton;
    private AppCompatImageButton nextButton;

    private AppCompatButton fromDateButton;
    private AppCompatButton toDateButton;

    /**
     * Positions from the last search that returned rows, ordered oldest to newest. Stays null
     * until such a response arrives.
     */
    private List<AwccPosicionGPS> locations;
    /**
     * Index into locations of the position being shown. updatePosition reads it, so it must stay
     * within 0 to size-1 whenever locations is non-empty.
     */
    private int currentPosition = 0;

    public static final String EXTRA_MOVIL = "MOVIL";
    public static final String EXTRA_TIEMPO_GPS = "TIEMPO_GPS";
    public static final String EXTRA_TIEMPO_ALARMA = "TIEMPO_ALARMA";

    protected Movil movil;
    protected int tiempoGPS;
    protected int tiempoVidaAlarma;

    /**
     * Zoom level used for the initial view and again each time a position is shown; the map allows
     * up to 22.
     */
    double zoom = 19;

    private Date fromDate;
    private Date toDate;

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);

    public VehicleDetailMapFragment() {}

    public static VehicleDetailMapFragment newInstance(Movil item) {
        VehicleDetailMapFragment fragment = new VehicleDetailMapFragment();
        Bundle data = new Bundle();
        data.putSerializable(EXTRA_MOVIL, item);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        // Missing integer arguments fall back to 0. These values go to MovilDrawable when the
        // marker icons are drawn.
        if (getArguments() != null) {
            movil = (Movil) getArguments().getSerializable(EXTRA_MOVIL);
            tiempoGPS = getArguments().getInt(EXTRA_TIEMPO_GPS, 0);
            tiempoVidaAlarma = getArguments().getInt(EXTRA_TIEMPO_ALARMA, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_movil_detalle_mapa, container, false);

        positionIndexText = view.findViewById(R.id.positionIndicatorText);
        prevButton = view.findViewById(R.id.buttonPrevio);
        nextButton = view.findViewById(R.id.buttonNext);
        loading = view.findViewById(R.id.loading);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        oMapView = view.findViewById(R.id.fra_mov_mapview);
        // Hides the on-screen zoom buttons; zooming relies on the multitouch gestures enabled
        // next.
        oMapView.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);
        // turn on the default multitouch control - this is an opt-in setting, and off by default.
        // Note that this will not disable the ability to use 2 fingers to pan, and pinch-zoom-out ONLY
        oMapView.setMultiTouchControls(true);
        oMapView.setMaxZoomLevel(22D);

        prevButton = view.findViewById(R.id.buttonPrevio);
        nextButton = view.findViewById(R.id.buttonSiguiente);
        positionIndexText = view.findViewById(R.id.positionIndicatorText);

        // Navigation starts disabled until a search returns positions.
        prevButton.setEnabled(false);
        nextButton.setEnabled(false);
        positionIndexText.setText("");
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps made before any search has filled locations.
                if (locations == null) return;
                if (currentPosition > 0) {
                    currentPosition --;
                    updatePosition();
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves forward only while a later position exists, so the index never passes the
                // newest entry.
                if (currentPosition < locations.size() - 1) {
                    currentPosition ++;
                    updatePosition();
                }
            }
        });

        mapContainer = view.findViewById(R.id.mapContainer);
        fromDateButton = view.findViewById(R.id.button_dateFrom);
        toDateButton = view.findViewById(R.id.button_dateTo);

        // The default range runs from one calendar month before now up to now. Calendar clamps the
        // day, so going back from the 31st into a 30-day month lands on the 30th.
        toDate = new Date();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        fromDate = c.getTime();

        // Besides labelling the buttons, this call starts the first search.
        updateDates();

        fromDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing false makes the shared listener replace the "from" date.
                showPicker(false);
            }
        });

        toDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPicker(true);
            }
        });

        // The vehicle's latitude and longitude arrive as strings and must parse as doubles;
        // otherwise a NumberFormatException ends setup here.
        GeoPoint startPoint = new GeoPoint(Double.parseDouble(movil.getLatitud()), Double.parseDouble(movil.getLongitud()));
        Marker startMarker = new Marker(oMapView);
        startMarker.setPosition(startPoint);
        startMarker.setIcon(new MovilDrawable(movil, getContext(), tiempoGPS, tiempoVidaAlarma, false));
        // Places the bottom centre of the icon on the point, so the icon's lower tip marks the
        // location.
        startMarker.setAnchor(0.5f, 1.0f);
        startMarker.setEnabled(true);
        startMarker.setRelatedObject(movil);
        startMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker, MapView mapView) {
                // Returning false leaves the tap unconsumed.
                return false;
            }
        });

        oMapView.getOverlays().add(startMarker);
        // Kept so that updatePosition can restore this current-position marker when a search
        // yields no positions.
        vehicleMarker = startMarker;

        IMapController mapController = oMapView.getController();
        mapController.setZoom(zoom);
        mapController.setCenter(startPoint);
    }

    /**
     * Writes each date into its button as a label word, a line break and the date in display
     * format. It then refreshes the search, so the map keeps matching the range shown.
     */
    private void updateDates() {
        String strFromDate = String.format("%s:\n%s", getResources().getString(R.string.from), displayFormat.format(fromDate));
        String strToDate = String.format("%s:\n%s", getResources().getString(R.string.to), displayFormat.format(toDate));
        fromDateButton.setText(strFromDate);
        toDateButton.setText(strToDate);
        updateTracking();
    }

    /**
     * Records which button opened the picker. One listener serves both buttons and uses this flag
     * to decide which date to replace.
     */
    protected boolean pickingDateTo = false;

    private SlideDateTimeListener listener = new SlideDateTimeListener() {

        @Override
        public void onDateTimeSet(Date date) {
            // Either choice relabels the buttons and fetches again through updateDates.
            if (!pickingDateTo) {
                fromDate = date;
                updateDates();
            } else {
                toDate = date;
                updateDates();
            }
        }

        @Override
        public void onDateTimeCancel() {
        }

    };

    /**
     * Opens the picker seeded with the date being edited. The "to" date may range from fromDate up
     * to now. The "from" date is capped at toDate, which keeps "from" no later than "to".
     */
    protected void showPicker(boolean toDateSet) {
        pickingDateTo = toDateSet;

        SlideDateTimePicker.Builder builder = new SlideDateTimePicker.Builder(getFragmentManager())
            .setListener(listener)
            .setInitialDate(pickingDateTo ? toDate : fromDate);

        if (pickingDateTo) {
            builder.setMinDate(fromDate);
        }
        if (!pickingDateTo) {
            Calendar maxDate = Calendar.getInstance();
            maxDate.add(Calendar.HOUR, -1);

            builder.setMaxDate(toDate);
        } else {
            builder.setMaxDate(new Date());
        }

        builder.build().show();
    }

    /**
     * Shows the loading overlay, builds a search URL for the vehicle's account, and sends it with
     * the user's token. The callback then replaces locations and redraws.
     */
    private void updateTracking() {
        if (loading != null) loading.setVisibility(View.VISIBLE);

        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String serverIpPort = RenvaTroApplication.getAppServerData().getIp() + ":" + port;

        String vehicle = String.valueOf(movil.getCuentaId());
        // Requests page 1 with at most 100 rows. The filter and sort are URI-encoded JSON arrays.
        // The filter holds the range, formatted as yyyy-MM-dd HH:mm:ss, and the account id. The
        // sort orders rows by raw GPS time, newest first.
        String address =
        serverIpPort +
        "/Rest/Search/TGPosicionesGPS" +
            "?page=1&start=0&limit=100" +
            "&filter=" + Uri.encode(
            "[{\"property\":\"fechaDesde\",\"value\":\"" + dateFormat.format(fromDate) +
                "\"},{\"property\":\"fechaHasta\",\"value\":\"" + dateFormat.format(toDate) +
                "\"},{\"property\":\"gps_idCuenta\",\"value\":\"" + vehicle + "\"}]") +
            "&sort=" + Uri.encode("[{\"property\":\"gps_tRawfechahora\",\"direction\":\"DESC\"}]");

        address += Util.getTimeStampParam(false);

        String auth = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        new HttpGetRequest(address, auth, new HttpRequestListener() {
            @Override
            public void onProgressUpdated(int progress) {

            }

            @Override
            public void onRequestFinished(boolean success, String response) {

                if (getActivity() == null) return; // return if detached

                // The overlay is hidden for both success and failure.
                if (loading != null) loading.setVisibility(View.GONE);

                if (success) {
                    try {
                        ResultPosicionGPS res = new Gson().fromJson(response, ResultPosicionGPS.class);

                        // A response without rows leaves the previous locations, index and buttons
                        // as they were.
                        if (res.getRows() != null) {
                            locations = res.getRows();
                            // Flips the server's newest-first order to oldest first. Three rows
                            // [t3, t2, t1] become [t1, t2, t3], the index below becomes 2, and the
                            // counter shows "3/3".
                            Collections.reverse(locations);
                            // With an empty result this becomes -1; updatePosition then clears the
                            // text and next button and shows only the vehicle's marker.
                            currentPosition = locations.size() - 1;
                            updatePosition();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        prevButton.setEnabled(false);
                        nextButton.setEnabled(false);
                        positionIndexText.setText("");
                    }

                } else {
                    // A failed request is handled the same way: navigation disabled and text
                    // cleared.
                    prevButton.setEnabled(false);
                    nextButton.setEnabled(false);
                    positionIndexText.setText("");
                }
            }
        }).execute();
    }

    /**
     * Sets the buttons from currentPosition. When positions are loaded, it shows the entry at that
     * index as a text block and a single marker centred on the map.
     */
    private void updatePosition() {
        if (currentPosition > 0) {
            prevButton.setEnabled(true);
        } else {
            prevButton.setEnabled(false);
        }

        if (locations != null && locations.size() > 0) {
            if (currentPosition < locations.size() - 1) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }

            AwccPosicionGPS location = locations.get(currentPosition);
            String fechaToShow = "";
            // The date line stays empty when the time is missing or does not parse with this
            // ISO-style pattern; the parse error is swallowed.
            if (location.getFechaHoraGPS() != null && !location.getFechaHoraGPS().equals("")) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                try {
                    Date fecha = format.parse(location.getRawFechaHoraGPS());
                    fechaToShow = displayFormat.format(fecha);
                } catch (Exception e) {

                }
            }

            String displayAddress = location.getDireccion();
            // Keeps only the text before the first comma, so "Main St 100, Springfield, State"
            // becomes "Main St 100".
            if (displayAddress != null && displayAddress.contains(",")) {
                displayAddress = displayAddress.substring(0, displayAddress.indexOf(","));
            }

            // Java evaluates left to right, so currentPosition + 1 is added as integers before the
            // strings join; index 1 of 5 shows "2/5". The lines are counter, date, address, and
            // speed in km/h.
            String displayText = currentPosition + 1 + "/" + locations.size() + "\n" + fechaToShow + "\n" + displayAddress + "\n" + location.getVelocidad() + "Km/h";
            positionIndexText.setText(displayText);


            // Each position's coordinates must also parse as doubles.
            GeoPoint startPoint = new GeoPoint(Double.parseDouble(location.getLatitud()), Double.parseDouble(location.getLongitud()));
            Marker startMarker = new Marker(oMapView);
            startMarker.setPosition(startPoint);
            startMarker.setIcon(new MovilDrawable(movil, getContext(), true, tiempoGPS, tiempoVidaAlarma, false));
            startMarker.setAnchor(0.5f, 1.0f);
            startMarker.setEnabled(true);
            startMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker, MapView mapView) {
                    return false;
                }
            });

            // Clears every overlay, including the initial vehicle marker, so only the selected
            // position's marker is drawn.
            oMapView.getOverlayManager().clear();
            oMapView.getOverlays().clear();
            oMapView.getOverlays().add(startMarker);

            IMapController mapController = oMapView.getController();
            mapController.setCenter(startPoint);
            mapController.setZoom(zoom);
        } else {
            // With no positions, only the vehicle's own marker is shown again. invalidate forces a
            // redraw because there is no camera move here.
            nextButton.setEnabled(false);
            positionIndexText.setText("");
            oMapView.getOverlays().clear();
            oMapView.getOverlays().add(vehicleMarker);
            oMapView.invalidate();
        }
    }

}

/*
 * Lets the user create or edit one circular geofence on an osmdroid map, by placing a pin with a
 * long press, choosing a radius in metres with a seek bar and picking an enter, exit or both
 * trigger. The Intent extras decide the mode. When IMEI is present, the fence is a device Geocerca
 * sent by REST POST or PUT. Otherwise it is a GeocercaMovil sent through RxJava use cases,
 * optionally followed by a pet association. Extras that carry NOMBRE preload an existing fence for
 * editing; otherwise getData centres the map on the device's last reported position or on the
 * phone's own location. Saving validates the form, checks dealer coverage, may ask for
 * confirmation, and then finishes the activity with RESULT_OK on success.
 */
package com.renvatro.android.smartpanicsNG.features.tgroup.geofence;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Geocerca;
import com.renvatro.android.smartpanicsNG.domain.GeocercaMovil;
import com.renvatro.android.smartpanicsNG.domain.GeocercaPet;
import com.renvatro.android.smartpanicsNG.domain.PosicionSeguimiento;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.common.movil.MovilCreateGeocercaUseCase;
import com.renvatro.android.smartpanicsNG.features.common.movil.MovilEditGeocercaUseCase;
import com.renvatro.android.smartpanicsNG.features.common.pet.AsociarMascotaUseCase;
import com.renvatro.android.smartpanicsNG.features.common.searchaddress.SearchAddressActivity;
import com.renvatro.android.smartpanicsNG.features.common.searchaddress.address.Geometry;
import com.renvatro.android.smartpanicsNG.location.CustomLocationManager;
import com.renvatro.android.smartpanicsNG.location.LocationManagerDelegate;
import com.renvatro.android.smartpanicsNG.location.MapsUtils;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpPostStringRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpPutStringRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.EsriTileSource;
import com.renvatro.android.smartpanicsNG.utils.Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Implements LocationManagerDelegate so that CustomLocationManager can report the phone's own
 * position to locationManagerFinishedWithCoords, which getData uses as its fallback.
 */
public class CrearGeocercaActivity extends RenvaTroActivity implements LocationManagerDelegate {

    /**
     * Read from the extras to select the pet flow, and always written as true into the result
     * Intent by continueFlowResultForMovil.
     */
    public static final String IS_PET = "IS_PET";

    /**
     * Request code passed to SearchAddressActivity and matched again in onActivityResult.
     */
    private final static int SEARCH_ADDRESS_REQUEST = 1000;

    static final String TAG =  "@_" + CrearGeocercaActivity.class.getSimpleName();

    /**
     * Intent extra keys read in onCreate. ENABLED is an int where 1 means checked, RADIO is a long
     * in metres, and LATITUD and LONGITUD are doubles.
     */
    public static String ID = "ID";
    public static String NOMBRE = "NOMBRE";
    public static String LATITUD = "LATITUD";
    public static String LONGITUD = "LONGITUD";
    public static String RADIO = "RADIO";
    public static String ENABLED = "ENABLED";
    public static String IMEI = "IMEI";
    public static String CUENTA_ID = "CUENTA_ID";
    public static String GEOTYPE = "GEOTYPE";

    AppCompatEditText inputName;
    SwitchCompat checkEnabled;
    private RelativeLayout mLayLoading;

    /**
     * Centre of the fence. It stays null until a pin is placed, and saving is refused while it is
     * null.
     */
    GeoPoint location;
    private MapView oMapView;

    ScrollView scrollView;
    AppCompatSpinner type_spinner;

    Overlay pinOverlay;

    TextView labelDistance;
    AppCompatSeekBar seekBarDistance;

    int maxPosition;
    /**
     * Current map zoom, set to 15 at start and refreshed by the map listener on every zoom event.
     */
    double zoom = 15;

    AppCompatButton btnAgregar;
    Overlay circleOverlay;
    Overlay touchOverlay;

    /**
     * Sent as the fence id. It keeps "-1" on create and takes the ID extra when editing.
     */
    String id = "-1";
    /**
     * An empty value sends generarGeocerca down the GeocercaMovil path instead of the device
     * Geocerca path.
     */
    String imei = "";
    /**
     * Stays -1 unless the extras lack IMEI; any other value disables the enabled switch and is the
     * account linked to a pet.
     */
    private int cuentaId = -1;
    /**
     * One of "I", "E" or "X", matching spinner positions 0, 1 and 2.
     */
    String geoType = "X";
    /**
     * True only when the extras carried NOMBRE, and it chooses PUT/edit over POST/create when
     * saving.
     */
    boolean edit = false;

    /**
     * Esto es por que los metros tienen un minimo de 200
     * */

    int minValue = 200;
    /**
     * Current radius in metres, shared by the seek bar, the circle overlay and the saved fence.
     */
    long radio = 200;
    int stepValue = 1;

    private ImageButton mBtnSearchAddress;

    ImageView btnSatellite;
    private boolean vistaMapaSatelite = false;

    private boolean isPet;

    /**
     * Starts as "I". checkGeoFlag calls MapsUtils only while it is still "I"; after any other
     * result, later checks just set "V". The value "I" makes the save button show the
     * out-of-coverage confirmation.
     */
    private String geoFlag = "I";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_geofence);
        Log.d(TAG, "onCreate");
        setBackgroundImage();
        // Views and listeners must exist before the extras are applied, because the code below
        // writes into the name field, the switch, the seek bar and the map.
        findAndInitViews();

        if(getIntent().getExtras() != null){
            Bundle extras = getIntent().getExtras();

            // The IMEI and account branches exclude each other, so cuentaId and isPet stay at
            // their defaults whenever IMEI is given.
            if(extras.containsKey(IMEI)){
                imei = extras.getString(IMEI);
            } else{
                cuentaId = extras.getInt(CUENTA_ID, -1);
                isPet = extras.getBoolean(IS_PET, false);
            }

            if(extras.containsKey(NOMBRE)){
                inputName.setText(extras.getString(NOMBRE));
                checkEnabled.setChecked(extras.getInt(ENABLED) == 1);
                // getLong returns 0 when RADIO is missing, which would give seek bar position
                // -200.
                radio = extras.getLong(RADIO);
                id = extras.getString(ID);
                geoType = extras.getString(GEOTYPE);
                location = new GeoPoint(extras.getDouble(LATITUD), extras.getDouble(LONGITUD));
                // The pin is drawn before setProgress. setProgress can fire onProgressChanged,
                // which needs location and pinOverlay to redraw the circle.
                dibujarPin(location, radio);
                seekBarDistance.setProgress(seekBarValueToPosition(radio));
                oMapView.getController().setCenter(location);
                edit = true;
            } else{
                // Extras without NOMBRE mean a new fence, so the map is centred from the server
                // position or the phone's fix.
                getData();
            }

            if(cuentaId != -1) {
                checkEnabled.setEnabled(false);
            }

        } else{
            getData();
        }

        if(edit){
            // The edit-mode type letter maps to the spinner order built in findAndInitViews: I=0
            // (enter), E=1 (exit), X=2 (both).
            if(geoType.equals("I")){
                type_spinner.setSelection(0);
            } else if(geoType.equals("E")){
                type_spinner.setSelection(1);
            } else if(geoType.equals("X")){
                type_spinner.setSelection(2);
            }
        }

        // New fences default to position 2, "X", which matches the geoType default.
        if(!edit){
            type_spinner.setSelection(2);
        }

        // One-time hint. The flag is committed synchronously before the dialog is shown, so the
        // hint appears only on the first visit even if the user leaves without tapping accept.
        SharedPreferences prefs = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        if(!prefs.getBoolean("GEOFENCE_HINT",false)){
            SharedPreferences.Editor e = prefs.edit();
            e.putBoolean("GEOFENCE_HINT",true);
            e.commit();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.geofence_hint);

            builder.setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }

    }

    @Override
    protected void findAndInitViews() {
        mLayLoading = (RelativeLayout) findViewById(R.id.view_loading);

        inputName = (AppCompatEditText) findViewById(R.id.inputName);
        checkEnabled = (SwitchCompat) findViewById(R.id.checkEnabled);

        mBtnSearchAddress = (ImageButton) findViewById(R.id.act_crea_geofence_btn_search_address);
        mBtnSearchAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CrearGeocercaActivity.this, SearchAddressActivity.class);
                startActivityForResult(i, SEARCH_ADDRESS_REQUEST);
            }
        });

        oMapView = (MapView) findViewById(R.id.fra_mov_mapview);

        oMapView.setZoomRounding(true);
        oMapView.setMultiTouchControls(true);
        oMapView.getController().setZoom(zoom);

        oMapView.setMaxZoomLevel(21.0);

        scrollView = (ScrollView) findViewById(R.id.scrollMap);

        // Inside the ScrollView, a drag on the map would otherwise be taken over as a page scroll.
        // MOVE stops the parent from intercepting, while UP and CANCEL give scrolling back. The
        // event is still handed to the map itself.
        oMapView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow ScrollView to intercept touch events.
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return oMapView.onTouchEvent(event);
            }
        });

        oMapView.setMapListener(new MapListener() {
            @Override
            public boolean onScroll(ScrollEvent event) {
                return false;
            }

            @Override
            public boolean onZoom(ZoomEvent event) {

                // The circle is rebuilt on each zoom so that it is drawn again at the new scale.
                // dibujarRango does nothing while no pin exists.
                zoom = event.getZoomLevel();
                Log.d("ZOOM", "" + zoom);
                dibujarRango(location, radio);
                return false;
            }
        });


        // Single taps return false so that they pass through to the map. A long press vibrates for
        // 200 ms, moves the centre to the pressed point and redraws pin and circle with the
        // current radius, and returning true consumes the gesture.
        touchOverlay = new MapEventsOverlay(this, new MapEventsReceiver() {
            @Override
            public boolean singleTapConfirmedHelper(GeoPoint geoPoint) {
                return false;
            }

            @Override
            public boolean longPressHelper(GeoPoint geoPoint) {

                Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(200);
                location = geoPoint;

                if(location != null){
                    dibujarPin(geoPoint, radio);
                }

                return true;
            }
        });

        // Clearing the list leaves only the touch overlay until a pin is placed; dibujarPin and
        // dibujarRango later rebuild the full list.
        List<Overlay> listOfOverlays = oMapView.getOverlays();
        listOfOverlays.clear();

        listOfOverlays.add(touchOverlay);

        labelDistance = (TextView) findViewById(R.id.labelDistance);
        // Shows the starting radius, "200 m".
        labelDistance.setText(String.valueOf(radio) + " m");

        seekBarDistance = (AppCompatSeekBar) findViewById(R.id.seekBarDistance);
        maxPosition = seekBarDistance.getMax();
        // Syncs the bar to the default radius. With radio 200 and minValue 200, the position is 0.
        seekBarDistance.setProgress(seekBarValueToPosition(radio));

        seekBarDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // When Progress value changed.
            @Override
            public void onProgressChanged(SeekBar seekBar,
                                          int progressValue, boolean fromUser) {

                // Every change, from the user or from setProgress, rewrites radio and the label.
                // The circle is redrawn only once a centre exists.
                radio = seekbarPositionToValue(progressValue);
                labelDistance.setText(String.valueOf(radio) + " m");
                if (location != null){
                    dibujarRango(location,radio);
                }
            }

            // Notification that the user has started a touch gesture.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Notification that the user has finished a touch gesture
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        btnAgregar = (AppCompatButton) findViewById(R.id.btnAgregar);
        btnAgregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Location is checked before the name, so a form with neither shows only the
                // location message.
                if(location == null){
                    Toast.makeText(CrearGeocercaActivity.this,R.string.complete_location,Toast.LENGTH_LONG).show();
                    return;
                }

                if(inputName.getText().toString().trim().equals("")){
                    Toast.makeText(CrearGeocercaActivity.this,R.string.complete_name,Toast.LENGTH_LONG).show();
                    return;
                }

                // The coverage check decides whether the user must confirm before the request is
                // sent.
                checkGeoFlag(location, radio);

                if(geoFlag.equals("I"))
                    alertGeofenceOutOfCoverage();
                else
                    generarGeocerca();

            }
        });

        // The insertion order (enter, exit, both) fixes the positions 0, 1 and 2 that onCreate and
        // generarGeocerca map to "I", "E" and "X".
        type_spinner = (AppCompatSpinner) findViewById(R.id.type_spinner);
        List<String> type_dataset = new ArrayList<>();
        type_dataset.add(getString(R.string.geofence_enter));
        type_dataset.add(getString(R.string.geofence_exit));
        type_dataset.add(getString(R.string.geofence_both));

        ArrayAdapter<String> type_adapter = new ArrayAdapter<>(this, R.layout.spinner_item, type_dataset);
        type_spinner.setAdapter(type_adapter);

        btnSatellite = (ImageView) findViewById(R.id.act_crea_geofence_btn_satelite);
        btnSatellite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The integer zoom is saved and reapplied after swapping the tile source. The icon
                // shows the mode the next tap switches to.
                int currentZoom = oMapView.getZoomLevel();
                if(!vistaMapaSatelite) {
                    vistaMapaSatelite = true;
                    oMapView.setTileSource(new EsriTileSource());
                    oMapView.getController().setZoom(currentZoom);
                    btnSatellite.setImageResource(R.drawable.btn_map_calle);
                } else {
                    vistaMapaSatelite = false;
                    oMapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
                    oMapView.getController().setZoom(currentZoom);
                    btnSatellite.setImageResource(R.drawable.btn_map_satelite);
                }
            }
        });
    }

    /**
     * Linear mapping from bar position to metres. With minValue 200 and stepValue 1, position 0
     * gives 200 m and position 350 gives 550 m, so the largest radius is 200 plus the bar's max.
     */
    private long seekbarPositionToValue(int position){
        return minValue + (position * stepValue);
    }

    /**
     * Inverse of seekbarPositionToValue. For example, 550 m gives (550 - 200) / 1 = 350. Values
     * under 200 give a negative position.
     */
    private int seekBarValueToPosition(long value){
        return ((int) (value - minValue)) / stepValue;
    }

    /**
     * Replaces the marker and the circle at point p. The radius parameter hides the field of the
     * same name.
     */
    protected void dibujarPin(GeoPoint p, long radio) {
        Log.d("Crear Geocerca", p.toString());

        ArrayList<OverlayItem> overlayItemArrayList = new ArrayList<>();
        OverlayItem overlayItem = new OverlayItem("", null, p);
        overlayItem.setMarker(ContextCompat.getDrawable(this, R.drawable.map_pin));
        overlayItemArrayList.add(overlayItem);

        // Single-item overlay with no focus popup on tap, so tapping the pin does nothing. It is
        // kept in pinOverlay for reuse by dibujarRango.
        ItemizedOverlayWithFocus<OverlayItem> mOverlay = new ItemizedOverlayWithFocus<>(this, overlayItemArrayList, null);
        mOverlay.setFocusItemsOnTap(false);
        pinOverlay = mOverlay;


        Overlay circle = new AccuracyCircleOverlay(CrearGeocercaActivity.this, p, radio);
        circleOverlay = circle;

        // The rebuild order is circle, touch, pin, so the circle is drawn under the pin and the
        // pin stays on top.
        List<Overlay> listOfOverlays = oMapView.getOverlays();
        listOfOverlays.clear();
        listOfOverlays.add(circleOverlay);
        listOfOverlays.add(touchOverlay);
        listOfOverlays.add(pinOverlay);
        oMapView.invalidate();

    }

    /**
     * Replaces only the circle and reuses the existing pinOverlay and touchOverlay in the same
     * order as dibujarPin. A null point leaves the map unchanged.
     */
    protected void dibujarRango(GeoPoint p, long radio) {

        if(p != null) {
            Overlay circle = new AccuracyCircleOverlay(CrearGeocercaActivity.this, p, radio);
            circleOverlay = circle;
            List<Overlay> listOfOverlays = oMapView.getOverlays();
            listOfOverlays.clear();
            listOfOverlays.add(circleOverlay);
            listOfOverlays.add(touchOverlay);
            listOfOverlays.add(pinOverlay);
            oMapView.invalidate();
        }

    }

    /**
     * Translucent red disc around a fixed centre, with its radius given in metres.
     */
    public class AccuracyCircleOverlay extends Overlay {

        private GeoPoint coords;
        private float radius;

        public AccuracyCircleOverlay(Context context, GeoPoint coords, float radius) {
            super(context);
            this.coords = coords;
            this.radius = radius;

        }

        /**
         * The centre is projected to screen pixels and the radius is converted from metres on each
         * draw, so the circle keeps its ground size when the map pans or zooms. The conversion
         * uses the activity's map projection.
         */
        @Override
        public void draw(Canvas canvas, MapView mapView, boolean b) {
            Point c = new Point();
            mapView.getProjection().toPixels(this.coords, c);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Alpha 50 out of 255 keeps the map readable under the circle.
            p.setColor(Color.argb(50, 255, 50, 50));
            canvas.drawCircle(c.x, c.y, oMapView.getProjection().metersToPixels(this.radius), p);

        }

    }

    @Override
    public void locationManagerFinishedWithCoords(CustomLocationManager locationManager, Double longitude, Double latitude, float bearing, String providerUsed, float elapsedTime, float speed) {
        GeoPoint point = new GeoPoint(latitude, longitude);
        GeoPoint geoPoint = location != null ? location : point;
        oMapView.getController().setCenter(geoPoint);
    }

    /**
     * Runs the edit use case on the io scheduler and handles the result on the main thread.
     * Success finishes through continueFlowResultForMovil, while an error shows a toast and keeps
     * the form open for retry.
     */
    private void editarGeocercaForMovil(GeocercaMovil geofence) {
        loading.show();
        DisposableObserver observer = new DisposableObserver<String>() {
            @Override
            public void onNext(String response) {
                if (loading != null)
                    loading.hide();
                continueFlowResultForMovil();
            }

            @Override
            public void onError(Throwable error) {
                if (loading != null)
                    loading.hide();
                Toast.makeText(CrearGeocercaActivity.this,getText(R.string.edit_geofence_error),Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete() {

            }
        };

        MovilEditGeocercaUseCase meguc = new MovilEditGeocercaUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
        meguc.setGeocercaMovil(geofence);
        meguc.execute(observer);
    }

    /**
     * Same scheduling as the edit flow. On success in pet mode, the response body is passed on to
     * asociarPet, which links the new fence to the pet account before finishing.
     */
    private void crearGeocercaForMovil(GeocercaMovil geofence) {
        loading.show();
        DisposableObserver observer = new DisposableObserver<String>() {
            @Override
            public void onNext(String response) {
                if (loading != null)
                    loading.hide();
                if (isPet) {
                    asociarPet(response);
                } else {
                    continueFlowResultForMovil();
                }
            }

            @Override
            public void onError(Throwable error) {
                if (loading != null)
                    loading.hide();
                Toast.makeText(CrearGeocercaActivity.this, getText(R.string.create_geofence_error), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete() {

            }
        };

        MovilCreateGeocercaUseCase mcguc = new MovilCreateGeocercaUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
        mcguc.setGeocercaMovil(geofence);
        mcguc.execute(observer);
    }

    /**
     * Reads the new fence id from the "Id" field of the create response. If the field is missing
     * or the JSON is malformed, the id stays -1 and only an error toast is shown.
     */
    private void asociarPet(String response) {
        int geofenceId = -1;
        try {
            JSONObject jsonObject = new JSONObject(response);
            geofenceId = jsonObject.getInt("Id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (geofenceId != -1) {
            // Id -1 and an empty name are sent with the new fence id and cuentaId as the
            // association request.
            GeocercaPet geocercaPet = new GeocercaPet();
            geocercaPet.setId(-1);
            geocercaPet.setGeoFenseId(geofenceId);
            geocercaPet.setCuentaId(cuentaId);
            geocercaPet.setName("");
            loading.show();
            DisposableObserver observer = new DisposableObserver<JSONObject>() {
                @Override
                public void onNext(JSONObject response) {
                    if (loading != null)
                        loading.hide();
                    continueFlowResultForMovil();
                }

                @Override
                public void onError(Throwable error) {
                    if (loading != null)
                        loading.hide();
                    Toast.makeText(CrearGeocercaActivity.this,getText(R.string.create_geofence_error),Toast.LENGTH_LONG).show();
                }

                @Override
                public void onComplete() {

                }
            };

            AsociarMascotaUseCase amuc = new AsociarMascotaUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
            amuc.setAsociarMascotaRequest(geocercaPet);
            amuc.execute(observer);
        } else {
            Toast.makeText(CrearGeocercaActivity.this, getText(R.string.create_geofence_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shared by the edit, create and pet success paths. It always shows the create success text
     * and puts IS_PET=true in the RESULT_OK Intent before closing.
     */
    private void continueFlowResultForMovil() {
        Toast.makeText(CrearGeocercaActivity.this, getText(R.string.create_geofence_ok), Toast.LENGTH_LONG).show();
        Intent intent = new Intent();
        intent.putExtra(IS_PET, true);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * POSTs the fence JSON to the smarttrackgeofense resource at the configured server, with the
     * timestamp parameter appended and the user token attached. Success returns RESULT_OK and
     * closes; failure only shows a toast.
     */
    private void crearGeocerca(Geocerca geofence) {

        loading.show();

        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String ip = RenvaTroApplication.getAppServerData().getIp();
        String url = ip + ":" + port + "/rest/smarttrackgeofense/";

        url += Util.getTimeStampParam(true);
        Log.d(TAG, "Geofence json: " + geofence.toJson().toString());

        String authToken =
                RenvaTroApplication.getAppConfigData().getAwccUserToken();

        new HttpPostStringRequest(url, "application/json",
                geofence.toJson().toString(), authToken,
                new HttpRequestListener() {

                    @Override
                    public void onRequestFinished(boolean successful, String response) {
                        if (loading != null)
                            loading.hide();
                        if(successful){
                            Toast.makeText(CrearGeocercaActivity.this,getText(R.string.create_geofence_ok),Toast.LENGTH_LONG).show();
                            Intent i = new Intent();
                            setResult(RESULT_OK,i);
                            finish();
                        } else{
                            Toast.makeText(CrearGeocercaActivity.this,getText(R.string.create_geofence_error),Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onProgressUpdated(int percentage) {

                    }
                }).execute();

    }

    /**
     * PUTs the fence to the same resource with the fence id appended to the path. It uses the same
     * token and timestamp handling as crearGeocerca, but shows the edit messages.
     */
    private void editarGeocerca(Geocerca geofence){
        loading.show();

        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String ip = RenvaTroApplication.getAppServerData().getIp();
        String url = ip + ":" + port + "/rest/smarttrackgeofense/";

        url += geofence.getId();
        url += Util.getTimeStampParam(true);
        Log.d(TAG, "Geofence json: " + geofence.toJson().toString());

        String authToken =
                RenvaTroApplication.getAppConfigData().getAwccUserToken();

        new HttpPutStringRequest(url, "application/json",
                geofence.toJson().toString(), authToken,
                new HttpRequestListener() {

                    @Override
                    public void onRequestFinished(boolean successful, String response) {

                        if (loading != null)
                            loading.hide();
                        if (successful) {
                            Toast.makeText(CrearGeocercaActivity.this, getText(R.string.edit_geofence_ok), Toast.LENGTH_LONG).show();
                            Intent i = new Intent();
                            setResult(RESULT_OK, i);
                            finish();
                        } else {
                            Toast.makeText(CrearGeocercaActivity.this, getText(R.string.edit_geofence_error), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onProgressUpdated(int percentage) {

                    }
                }).execute();
    }

    /**
     * The local variable hides the field, so this.location is what stores the centre used later
     * for saving and redrawing.
     */
    public void centerMapInCoord(PosicionSeguimiento posicionSeguimiento){

        GeoPoint location = new GeoPoint(posicionSeguimiento.getLatitud(),posicionSeguimiento.getLongitud());
        oMapView.getController().setCenter(location);
        this.location = location;
        dibujarPin(location,radio);

    }

    /**
     * GET DATA
     */
    public void getData(){

        // Asks for at most one position row for the device, filtered by sp_cIMEI. The JSON filter
        // is URL-encoded before it is appended to the query.
        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String ip = RenvaTroApplication.getAppServerData().getIp();

        String key = "[{\"property\":\"sp_cIMEI\",\"value\":\"" + imei + "\"}]";
        String url = ip + ":" + port + "/Rest/search/p_posicionesSP?start=0&limit=1&filter=";
        String keyEnc = Uri.encode(key);

        url += keyEnc;

        url += Util.getTimeStampParam(false);
        String authToken =
            RenvaTroApplication.getAppConfigData().getAwccUserToken();

        Log.i("UBICACION", url);

        new HttpGetRequest(url, authToken,
                new HttpRequestListener() {

                    @Override
                    public void onRequestFinished(boolean successful, String response) {

                        if(successful) {

                            ArrayList<PosicionSeguimiento> posicionSeguimientos = parseResponse(response);

                            // A null result (parse failure), an empty list or an HTTP failure all
                            // fall back to the phone's own location through
                            // locationManagerFinishedWithCoords. Otherwise the first row places
                            // the pin.
                            if(posicionSeguimientos == null || posicionSeguimientos.size() == 0)
                                CustomLocationManager.startRetrievingCurrentLocationWithDelegate(CrearGeocercaActivity.this, null);
                            else
                                centerMapInCoord(posicionSeguimientos.get(0));

                        } else {
                            CustomLocationManager.startRetrievingCurrentLocationWithDelegate(CrearGeocercaActivity.this, null);
                        }

                    }

                    @Override
                    public void onProgressUpdated(int percentage) {

                    }
                }).execute();

    }

    /**
     * Reads the "rows" array and keeps only the rows that PosicionSeguimiento.parseJson accepts.
     * For example, three rows with one bad row give a list of two. A missing "rows" array or
     * invalid JSON returns null.
     */
    ArrayList<PosicionSeguimiento> parseResponse(String response){
        try {

            JSONObject jo = new JSONObject(response);
            JSONArray rows = jo.getJSONArray("rows");

            ArrayList<PosicionSeguimiento> results = new ArrayList<>();

            for(int i = 0; i < rows.length(); i++){
                JSONObject row = rows.getJSONObject(i);

                PosicionSeguimiento r = new PosicionSeguimiento();
                boolean parsed = r.parseJson(row);

                if(parsed)
                    results.add(r);
            }

            return results;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // GEOMETRY carries a Gson-serialised Geometry. Any failure, such as a null Intent, a
        // missing extra or a null location, is swallowed, and the map is left as far as it got.
        if (requestCode == SEARCH_ADDRESS_REQUEST && resultCode == RESULT_OK) {
            try {
                String jsonGeometry = data.getStringExtra("GEOMETRY");
                Gson gson = new Gson();
                Geometry geo = gson.fromJson(jsonGeometry, Geometry.class);
                // Si no llega el viewport, muevo el centro del mapa y deslizo el zoom
                if (geo.getViewport() == null) {
                    oMapView.getController().setCenter(new GeoPoint(geo.getLocation().getLatitude(), geo.getLocation().getLongitude()));
                    oMapView.getController().setZoom(20);
                } else {
                    // Si el viewport llegó bien, creo un boundingBox y lo centro en pantalla
                    BoundingBox boundingBox = new BoundingBox(geo.getViewport().getNortheast().getLatitude(), geo.getViewport().getNortheast().getLongitude(),
                            geo.getViewport().getSouthwest().getLatitude(), geo.getViewport().getSouthwest().getLongitude());
                    // BoundingBox takes north, east, south, west, so the northeast corner supplies
                    // the first two values and the southwest corner the last two.
                    oMapView.zoomToBoundingBox(boundingBox, false);
                }

                // The pin goes to the place's location, not to the centre of the viewport.
                location = new GeoPoint(geo.getLocation().getLatitude(), geo.getLocation().getLongitude());
                dibujarPin(location, radio);

            } catch (Exception ignore) {}

        }
    }

    /**
     * Non-cancellable, so the user must choose. Cancel returns to the form without saving, and
     * accept saves anyway.
     */
    private void alertGeofenceOutOfCoverage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.geofence_out_of_coverage_area);

        builder.setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });

        builder.setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        generarGeocerca();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The location is non-null here because the save button checks it first. A non-empty imei
     * builds a device Geocerca, which includes the enabled switch. Otherwise a GeocercaMovil is
     * built with the dealer from the config, and the enabled switch is not sent.
     */
    private void generarGeocerca() {
        if (imei != null && !imei.isEmpty()) {
            Geocerca c = new Geocerca();
            c.setId(id);
            c.setLatitud(location.getLatitude());
            c.setLongitud(location.getLongitude());
            c.setRadio(radio);
            c.setNombre(inputName.getText().toString());
            c.setEnabled(checkEnabled.isChecked() ? 1 : 0);
            c.setImei(imei);

            // Spinner position maps to "I", "E" or "X" as in onCreate.
            if(type_spinner.getSelectedItemPosition() == 0)c.setGeoType("I");
            else if (type_spinner.getSelectedItemPosition() == 1)c.setGeoType("E");
            else if (type_spinner.getSelectedItemPosition() == 2)c.setGeoType("X");

            if(edit){
                editarGeocerca(c);
            } else {
                crearGeocerca(c);
            }
        } else {
            GeocercaMovil c = new GeocercaMovil();
            c.setId(id);
            c.setName(inputName.getText().toString());
            c.setDealer(RenvaTroApplication.getAppConfigData().getCueCLine());
            // The circle is stored as a JSON string. For example, lat -34.6, lng -58.4 and radius
            // 250 give {"Type":"circle","CenterLat":-34.6,"CenterLng":-58.4,"Radius":250}.
            c.setMetaData("{\"Type\":\"circle\",\"CenterLat\":" + location.getLatitude() + ",\"CenterLng\":" + location.getLongitude() + ",\"Radius\":" + radio + "}");
            if (type_spinner.getSelectedItemPosition() == 0)
                c.setGeoType("I");
            else if (type_spinner.getSelectedItemPosition() == 1)
                c.setGeoType("E");
            else if (type_spinner.getSelectedItemPosition() == 2)
                c.setGeoType("X");

            if (edit) {
                editarGeocercaForMovil(c);
            } else {
                crearGeocercaForMovil(c);
            }

        }
    }

    /**
     * Coverage is tested against the dealer area only when geoFlag is still "I" and the area has
     * more than two coordinates, the fewest that enclose a region. Otherwise the flag becomes "V"
     * and the save goes ahead without the dialog.
     */
    private void checkGeoFlag(GeoPoint point, long geoRadio) {
        if (geoFlag.equals("I") && RenvaTroApplication.getAppGlobalData().getGeocercaDealer().getGeocercaCoords().size() > 2){
            geoFlag = MapsUtils.isValidLocation(point.getLatitude(), point.getLongitude(), geoRadio);
        } else {
            geoFlag = "V";
        }
    }
}

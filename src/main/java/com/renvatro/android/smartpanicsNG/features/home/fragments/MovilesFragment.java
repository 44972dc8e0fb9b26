/*
 * Shows the account's vehicles on an osmdroid map as markers with accuracy circles, filtered by
 * vehicle and by state, and reloads them 60 seconds after each draw or failed load. Loading runs
 * as a chain: getParammeters reads two timing parameters from the server, then getMovilesList
 * fetches the vehicles and falls back to tryOldGetMoviles if that request fails. The fetched
 * vehicles are merged into the selection list, and dibujarPuntos is called. dibujarPuntos rebuilds
 * the map overlays from the shared lists and schedules the next refresh through setRefresh, whose
 * Runnable calls getMovilesList again. The two filter screens send their choices back as JSON
 * through onActivityResult, which replaces the matching selection list and redraws.
 */
package com.renvatro.android.smartpanicsNG.features.home.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Parameter;
import com.renvatro.android.smartpanicsNG.domain.ParameterResult;
import com.renvatro.android.smartpanicsNG.domain.awcc.Movil;
import com.renvatro.android.smartpanicsNG.domain.awcc.MovilFiltroEstado;
import com.renvatro.android.smartpanicsNG.domain.awcc.ResultMovil;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.features.tvehicles.FiltroEstadoMovilesCuentaActivity;
import com.renvatro.android.smartpanicsNG.features.tvehicles.FiltroMovilesCuentaActivity;
import com.renvatro.android.smartpanicsNG.features.tvehicles.detail.VehicleDetailActivity;
import com.renvatro.android.smartpanicsNG.features.tvehicles.model.MovilSeleccionado;
import com.renvatro.android.smartpanicsNG.features.view.MovilDrawable;
import com.renvatro.android.smartpanicsNG.features.view.MovilInfoWindow;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.sharedpreferences.modulespref.ModulesSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.TilesOverlay;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

public class MovilesFragment extends Fragment {

    /**
     * Log tag shared by every Log call in the fragment.
     */
    private static final String TAG = "MovilesFragment";
    /**
     * Delay between a draw or a failed load and the next automatic vehicle reload: 60000 ms, one
     * minute.
     */
    private static final long REFRESH_PERIOD = 60000; // milliseconds
    /**
     * Request code for the vehicle filter screen; onActivityResult uses it to tell that result
     * apart from the state filter's.
     */
    private final int DEVICE_FILTER_REQUEST = 2000;
    /**
     * Request code for the state filter screen, checked separately from DEVICE_FILTER_REQUEST in
     * onActivityResult.
     */
    private final int STATE_FILTER_REQUEST = 2001;
    /**
     * Server parameter "tiempogps" as an int, set by getParammeters (0 if unparsable). It is
     * passed to calculateState, MovilDrawable and the detail screen.
     */
    private int mTimeGPS;
    /**
     * Server parameter "tg_tiempovidaalarma" as an int, set by getParammeters (0 if unparsable).
     * It is used alongside mTimeGPS wherever vehicle state is computed or drawn.
     */
    private int mLifeTimeAlarm;
    /**
     * Full vehicle list from the last successful load, sorted by line plus account number; the
     * filter bar shows its size as the denominator.
     */
    private List<Movil> mListMoviles;
    /**
     * Vehicles actually drawn by the last dibujarPuntos call. Marker info windows refer to entries
     * by their index in this list.
     */
    private List<Movil> mListFiltrados;
    /**
     * One wrapper per loaded vehicle, carrying a visibility flag set by the vehicle filter screen;
     * only entries whose visibility is 0 are drawn.
     */
    private List<MovilSeleccionado> mListMovilesSeleccionados;
    /**
     * The four state filter options, built in refreshUI as moving 0, stopped 1, old 2 and alarm 3.
     */
    private List<MovilFiltroEstado> mListEstados;
    /**
     * Positions into mListEstados, not state codes. Each is turned into a state code via
     * mListEstados.get(idx).getState(); refreshUI selects all four.
     */
    private List<Integer> mListEstadosSeleccionados;
    /**
     * Container for every vehicle marker, recreated on each draw and added last so markers sit
     * above the accuracy circles.
     */
    private FolderOverlay mFolderOverlay;
    /**
     * True while the satellite imagery source is active; dibujarPuntos checks it to decide whether
     * to re-add the labels overlay.
     */
    private boolean isSat = false;
    /**
     * Marker whose info window was opened by the last click, so the next click on another marker
     * can close it.
     */
    private Marker mCurrentSelectedMarker;
    /**
     * Box of the last fitted zoom, set only when doZoomOn fits more or fewer than one vehicle.
     */
    private BoundingBox mBoundingBox;
    /**
     * Place-name tile layer drawn over satellite imagery. It is built when switching to satellite
     * and re-added by dibujarPuntos after it clears the overlays.
     */
    private TilesOverlay mLabelsOverlay;

    /**
     * Held for satellite mode, but the map type button switches to the "Imaginery" source
     * registered in onCreateView, not to this one.
     */
    final ITileSource tileSourceSat = TileSourceFactory.USGS_SAT;
    /**
     * Street map tile source, set on startup and when switching back from satellite.
     */
    final ITileSource tileSourceBase = TileSourceFactory.MAPNIK;

    private TextView mTxtHeader;
    private MapView mMapView;
    private AppCompatButton mBtnRefresh;
    private AppCompatButton mBtnMapType;
    private View mLayDisabledModule;
    private RelativeLayout mLayMain;
    private RelativeLayout mRetryView;
    private RelativeLayout mLoadingView;
    private AppCompatButton mBtnRetry;
    private IMapController mMapController;
    private TextView mTxtFilterBar;
    private View mStateMovingIcon;
    private View mStateStoppedIcon;
    private View mStateAlarmIcon;
    private View mStateOldIcon;
    private View mLayFilter;

    /**
     * Set in onPause and cleared in onResume; nothing else reads it.
     */
    private boolean isPaused = false;

    public MovilesFragment() {
        // Required empty public constructor
    }

    /**
     * Registers the two custom tile sources before inflating the layout, so the later lookups by
     * name in the map type button find them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.d(TAG, "onCreate");
        // Registration lets TileSourceFactory.getTileSource("Imaginery") and
        // getTileSource("ImagineryLbl") return these sources.
        TileSourceFactory.addTileSource(arcGisSatImg);
        TileSourceFactory.addTileSource(arcGisSatImgLbl);
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_moviles,
                container, false);
    }

    /**
     * Binds all views, prepares the map, then starts the loading chain through refreshUI. The
     * order matters: refreshUI and setupMapView both use the fields bound here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTxtFilterBar = view.findViewById(R.id.fra_mov_txt_bar_filter);
        mLayFilter = view.findViewById(R.id.fra_mov_lay_filter);
        mTxtHeader = view.findViewById(R.id.textViewTitle);
        mMapView = view.findViewById(R.id.fra_mov_mapview);
        mLayDisabledModule = view.findViewById(R.id.fra_mov_lay_moduledisabled);
        mLayMain = view.findViewById(R.id.fra_mov_lay_main);
        mRetryView = view.findViewById(R.id.view_retry);
        mBtnRetry = view.findViewById(R.id.btn_retry);
        mBtnRefresh = view.findViewById(R.id.fra_mov_btn_refresh);
        mBtnMapType = view.findViewById(R.id.fra_mov_btn_maptype);
        mLoadingView = view.findViewById(R.id.view_loading);
        mStateMovingIcon = view.findViewById(R.id.fra_mov_icon_moving);
        mStateStoppedIcon = view.findViewById(R.id.fra_mov_icon_stopped);
        mStateAlarmIcon = view.findViewById(R.id.fra_mov_icon_alarm);
        mStateOldIcon = view.findViewById(R.id.fra_mov_icon_old);
        // The map must be configured before refreshUI, because a load can end in dibujarPuntos,
        // which uses mMapView and mMapController.
        setupMapView();
        refreshUI();


    }

    /**
     * Cancels the pending automatic reload so no request starts while the fragment is not in the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        // mHandler is null before the first setRefresh and again right after the Runnable has run,
        // so there may be nothing to cancel.
        if (mHandler != null)
            mHandler.removeCallbacks(mRunnable);
        isPaused = true;
    }

    /**
     * Only the flag is reset here. The next automatic reload is scheduled when a load, a failure
     * or a redraw calls setRefresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isPaused) {
            isPaused = false;
        }
    }

    /**
     * Receives the filter screens' choices as JSON under "SELECTED_FILTERS" and redraws with a
     * zoom fit. Cancelled results leave the current filters unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Vehicle filter result: the whole wrapper list, with its visibility flags, replaces
        // mListMovilesSeleccionados.
        if (requestCode == DEVICE_FILTER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // TypeToken keeps the generic element type so Gson builds MovilSeleccionado
                // objects rather than plain maps.
                Type type = new TypeToken<List<MovilSeleccionado>>() {
                }.getType();
                mListMovilesSeleccionados = new Gson().fromJson(data.getStringExtra("SELECTED_FILTERS"), type);
                dibujarPuntos(true);
            }
        }

        // State filter result: a list of positions into mListEstados replaces the selected state
        // list.
        if (requestCode == STATE_FILTER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                Type type = new TypeToken<List<Integer>>() {
                }.getType();
                mListEstadosSeleccionados = new Gson().fromJson(data.getStringExtra("SELECTED_FILTERS"), type);
                dibujarPuntos(true);
                // The header icons are updated after the redraw so they show the newly chosen
                // states.
                updateFilterIcons();
            }
        }
    }

    /**
     * Sets up zoom limits, the street tile source and touch handling. The map stays invisible
     * until dibujarPuntos has placed the vehicles.
     */
    public void setupMapView() {
        // Hidden so the map is not shown at its default view before the first zoom fit.
        mMapView.setVisibility(View.INVISIBLE);
        mMapView.setMultiTouchControls(true);
        CustomZoomButtonsController zoom_controller = mMapView.getZoomController();
        zoom_controller.setVisibility(CustomZoomButtonsController.Visibility.SHOW_AND_FADEOUT);
        mMapView.setClickable(true);

        // Resets the satellite flag to match the base source chosen on the next line.
        isSat = false;
        mMapView.setTileSource(tileSourceBase);

        // Zoom limits 2 to 19 bound both pinch zoom and the zoomToBoundingBox fit in doZoomOn.
        mMapView.setMinZoomLevel(2d);
        mMapView.setMaxZoomLevel(19d);

        mMapController = mMapView.getController();

        // Keeps map drags from being taken over by a scrolling parent. On move the parent is told
        // not to intercept, and on up or cancel it may intercept again.
        mMapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getAction is compared without masking, so multi-touch pointer events reach the
                // default branch.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    // ACTION_DOWN and any other action lands here and reports a click, which keeps
                    // accessibility click handling working with a custom touch listener.
                    default:
                        v.performClick();
                        break;
                }
                // The event is always forwarded to the map, so panning and zooming still work; its
                // return value tells the parent whether it was consumed.
                return mMapView.onTouchEvent(event);
            }
        });
    }

    /**
     * Sets the header, checks that the module may run, wires all buttons, resets the state filter
     * to all four states and starts the load with getParammeters.
     */
    public void refreshUI() {
        try {
            mTxtHeader.setText(getResources().getText(R.string.my_vehicles).toString().toUpperCase());

            // The module runs only when the enabled flag is non-zero and the stored user token is
            // neither null nor empty. Otherwise the disabled notice replaces the map and nothing
            // is loaded.
            if (ModulesSharedPreferenceRepository.getMovilesModuleEnabled() != 0
                    && RenvaTroApplication.getAppContext().getAwccUserToken() != null &&
                    !RenvaTroApplication.getAppContext().getAwccUserToken().equals("")
            ) {
                mLayDisabledModule.setVisibility(View.GONE);

            } else {
                // Early return: no listeners are set and no request is made, so the buttons stay
                // inert.
                mLayDisabledModule.setVisibility(View.VISIBLE);
                mBtnRetry.setVisibility(View.GONE);
                mLayMain.setVisibility(View.GONE);
                return;
            }

            // Retry restarts the whole chain, because the failure may have happened while loading
            // the parameters.
            mBtnRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getParammeters();
                }
            });
            // Refresh skips the parameters and reloads only the vehicles, using the mTimeGPS and
            // mLifeTimeAlarm values already loaded.
            mBtnRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getMovilesList();
                }
            });

            // Toggles street and satellite tiles, then redraws without changing the zoom so the
            // user's view is kept.
            mBtnMapType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving satellite: clearing the overlays drops the labels layer, and
                    // dibujarPuntos adds it back only while isSat is true.
                    if (isSat) {
                        mMapView.getOverlays().clear();
                        mMapView.setTileSource(tileSourceBase);
                        isSat = false;
                    } else {
                        // Uses the custom source registered in onCreateView under this name.
                        mMapView.setTileSource(TileSourceFactory.getTileSource("Imaginery"));

                        if (getActivity() != null) {
                            Log.d(TAG, "@_Adding layer");
                            // The labels get their own tile provider, so they load independently
                            // and are drawn as an overlay above the satellite tiles.
                            MapTileProviderBasic provider = new MapTileProviderBasic(getActivity(),
                                    TileSourceFactory.getTileSource("ImagineryLbl"));
                            mLabelsOverlay = new TilesOverlay(provider, getActivity());
                            // A transparent loading background and grid stop unloaded label tiles
                            // from hiding the imagery underneath.
                            mLabelsOverlay.setLoadingBackgroundColor(Color.TRANSPARENT);
                            mLabelsOverlay.setLoadingLineColor(Color.TRANSPARENT);
                        }

                        isSat = true;
                    }

                    // With zoomear false, dibujarPuntos keeps the current center and zoom.
                    dibujarPuntos(false);
                }
            });

            // Opens the vehicle filter with every loaded vehicle and the current wrappers, both as
            // JSON; the answer comes back in onActivityResult under DEVICE_FILTER_REQUEST.
            mTxtFilterBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), FiltroMovilesCuentaActivity.class);
                    intent.putExtra("DEVICES", new Gson().toJson(mListMoviles));
                    intent.putExtra("SELECTED_FILTERS", new Gson().toJson(mListMovilesSeleccionados));
                    startActivityForResult(intent, DEVICE_FILTER_REQUEST);
                }
            });

            // Opens the state filter with the four options and the selected positions as JSON; the
            // answer comes back under STATE_FILTER_REQUEST.
            mLayFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), FiltroEstadoMovilesCuentaActivity.class);
                    intent.putExtra("STATES", new Gson().toJson(mListEstados));
                    intent.putExtra("SELECTED_FILTERS", new Gson().toJson(mListEstadosSeleccionados));
                    startActivityForResult(intent, STATE_FILTER_REQUEST);
                }
            });

            // Hidden here; getParammeters shows it again right away while it waits for the server.
            mLoadingView.setVisibility(View.GONE);


            // State codes 0 to 3 sit at positions 0 to 3, so at startup a selected position and
            // its state code are the same number.
            mListEstados = new ArrayList<>();
            mListEstados.add(new MovilFiltroEstado(getString(R.string.state_moving), 0));
            mListEstados.add(new MovilFiltroEstado(getString(R.string.state_stopped), 1));
            mListEstados.add(new MovilFiltroEstado(getString(R.string.state_old), 2));
            mListEstados.add(new MovilFiltroEstado(getString(R.string.state_alarm), 3));
            // All four states start selected, so every vehicle whose wrapper is visible is drawn
            // at first.
            mListEstadosSeleccionados = new ArrayList<>();
            mListEstadosSeleccionados.add(0);
            mListEstadosSeleccionados.add(1);
            mListEstadosSeleccionados.add(2);
            mListEstadosSeleccionados.add(3);
            // Shows all four state icons to match the full selection.
            updateFilterIcons();

            Log.d(TAG, "Obteniendo móviles");
            // Starts the chain: parameters first, then vehicles, then the draw.
            getParammeters();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }


    }

    /**
     * Hides all four state icons, then shows one for each selected state, so the header lists the
     * states being drawn.
     */
    private void updateFilterIcons() {
        // Resetting first matters, because a state removed from the selection must lose its icon.
        mStateAlarmIcon.setVisibility(View.GONE);
        mStateMovingIcon.setVisibility(View.GONE);
        mStateOldIcon.setVisibility(View.GONE);
        mStateStoppedIcon.setVisibility(View.GONE);

        // Each entry is a position into mListEstados; its state code picks the icon. Codes outside
        // 0 to 3 show nothing.
        for (Integer idx : mListEstadosSeleccionados) {
            switch (mListEstados.get(idx).getState()) {
                case 0:
                    mStateMovingIcon.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    mStateStoppedIcon.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    mStateOldIcon.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    mStateAlarmIcon.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }


    /**
     * Rebuilds the map from scratch: filters the wrappers by state and visibility, draws accuracy
     * circles, then adds one clickable marker per vehicle with coordinates. When zoomear is true
     * it fits the view to the drawn vehicles.
     */
    private void dibujarPuntos(boolean zoomear) {

        Log.d(TAG, "Dibujando móviles");

        // Every draw, including filter changes and map type switches, restarts the 60 second
        // countdown to the next reload.
        setRefresh();

        // A new list per draw, so indices captured by the info window listeners below refer to
        // this draw's list.
        mListFiltrados = new ArrayList<>();
        List<Integer> mStates = new ArrayList<>();

        // Turns the selected positions into state codes; for example, positions [0,3] give codes
        // [0,3], moving and alarm.
        for (Integer idx : mListEstadosSeleccionados) {
            mStates.add(mListEstados.get(idx).getState());
        }

        // A vehicle is kept only when its computed state is one of those codes and the user left
        // its wrapper visible (visibility 0).
        for (MovilSeleccionado sel : mListMovilesSeleccionados) {
            if (mStates.contains(sel.getMovil().getState()) && sel.getVisibility() == 0) {
                mListFiltrados.add(sel.getMovil());
            }
        }

        // Shows drawn versus loaded counts, e.g. "3/10" when 3 of 10 vehicles pass the filters.
        // Locale.US keeps the digits ASCII.
        mTxtFilterBar.setText(String.format(Locale.US, "%d/%d", mListFiltrados.size(), mListMoviles.size()));

        // Open info windows belong to markers about to be removed, so they are closed before the
        // overlays are cleared.
        InfoWindow.closeAllInfoWindowsOn(mMapView);
        // Clearing also drops the labels layer, the old circles and the old folder, so each draw
        // starts from an empty map.
        mMapView.getOverlays().clear();
        mCurrentSelectedMarker = null;
        // The labels layer goes in first, so it lies under the circles and markers added after it.
        if (isSat && mLabelsOverlay != null) {
            mMapView.getOverlays().add(mLabelsOverlay);
        }

        // First pass: accuracy circles only. Adding them before the marker folder keeps every
        // circle below every marker.
        for (int j = 0; j < mListFiltrados.size(); j++) {
            if (!mListFiltrados.get(j).getLatitud().trim().equals("")
                    && !mListFiltrados.get(j).getLongitud().trim().equals("")) {
                GeoPoint marker = new GeoPoint(Double.parseDouble(mListFiltrados.get(j).getLatitud()),
                        Double.parseDouble(mListFiltrados.get(j).getLongitud()));
                // Accuracy missing or not an integer gives radius 0, which draws no visible
                // circle. The parsed value is treated as meters by the overlay.
                int accuracy = 0;
                try {
                    accuracy = Integer.parseInt(mListFiltrados.get(j).getAccuracy());
                } catch (Exception ignored) {

                }
                // For example, accuracy "25" gives a circle 25 meters in radius around the
                // vehicle's position.
                final AccuracyCircleOverlay circleOverlay = new AccuracyCircleOverlay(marker, accuracy);
                mMapView.getOverlays().add(circleOverlay);
            }
        }

        // Second pass: markers collected into one folder, which is added to the map as a single
        // overlay once the loop ends.
        mFolderOverlay = new FolderOverlay();
        // Starting values are inverted so the first point overwrites all four. For points (10,20)
        // and (12,25) the box becomes north 12, south 10, west 20, east 25.
        double north = -85, south = 85, west = 175, east = -175;
        GeoPoint lastPointObj = null;
        int addedElements = 0;

        // Vehicles with blank latitude or longitude are skipped but still count in mListFiltrados
        // and in the filter bar.
        for (int i = 0; i < mListFiltrados.size(); i++) {
            if (!mListFiltrados.get(i).getLatitud().trim().equals("")
                    && !mListFiltrados.get(i).getLongitud().trim().equals("")) {


                GeoPoint lastPoint = new GeoPoint(Double.parseDouble(mListFiltrados.get(i).getLatitud()),
                        Double.parseDouble(mListFiltrados.get(i).getLongitud()));
                lastPointObj = lastPoint;

                // Each marker carries the vehicle's drawable, the vehicle itself as related
                // object, and an info window that opens the detail screen.
                Marker movilMarker = new Marker(mMapView);
                movilMarker.setPosition(lastPoint);

                // The drawable receives the two timing parameters with the vehicle.
                MovilDrawable movilDrawable = new MovilDrawable(mListFiltrados.get(i), getContext(),
                        mTimeGPS, mLifeTimeAlarm, false);
                movilMarker.setIcon(movilDrawable);
                // Bottom-center anchor puts the icon's bottom edge on the vehicle position.
                movilMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);

                movilMarker.setEnabled(true);
                movilMarker.setRelatedObject(mListFiltrados.get(i));
                MovilInfoWindow infoWindow = new MovilInfoWindow(getActivity(), R.layout.bonuspack_bubble_constr, mMapView,
                        mListFiltrados.get(i));

                // Copy of i for the click listener: the listener runs later, after the loop has
                // moved on.
                final int currentIndex = i;

                infoWindow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadMovilDetail(currentIndex);
                    }
                });

                movilMarker.setInfoWindow(infoWindow);

                // Toggles this marker's info window and keeps at most one window opened through
                // these clicks. Returning true stops osmdroid's default marker click handling.
                movilMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker, MapView mapView) {
                        // A second click on the same marker closes its window and clears the
                        // selection.
                        if (marker.isInfoWindowShown()) {
                            marker.closeInfoWindow();
                            mCurrentSelectedMarker = null;
                        } else {
                            marker.showInfoWindow();
                            // The window opened before is closed after the new one is shown, so
                            // only the newest stays open.
                            if(mCurrentSelectedMarker!=null) {
                                mCurrentSelectedMarker.closeInfoWindow();
                            }
                            mCurrentSelectedMarker = marker;
                        }
                        return true;
                    }
                });

                // addedElements counts only vehicles with coordinates; the empty-box fallback
                // below depends on it.
                mFolderOverlay.add(movilMarker);
                addedElements++;

                // Grows the box to include this point, one edge at a time.
                if (lastPoint.getLatitude() < south) south = lastPoint.getLatitude();
                if (lastPoint.getLatitude() > north) north = lastPoint.getLatitude();
                if (lastPoint.getLongitude() < west) west = lastPoint.getLongitude();
                if (lastPoint.getLongitude() > east) east = lastPoint.getLongitude();
            }

        }

        // No vehicle had coordinates: a fixed wide box from latitude -50 to 50 and longitude -80
        // to 80 is used instead of the inverted start values.
        if (addedElements == 0) {
            north = 50;
            east = 80;
            south = -50;
            west = -80;
        }

        // The zoom is applied before the folder is added; the map is still shown whether or not it
        // zooms.
        if (zoomear)
            doZoomOn(north, east, south, west, lastPointObj);
        // Added last, so the markers draw above the labels and the accuracy circles.
        mMapView.getOverlays().add(mFolderOverlay);

        // Makes the map visible after its first complete draw; it was hidden in setupMapView.
        mMapView.setVisibility(View.VISIBLE);
    }

    /**
     * Fits the view to the box, or, with exactly one drawn vehicle, zooms to street level centered
     * on that vehicle.
     */
    private void doZoomOn(double north, double east, double south, double west, IGeoPoint geo) {
        Log.d(TAG, "north: " + north + " * east: " + east + " * south: " + south + " * west: " + west);
        // The branch depends on the filtered list's size, not on how many vehicles had
        // coordinates. Zero vehicles also fits the box, here the wide fallback.
        if (mListFiltrados.size() != 1) {
            mBoundingBox = new BoundingBox(north, east, south, west);
            mMapView.zoomToBoundingBox(mBoundingBox, false);
            // Steps half a zoom level out after the fit, so markers on the box edges stay fully
            // inside the view.
            mMapController.setZoom(mMapView.getZoomLevelDouble() - .5);
        } else {
            // Zoom 15 is a fixed street-level view; a box around one point would have no size to
            // fit.
            mMapController.setZoom(15d);
            if (geo != null) {
                mMapController.setCenter(geo);
            }
        }
    }

    /**
     * Opens the detail screen for the vehicle at this position in mListFiltrados, along with the
     * two timing parameters.
     */
    public void loadMovilDetail(int index) {
        Intent vehicleDetailIntent = new Intent(getContext(), VehicleDetailActivity.class);
        // The vehicle is sent as a Parcelable extra, so Movil must be Parcelable for this cast to
        // succeed.
        vehicleDetailIntent.putExtra("MOVIL_DATA", (Parcelable) mListFiltrados.get(index));
        vehicleDetailIntent.putExtra("TIEMPO_GPS", mTimeGPS);
        vehicleDetailIntent.putExtra("TIEMPO_ALARMA", mLifeTimeAlarm);
        startActivity(vehicleDetailIntent);
    }

    /**
     * Requests vehicles with a server-side filter that excludes type 3. It sorts and merges them
     * into the wrappers, then draws; on request failure it tries tryOldGetMoviles instead.
     */
    public void getMovilesList() {
        mRetryView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mLayMain.setVisibility(View.VISIBLE);
        // The URL is built from the stored server address and port on every call, so changed
        // server settings take effect on the next load.
        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String url = RenvaTroApplication.getAppServerData().getIp() + ":" +
                port + "/Rest/search/vehicle?filter=[{\"property\":\"tip_nTipo:NOTININT\",\"value\":\"3\"}]";
        // Util.getTimeStampParam(false) appends a timestamp parameter; the fallback passes true.
        String finalUrl = url + Util.getTimeStampParam(false);
        String userToken = RenvaTroApplication.getAppConfigData().getAwccUserToken();

        // The full URL is written to the app log before the request is sent.
        new ReadWriteLog().writeLogAndDebug("Mis moviles /Rest/search/vehicle: " + finalUrl);
        Log.d(TAG, "Moviles new filtered call");

        HttpGetRequest getRequest = new HttpGetRequest(finalUrl, userToken,
                new HttpRequestListener() {
                    @Override
                    public void onProgressUpdated(int progressDownload) {

                    }

                    @Override
                    public void onRequestFinished(boolean success, String result) {

                        // The fragment may have been detached while the request ran; then the
                        // result is dropped before any view is touched.
                        if (getActivity() == null) return;

                        if (result != null) {
                            new ReadWriteLog().writeLogAndDebug("Mis moviles /Rest/search/vehicle: " + result);
                        }

                        if (success) {
                            try {
                                Log.d(TAG, "response /Rest/Search/vehicle : " + result);
                                // Any parse error, or a missing rows list, goes to the catch below
                                // and shows the retry view.
                                ResultMovil movilesResult = new Gson().fromJson(result, ResultMovil.class);
                                mListMoviles = movilesResult.getRows();

                                // Orders by the text formed by joining line and account number,
                                // compared as a String. For example, "A12" sorts before "A2",
                                // because comparison goes character by character.
                                Collections.sort(mListMoviles, new Comparator<Movil>() {
                                    @Override
                                    public int compare(Movil c1, Movil c2) {
                                        return (c1.getLinea() + c1.getNumeroCuenta()).compareTo(c2.getLinea() + c2.getNumeroCuenta());
                                    }
                                });

                                // Keeps the user's visibility choices across reloads; the list is
                                // created only on the first successful load.
                                if (mListMovilesSeleccionados == null) {
                                    mListMovilesSeleccionados = new ArrayList<>();
                                }

                                // Each vehicle gets its state recomputed from the current timing
                                // parameters; dibujarPuntos filters on that state.
                                for (int i = 0; i < mListMoviles.size(); i++) {
                                    if (!isMovilInSelectedList(mListMoviles.get(i))) {
                                        // A vehicle new to the selection gets a wrapper with
                                        // default visibility; one already there keeps the user's
                                        // visibility and takes the new data. dibujarPuntos draws
                                        // a vehicle only when its visibility is 0 and its state is
                                        // one of the chosen states.
                                        mListMovilesSeleccionados.add(new MovilSeleccionado(mListMoviles.get(i)));
                                    }
                                    mListMoviles.get(i).calculateState(mTimeGPS, mLifeTimeAlarm);
                                }

                                // Prunes wrappers whose vehicle id is missing from the new list,
                                // so the vehicle filter never offers vehicles that are gone.
                                for (int i = 0; i < mListMovilesSeleccionados.size(); i++) {
                                    if (!isSelectedMovilInList(mListMovilesSeleccionados.get(i).getMovil().getMovilId())) {
                                        // Runs only for entries whose vehicle is no longer in the
                                        // latest list. Removal shifts later entries down by one
                                        // index, so the index steps back with it.
                                        mListMovilesSeleccionados.remove(i--);
                                    }
                                }

                                // Loading is done: the map layout is shown and the spinner hidden
                                // before drawing.
                                mRetryView.setVisibility(View.GONE);
                                mLayMain.setVisibility(View.VISIBLE);
                                mLoadingView.setVisibility(View.GONE);

                                // A zoom fit on every successful load, including automatic
                                // reloads, so the view jumps back to show all drawn vehicles.
                                dibujarPuntos(true);

                            } catch (Exception e) {
                                // Parse or merge failure: the retry view is shown, and an
                                // automatic reload is still scheduled.
                                e.printStackTrace();
                                mRetryView.setVisibility(View.VISIBLE);
                                mLayMain.setVisibility(View.GONE);
                                mLoadingView.setVisibility(View.GONE);
                                setRefresh();
                            }

                        } else {
                            // Fall back to the unfiltered endpoint
                            tryOldGetMoviles();
                        }
                    }
                });

        getRequest.execute();
    }


    /**
     * Fallback vehicle load: fetches every vehicle without a server filter and drops type "3" on
     * the device. The result is then sorted, merged and drawn as in getMovilesList; a failure here
     * shows the retry view.
     */
    public void tryOldGetMoviles() {
        mRetryView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mLayMain.setVisibility(View.VISIBLE);
        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String url = RenvaTroApplication.getAppServerData().getIp() + ":" +
                port + "/Rest/search/vehicle";
        // Passes true where the filtered call passes false.
        String finalUrl = url + Util.getTimeStampParam(true);
        String userToken = RenvaTroApplication.getAppConfigData().getAwccUserToken();

        new ReadWriteLog().writeLogAndDebug("Mis moviles /Rest/search/vehicle: " + finalUrl);
        Log.d(TAG,"Moviles fallback call");

        HttpGetRequest getRequest = new HttpGetRequest(finalUrl, userToken,
                new HttpRequestListener() {
                    @Override
                    public void onProgressUpdated(int progressDownload) {

                    }

                    @Override
                    public void onRequestFinished(boolean success, String result) {

                        // Same detach guard as in getMovilesList.
                        if (getActivity() == null) return;

                        if (result != null) {
                            new ReadWriteLog().writeLogAndDebug("Mis moviles Old /Rest/search/vehicle: " + result);
                        }

                        if (success) {
                            try {
                                Log.d(TAG, "response /Rest/Search/vehicle : " + result);
                                // mListMoviles is replaced by a new list holding only the kept
                                // vehicles, so the wrapper pruning below also drops type "3"
                                // entries.
                                ResultMovil movilesResult = new Gson().fromJson(result, ResultMovil.class);
                                List<Movil> allMoviles = movilesResult.getRows();
                                mListMoviles = new ArrayList<>();

                                // A vehicle with a null type makes equals throw; the catch below
                                // then shows the retry view.
                                for(Movil m: allMoviles){
                                    Log.d(TAG, "movil tipo N:" + m.getTipnTipo());
                                    // Matches the server-side filter of getMovilesList by dropping
                                    // vehicles whose type is "3".
                                    if(!m.getTipnTipo().equals("3")){
                                        mListMoviles.add(m);
                                    }
                                }

                                Collections.sort(mListMoviles, new Comparator<Movil>() {
                                    @Override
                                    public int compare(Movil c1, Movil c2) {
                                        return (c1.getLinea() + c1.getNumeroCuenta()).compareTo(c2.getLinea() + c2.getNumeroCuenta());
                                    }
                                });

                                // From here on, the merge, state calculation and pruning are the
                                // same as in getMovilesList.
                                if (mListMovilesSeleccionados == null) {
                                    mListMovilesSeleccionados = new ArrayList<>();
                                }

                                for (int i = 0; i < mListMoviles.size(); i++) {
                                    if (!isMovilInSelectedList(mListMoviles.get(i))) {
                                        mListMovilesSeleccionados.add(new MovilSeleccionado(mListMoviles.get(i)));
                                    }
                                    mListMoviles.get(i).calculateState(mTimeGPS, mLifeTimeAlarm);
                                }

                                // Removal steps the index back, so the entry shifted into slot i
                                // is checked next.
                                for (int i = 0; i < mListMovilesSeleccionados.size(); i++) {
                                    if (!isSelectedMovilInList(mListMovilesSeleccionados.get(i).getMovil().getMovilId())) {
                                        mListMovilesSeleccionados.remove(i--);
                                    }
                                }

                                mRetryView.setVisibility(View.GONE);
                                mLayMain.setVisibility(View.VISIBLE);
                                mLoadingView.setVisibility(View.GONE);

                                dibujarPuntos(true);

                            } catch (Exception e) {
                                e.printStackTrace();
                                mRetryView.setVisibility(View.VISIBLE);
                                mLayMain.setVisibility(View.GONE);
                                mLoadingView.setVisibility(View.GONE);
                                setRefresh();
                            }

                        } else {
                            // Both requests failed: no further fallback, only the retry view and a
                            // scheduled reload.
                            mRetryView.setVisibility(View.VISIBLE);
                            mLayMain.setVisibility(View.GONE);
                            mLoadingView.setVisibility(View.GONE);
                            setRefresh();
                        }
                    }
                });

        getRequest.execute();
    }


    /**
     * Loads the two timing parameters, then calls getMovilesList. A failure shows the retry view,
     * whose button calls this method again.
     */
    public void getParammeters() {
        mRetryView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mLayMain.setVisibility(View.VISIBLE);
        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String baseUrl = RenvaTroApplication.getAppServerData().getIp() + ":" +
                port + "/rest/search/t_parametros?filter=";
        // The JSON filter asks for both parameter codes in one request. It is URI-encoded because
        // quotes and brackets are not valid in a raw query string.
        final String baseUrlEncoded = Uri.encode("[{\"property\":\"par_ccodigo:IN\",\"value\":\"tiempogps,tg_tiempovidaalarma\"}]");
        String finalUrl = baseUrl + baseUrlEncoded +
                Util.getTimeStampParam(false);
        String userToken = RenvaTroApplication.getAppConfigData().getAwccUserToken();

        HttpGetRequest getRequest = new HttpGetRequest(finalUrl, userToken,
                new HttpRequestListener() {
                    @Override
                    public void onProgressUpdated(int progressDownload) {

                    }

                    @Override
                    public void onRequestFinished(boolean success, String result) {

                        // Drops the result if the fragment has been detached, so getMovilesList is
                        // not called without an activity.
                        if (getActivity() == null) return;

                        if (result != null) {
                            new ReadWriteLog().writeLogAndDebug("Mis moviles /rest/search/t_parametros: " + result);
                        }

                        if (success) {
                            try {
                                ParameterResult parameterResult =
                                        new Gson().fromJson(result, ParameterResult.class);
                                // Codes are compared trimmed and without case. Unknown codes are
                                // ignored, and a parameter missing from the result keeps its
                                // previous value, which starts at 0.
                                for (Parameter p : parameterResult.getRows()) {
                                    if (p.getCodigo().trim().equalsIgnoreCase("tiempogps")) {
                                        try {
                                            // An unparsable value gives 0 rather than stopping the
                                            // load.
                                            mTimeGPS = Integer.parseInt(p.getIValor());
                                        } catch (NumberFormatException e) {
                                            mTimeGPS = 0;
                                        }
                                    }
                                    if (p.getCodigo().trim().equalsIgnoreCase("tg_tiempovidaalarma")) {
                                        try {
                                            mLifeTimeAlarm = Integer.parseInt(p.getIValor());
                                        } catch (NumberFormatException e) {
                                            mLifeTimeAlarm = 0;
                                        }
                                    }
                                }
                                // Vehicles are loaded only after both parameters are known,
                                // because calculateState and the drawables use them.
                                getMovilesList();
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A parse failure here shows retry and schedules a reload. That
                                // reload calls getMovilesList, so the parameters keep their
                                // previous values.
                                mRetryView.setVisibility(View.VISIBLE);
                                mLayMain.setVisibility(View.GONE);
                                mLoadingView.setVisibility(View.GONE);
                                setRefresh();
                            }

                        } else {
                            mRetryView.setVisibility(View.VISIBLE);
                            mLayMain.setVisibility(View.GONE);
                            mLoadingView.setVisibility(View.GONE);
                            setRefresh();
                        }
                    }
                });

        getRequest.execute();
    }

    /**
     * Automatic reload posted by setRefresh. It calls getMovilesList on the UI thread only while
     * the fragment is attached, and always clears mHandler when done.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null) {
                Log.d(TAG, "Refreshing mobiles");
                // getMovilesList changes views, so it is run through the activity's UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getMovilesList();
                    }
                });
            }
            // Clearing the handler makes the next setRefresh create a new one instead of reusing
            // it.
            mHandler = null;
        }
    };

    /**
     * Created lazily by setRefresh; null before the first schedule and after each run of
     * mRunnable.
     */
    private Handler mHandler;

    /**
     * Keeps at most one reload pending: any earlier post of mRunnable is removed before a new one
     * is posted REFRESH_PERIOD ms ahead.
     */
    private void setRefresh() {
        if (mHandler == null) {
            mHandler = new Handler();
        } else {
            // Without this removal, several draws within a minute would each trigger their own
            // reload.
            mHandler.removeCallbacks(mRunnable);
        }
        Log.d(TAG, "Post Handler mobiles refresh");
        // The reload runs 60 seconds after the most recent call, so a redraw resets the countdown.
        mHandler.postDelayed(mRunnable, REFRESH_PERIOD);
    }

    /**
     * Cancels the pending reload when the fragment is stopped, as onPause does.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mHandler != null)
            mHandler.removeCallbacks(mRunnable);
    }


    /**
     * A vehicle already selected takes the newest data for it, and keeps its visibility.
     */
    private boolean isMovilInSelectedList(Movil movil) {
        for (MovilSeleccionado m : mListMovilesSeleccionados) {
            if (movil.getMovilId().equals(m.getMovil().getMovilId())) {
                m.setMovilId(movil);
                return true;
            }
        }
        return false;
    }

    /**
     * Linear search by vehicle id through the latest loaded list. id must not be null, because
     * equals is called on it.
     */
    private boolean isSelectedMovilInList(String id) {
        for (Movil m : mListMoviles) {
            if (id.equals(m.getMovilId()))
                return true;
        }
        return false;
    }


    /**
     * Satellite imagery source registered as "Imaginery": zoom 0 to 18, 256-pixel tiles. Tile URLs
     * are built as base/zoom/y/x, with y before x, instead of osmdroid's default order.
     */
    private static final OnlineTileSourceBase arcGisSatImg = new XYTileSource("Imaginery", 0, 18, 256, ".png",
            new String[]{"https://server.arcgisonline.com/ArcGIS/rest/services/World_Imagery/MapServer/tile/"}) {
        @Override
        public String getTileURLString(long pMapTileIndex) {
            return getBaseUrl()
                    + MapTileIndex.getZoom(pMapTileIndex) + "/"
                    + MapTileIndex.getY(pMapTileIndex) + "/"
                    + MapTileIndex.getX(pMapTileIndex);
        }
    };

    /**
     * Place-name label tiles registered as "ImagineryLbl", with the same zoom range, tile size and
     * zoom/y/x path. The map type button draws them as mLabelsOverlay above the satellite imagery.
     */
    private static final OnlineTileSourceBase arcGisSatImgLbl = new XYTileSource("ImagineryLbl", 0, 18, 256, ".png",
            new String[]{"https://server.arcgisonline.com/ArcGIS/rest/services/Reference/World_Boundaries_and_Places/MapServer/tile/"}) {
        @Override
        public String getTileURLString(long pMapTileIndex) {
            return getBaseUrl()
                    + MapTileIndex.getZoom(pMapTileIndex) + "/"
                    + MapTileIndex.getY(pMapTileIndex) + "/"
                    + MapTileIndex.getX(pMapTileIndex);
        }
    };

    /**
     * Filled semi-transparent circle around a vehicle position. The radius is in meters and is
     * converted to pixels at each draw, so the circle scales with the zoom.
     */
    public class AccuracyCircleOverlay extends Overlay {
        private GeoPoint coords;
        private float radius;

        /**
         * radius comes from the vehicle's accuracy value, or 0 when that value is not an integer.
         */
        public AccuracyCircleOverlay(GeoPoint coords, float radius) {
            this.coords = coords;
            this.radius = radius;
        }

        /**
         * Called on every map redraw. The screen position is recomputed each time, so the circle
         * follows panning and zooming.
         */
        @Override
        public void draw(Canvas canvas, MapView mapView, boolean value) {
            Point current = new Point();
            // Converts the geographic point to screen pixels for the current view.
            mapView.getProjection().toPixels(this.coords, current);

            final Paint accuracyCircleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Alpha 50 out of 255 leaves the map and marker visible through the red fill.
            accuracyCircleFillPaint.setColor(Color.argb(50, 255, 50, 50));

            // Uses the fragment's mMapView projection, not the mapView parameter, to convert
            // meters to pixels at the circle's position.
            canvas.drawCircle(current.x, current.y, mMapView.getProjection().metersToPixels(radius), accuracyCircleFillPaint);
        }
    }
}

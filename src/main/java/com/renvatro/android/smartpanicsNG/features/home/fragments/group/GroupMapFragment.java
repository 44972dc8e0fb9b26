/*
 * Shows a group's tracked accounts and pets as markers on an osmdroid map, each with a translucent
 * accuracy circle and a round photo icon. On each resume, getDevicesList fetches the group's
 * accounts over HTTP and rebuilds mListPoints. getPets then appends pet rows from GroupUseCase,
 * unless the stored user token equals AppParams.OAUTH_TOKEN. dibujarPuntos rebuilds the overlays,
 * fits the view and starts getImages, which loads photos through Picasso in batches of five.
 * mIsViewActive, set on resume and cleared on pause, gates drawing and the photo callbacks.
 */
package com.renvatro.android.smartpanicsNG.features.home.fragments.group;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.CuentaModel;
import com.renvatro.android.smartpanicsNG.domain.SmartPanicSeguimiento;
import com.renvatro.android.smartpanicsNG.domain.SmartPanicSeguimientoResult;
import com.renvatro.android.smartpanicsNG.domain.awcc.Movil;
import com.renvatro.android.smartpanicsNG.features.common.usecase.GroupUseCase;
import com.renvatro.android.smartpanicsNG.features.tgroup.ConfigureGroupActivity;
import com.renvatro.android.smartpanicsNG.features.tvehicles.model.MovilesEntity;
import com.renvatro.android.smartpanicsNG.features.view.SmartPanicDrawable;
import com.renvatro.android.smartpanicsNG.features.view.SmartPanicInfoWindow;
import com.renvatro.android.smartpanicsNG.networking.BaseOkHttpClient;
import com.renvatro.android.smartpanicsNG.networking.TokenType;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.AppParams;
import com.renvatro.android.smartpanicsNG.utils.Util;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.osmdroid.api.IMapController;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

public class GroupMapFragment extends Fragment {

    /**
     * Size of one batch of photo requests: a batch ends at the index whose remainder by this value
     * equals this value minus one, so with 5 the batches end at indices 4, 9, 14 and so on.
     */
    private static final int MAX_PIC_REQ_SIMUL = 5;
    private static final String TAG = "GroupMapFragment";
    /**
     * Built in onCreateView and used only by getPets; its filters are replaced on each getPets
     * call.
     */
    private GroupUseCase groupUseCase;

    //Interfaces
    private MapView mMapView;
    private IMapController mMapController;
    private RelativeLayout mMainLay;

    private RelativeLayout mLoadingLay;

    private FolderOverlay mFolderOverlay;
    /**
     * Replaced on each successful device fetch and then extended with pets, so entries from
     * earlier resumes never pile up. After dibujarPuntos runs, each index here matches the same
     * index in mListTarget.
     */
    private List<CuentaModel> mListPoints;

    private RelativeLayout mRetryLay;
    private AppCompatButton mBtnRetry;
    private AppCompatButton mBtnConfigureMember;

    private HttpGetRequest mGetListPointRequest;
    /**
     * Counts photo loads that finished or failed since the last draw; reaching 4, 9, 14 and so on
     * starts the next batch.
     */
    private int mPicRequestCounter = 0;
    /**
     * Start index of the most recently requested batch; the Target callbacks advance it by five
     * before requesting that batch.
     */
    private int mPicRequestIterator;
    /**
     * Picasso keeps only weak references to Targets, so holding them here also keeps the anonymous
     * callbacks alive until their loads finish.
     */
    private ArrayList<Target> mListTarget; //Array de Targets, por si necesito cancelar las peticiones a Picasso cuando cierre la vista.
    private Picasso mPicasso;
    /**
     * Set only when more than one point is drawn, and left from the last such draw otherwise.
     */
    private BoundingBox mBoundingBox;

    private boolean mIsViewActive = true; //Flag usado para saber si cerré el fragment. Sirve para controlar la concurrencia de las peticiones de imagenes a Picasso.

    public GroupMapFragment() {
    }

    /**
     * findAndInitViews must run here, before onViewCreated, because setUpMapView and the click
     * listeners set there use the fields it fills.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        groupUseCase = new GroupUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
        View view = inflater.inflate(R.layout.fragment_group_map, container, false);
        findAndInitViews(view);
        return view;
    }

    public void findAndInitViews(View view) {
        mMapView = view.findViewById(R.id.fra_group_map_mapview);
        mMainLay = view.findViewById(R.id.fra_group_map_lay_main);

        mRetryLay = view.findViewById(R.id.view_retry);
        mBtnRetry = view.findViewById(R.id.btn_retry);

        mLoadingLay = view.findViewById(R.id.view_loading);
        mBtnConfigureMember = view.findViewById(R.id.fra_group_map_btn_config_member);

        // It is made visible only in dibujarPuntos, so when neither fetch returns any point the
        // map stays hidden.
        mMapView.setVisibility(View.INVISIBLE); //oculto el mapview hasta decirle que dibuje los puntos.
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The map is configured before any fetch, since dibujarPuntos zooms through the
        // mMapController obtained there.
        setUpMapView();
        mLoadingLay.setVisibility(View.GONE);

        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying reruns the whole chain: devices first, then pets, then drawing.
                getDevicesList();
            }
        });

        mBtnConfigureMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coming back from the configuration screen passes through onResume, which fetches
                // the list again, so group changes reach the map.
                startActivity(new Intent(getActivity(), ConfigureGroupActivity.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is fetched anew on every resume, not only on first show, so the markers reflect
        // changes made while paused.
        getDevicesList();
        mIsViewActive = true;
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag first makes any Target callback that still arrives cancel the pending
        // requests instead of adding markers to a paused map.
        mIsViewActive = false;
        mMapView.onPause();
        cancelAllPicassoRequests();
        // The tile cache is dropped and a collection is requested to release map and photo memory
        // while paused.
        mMapView.getTileProvider().clearTileCache();
        System.gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mFolderOverlay is still null when nothing has been drawn, for example when both fetches
        // returned no points.
        if (mFolderOverlay != null)
            mFolderOverlay.onDetach(mMapView);
        if (mPicasso != null) {
            // Nulled after shutdown so that getImage builds a fresh instance if the view is
            // created again.
            mPicasso.shutdown();
            mPicasso = null;
        }
        mMapView.onDetach();
        mMapView.getTileProvider().clearTileCache();
        System.gc();
    }

    /*
        setUpMapView() - Configura el mapview antes de usarlo.
     */
    public void setUpMapView() {
        mMapView.setZoomRounding(true);
        mMapView.setMultiTouchControls(true);
        mMapView.setClickable(true);
        // Zoom is limited to levels 2 through 19; the fixed zoom of 15 that dibujarPuntos uses for
        // a single point lies inside this range.
        mMapView.setMinZoomLevel(2d);
        mMapView.setMaxZoomLevel(19d);
        mMapController = mMapView.getController();
        // While a finger moves on the map, the parent may not intercept the gesture, so a
        // surrounding scrolling container does not steal pans; on up or cancel the parent gets it
        // back. In every case the event is passed on to the map and its result returned.
        mMapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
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
                    default:
                        break;
                }
                return mMapView.onTouchEvent(event);
            }
        });
    }

    /*
    dibujarPuntos() - Dibuja todos los puntos de la lista (mListPoints) que se obtiene en getDevicesList()
    */
    private void dibujarPuntos() {

        // When the view is not active, the pending photo requests are cancelled instead of
        // drawing.
        if (mIsViewActive) { //Me aseguro que este en el view.

            //Cierro todos los InfoWindows del MapView antes y luego los mapView.Overlays.
            InfoWindow.closeAllInfoWindowsOn(mMapView);
            // Clearing all overlays removes the previous accuracy circles and the previous folder,
            // so redrawing does not stack old markers.
            mMapView.getOverlays().clear();
            mFolderOverlay = new FolderOverlay();
            // Bounds start at the int extremes so the first point replaces all four; both callers
            // run this only with at least one point, so these starting values never reach the
            // bounding box.
            double minLat = Integer.MAX_VALUE;
            double maxLat = Integer.MIN_VALUE;
            double minLon = Integer.MAX_VALUE;
            double maxLon = Integer.MIN_VALUE;

            // Targets, counter and batch start are reset so that photo batching begins again at
            // index 0 for the new list.
            mListTarget = new ArrayList<>();
            mPicRequestCounter = 0;
            mPicRequestIterator = 0;
            GeoPoint geoPoint = null;

            String nombre = "";

            for (int i = 0; i < mListPoints.size(); i++) {
                float accuracy = 0f;
                double pointLat = 0d;
                double pointLng = 0d;

                // Entries of type 3 carry a SmartPanicSeguimiento with numeric coordinates. Every
                // other entry is read as a Movil, whose coordinates and accuracy are strings and
                // an empty string becomes 0.
                if (mListPoints.get(i).getType() == 3) {
                    SmartPanicSeguimiento point = mListPoints.get(i).getCuentasegumiento();
                    pointLat = point.getLatitud();
                    pointLng = point.getLongitud();
                    // longValue drops any fraction, so an accuracy of 12.7 meters draws a 12 meter
                    // circle.
                    accuracy = point.getAccuracy().longValue();
                    nombre = point.getNombre();
                } else {
                    Movil point = mListPoints.get(i).getPet();
                    // A non-empty string is parsed as a double, while an empty latitude or
                    // longitude puts the point at 0.
                    pointLat = point.getLatitud().isEmpty() ? 0d : Double.valueOf(point.getLatitud());
                    pointLng = point.getLongitud().isEmpty() ? 0d : Double.valueOf(point.getLongitud());
                    accuracy = point.getAccuracy().isEmpty() ? 0f : Float.valueOf(point.getAccuracy());
                    nombre = point.getNombre();
                }

                geoPoint = new GeoPoint(pointLat, pointLng);

	            //Drawing the accuracy area
                AccuracyCircleOverlay circle = new AccuracyCircleOverlay(getActivity(), geoPoint, accuracy);
                mMapView.getOverlays().add(circle);

                // Copied into a final local because the failure callback needs this item's name,
                // while nombre is reassigned on each pass.
                final String itemNombre = nombre;

                // The marker is not added to the folder here; it appears only once its photo load
                // succeeds or fails.
                Marker marker = new Marker(mMapView);
                marker.setPosition(geoPoint);

                // One Target per point, in the same order as mListPoints, so getImages finds the
                // target for point i at index i.
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                        if (mIsViewActive) { //Me aseguro que sigo en el view.

                            //Si el marker ya fue cargado, lo cargo de nuevo para que me muestre la imagen correcta.
                            if (marker.isDisplayed()) {
                                marker.remove(mMapView);
                            }

                            // After CircleTransform the bitmap is square, so the fit-inside resize
                            // yields 120 by 120; the border drawable is layered on top of the
                            // photo.
                            Bitmap bitmapResized = resize(bitmap, 120, 120);
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmapResized);
                            Drawable drawable = getResources().getDrawable(R.drawable.border_image_map);
                            Drawable[] array = {bitmapDrawable, drawable};
                            LayerDrawable layerDrawable = new LayerDrawable(array);

                            marker.setIcon(layerDrawable);
                            mFolderOverlay.add(marker);
                            mMapView.invalidate();

                            synchronized (this) {
                                mPicRequestCounter++;
                            }
                            // With five per batch, the fourth finished load (counter 4) requests
                            // indices 5 to 9, and counter 9 then requests 10 to 14.
                            // mPicRequestIterator is advanced by five before each call.
                            if (mPicRequestCounter % MAX_PIC_REQ_SIMUL == (MAX_PIC_REQ_SIMUL - 1))
                                getImages(mPicRequestIterator += MAX_PIC_REQ_SIMUL);
                        } else {
                            // Once the view is inactive, the first callback to arrive cancels
                            // every stored request and resets the counter.
                            cancelAllPicassoRequests();
                            mPicRequestCounter = 0;
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                        if (mIsViewActive) { //Me aseguro que sigo en el view.
                            // Without a photo, the marker falls back to a SmartPanicDrawable built
                            // from the item's name, anchored at its center on the point.
                            marker.setIcon(new SmartPanicDrawable(itemNombre, getContext()));
                            marker.setAnchor(0.5f, 0.5f);

                            mFolderOverlay.add(marker);
                            mMapView.invalidate();
                            synchronized (this) {
                                mPicRequestCounter++;
                            }
                            // The same batch rule applies as on success, so a failed load also
                            // counts toward starting the next batch.
                            if (mPicRequestCounter % MAX_PIC_REQ_SIMUL == (MAX_PIC_REQ_SIMUL - 1))
                                getImages(mPicRequestIterator += MAX_PIC_REQ_SIMUL);
                        } else {
                            cancelAllPicassoRequests();
                            mPicRequestCounter = 0;
                        }
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                };

                mListTarget.add(target);
                marker.setEnabled(true);
                marker.setRelatedObject(mListPoints.get(i));
                // Each marker carries its item both as related object and inside its info window.
                marker.setInfoWindow(new SmartPanicInfoWindow(getActivity(), R.layout.bonuspack_bubble_constr, mMapView, mListPoints.get(i)));

                // A click toggles the info window, and returning true marks the click as handled
                // so osmdroid's default marker click handling does not also run.
                marker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker, MapView mapView) {
                        if (marker.isInfoWindowShown())
                            marker.closeInfoWindow();
                        else
                            marker.showInfoWindow();
                        return true;
                    }
                });

                // The bounds grow with each point so that all points can be framed after the loop.
                if (geoPoint.getLatitude() < minLat)
                    minLat = geoPoint.getLatitude();
                if (geoPoint.getLatitude() > maxLat)
                    maxLat = geoPoint.getLatitude();
                if (geoPoint.getLongitude() < minLon)
                    minLon = geoPoint.getLongitude();
                if (geoPoint.getLongitude() > maxLon)
                    maxLon = geoPoint.getLongitude();


            }

            // Added last so that the markers it receives later are drawn over the accuracy
            // circles.
            mMapView.getOverlays().add(mFolderOverlay);

            // Two or more points are framed by their bounding box and then zoomed out half a
            // level, so a fit to 12 becomes 11.5, leaving a margin around the edge markers. A
            // single point would give a zero-size box, so it is centered at zoom 15 instead.
            if (mListPoints.size() != 1) {
                mBoundingBox = (new BoundingBox(maxLat, maxLon, minLat, minLon));
                mMapView.zoomToBoundingBox(mBoundingBox, false);
                mMapController.setZoom(mMapView.getZoomLevelDouble() - 0.5); //alejo medio nivel de zoom despues de ajustar al bounding box.
            } else {
                mMapController.setZoom(15d);
                if (geoPoint != null) {
                    mMapController.setCenter(geoPoint);
                }
            }

            mMapView.setVisibility(View.VISIBLE);

            // Photo loading starts only after every target exists, because getImages indexes
            // mListTarget by point position.
            if (mListPoints.size() != 0)
                getImages(0); //solo busco imagenes si hay al menos 1 marker.

        } else {
            cancelAllPicassoRequests();
        }
    }

    /**
     * Scales to fit inside maxWidth by maxHeight while keeping the aspect ratio. A 300 by 200
     * image with a 120 by 120 limit has ratio 1.5, so its height becomes 120 / 1.5 = 80 and the
     * result is 120 by 80; a 200 by 300 image becomes 80 by 120. A non-positive limit returns the
     * image unchanged.
     */
    private Bitmap resize(Bitmap imagen, int maxWidth, int maxHeight) {
        if (maxHeight > 0 && maxWidth > 0) {
            int width = imagen.getWidth();
            int height = imagen.getHeight();
            float ratioBitmap = (float) width / (float) height;
            float ratioMax = (float) maxWidth / (float) maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            if (ratioMax > ratioBitmap) {
                finalWidth = (int) ((float) maxHeight * ratioBitmap);
            } else {
                finalHeight = (int) ((float) maxWidth / ratioBitmap);
            }
            imagen = Bitmap.createScaledBitmap(imagen, finalWidth, finalHeight, true);
            return imagen;
        } else {
            return imagen;
        }
    }

    /**
     * Does nothing before the first draw, when no target list exists yet.
     */
    public void cancelAllPicassoRequests() {
        if (mListTarget != null)
            for (Target target : mListTarget) {
                Picasso.with(getContext()).cancelRequest(target);
            }
    }

    /**
     * Requests photos from index iterator up to the end of the current batch, the first i with i %
     * 5 == 4, and returns there; the Target callbacks request the rest. From 0 with 7 points it
     * requests 0 through 4, and if fewer points remain it requests all of them.
     */
    public void getImages(int iterator) {

        if (mIsViewActive) {
            for (int i = iterator; i < mListPoints.size(); i++) {
                String imgUrl = getImageUrl(mListPoints.get(i));

                if (i % MAX_PIC_REQ_SIMUL == (MAX_PIC_REQ_SIMUL - 1)) { //Ultimo request de la serie de 5; la siguiente serie se pide al terminar la carga.

                    if (mListPoints.get(i).getType() == 3) { //Si es equipo.
                        getImage(mListTarget.get(i), imgUrl);

                    } else {
                        getImage(mListTarget.get(i), imgUrl);
                    }
                    return;

                } else if (mListPoints.get(i).getType() == 3) { //Si el punto es equipo.
                    getImage(mListTarget.get(i), imgUrl);
                } else {
                    getImage(mListTarget.get(i), imgUrl);
                }

            }
        }
    }

    /*
     * Uso GroupUseCase para obtener las mascotas.
     * */
    private void getPets() {

        // When the stored user token equals AppParams.OAUTH_TOKEN, no pet request is made and only
        // the devices already in mListPoints are drawn.
        if (RenvaTroApplication.getAppConfigData().getAwccUserToken().equals(AppParams.OAUTH_TOKEN)) {

            if (mLoadingLay != null) {
                mLoadingLay.setVisibility(View.GONE);
            }

            if (mListPoints.size() > 0) {
                dibujarPuntos();
            }
            return;

        }

        mRetryLay.setVisibility(View.GONE);
        mLoadingLay.setVisibility(View.VISIBLE);
        mMainLay.setVisibility(View.VISIBLE);

        // The use case gets a single filter, tip_nTipo set to 3, replacing any filters set before.
        HashMap<String, String> filters = new HashMap<>();
        filters.put("tip_nTipo", "3");
        groupUseCase.setFilters(filters);

        groupUseCase.execute(new DisposableObserver<MovilesEntity>() {
            @Override
            public void onNext(MovilesEntity movilesEntity) {
                // Pets are appended to the device list built in getDevicesList, and the map is
                // drawn only if the combined list is not empty.
                if (movilesEntity.isSuccess()) {
                    for (Movil movil : movilesEntity.getRows()) {
                        mListPoints.add(new CuentaModel(movil));
                    }
                    if (mListPoints.size() > 0) {
                        dibujarPuntos();
                    }
                } else {
                    // An unsuccessful response shows the retry view, and the devices already
                    // fetched are not drawn either.
                    mRetryLay.setVisibility(View.VISIBLE);
                    mMainLay.setVisibility(View.GONE);
                    mLoadingLay.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
                mRetryLay.setVisibility(View.VISIBLE);
                mMainLay.setVisibility(View.GONE);
                mLoadingLay.setVisibility(View.GONE);
            }

            @Override
            public void onComplete() {
                // Completion hides the loading view; the retry view appears only through the
                // failure paths.
                mRetryLay.setVisibility(View.GONE);
                mMainLay.setVisibility(View.VISIBLE);
                mLoadingLay.setVisibility(View.GONE);
            }
        });
    }

    public void getDevicesList() {

        // The loading view shows while the request runs, and each failure path below swaps it for
        // the retry view.
        mRetryLay.setVisibility(View.GONE);
        mLoadingLay.setVisibility(View.VISIBLE);
        mMainLay.setVisibility(View.VISIBLE);

        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String ip = RenvaTroApplication.getAppServerData().getIp();

        // The filter is a JSON array of two property and value pairs, the group id and the account
        // id, URL-encoded into the query. For group 7 and account 42 it reads
        // [{"property":"GrupoId","value":7},{"property":"CuentaId","value":42}].
        String filterBack = "[{\"property\":\"GrupoId\",\"value\":" + RenvaTroApplication.getAppConfigData().getGrupoId() + "},";
        filterBack += "{\"property\":\"CuentaId\",\"value\":" + RenvaTroApplication.getAppConfigData().getAccountId() + "}]";

        String query = ip + ":" + port + "/rest/search/spcuentaseguimiento?filter=" + Uri.encode(filterBack) + Util.getTimeStampParam(false);
        Log.i("GRUPO", "MAPA " + query);
        RenvaTroApplication.getAppConfigData().getAwccUserToken();

        mGetListPointRequest = new HttpGetRequest(query, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean requestSucceed, String responseString) {

                // A response that arrives after the fragment has left its activity is dropped,
                // since the handling below works on views and resources.
                if (getActivity() == null) {
                    return;
                }

                if (requestSucceed) {
                    try {
                        Gson gson = new Gson();
                        SmartPanicSeguimientoResult resultado = gson.fromJson(responseString, SmartPanicSeguimientoResult.class);
                        // The list is replaced rather than cleared, so each successful fetch
                        // starts from this response's rows alone before getPets adds pets.
                        mListPoints = new ArrayList<>();
                        for (SmartPanicSeguimiento e : resultado.getRows()) {
                            // Each row's config is parsed before the row is wrapped, and each row
                            // is checked against this device's IMEI.
                            e.parseConfig();
                            mListPoints.add(new CuentaModel(e));
                            setUsuId(e);
                        }

                        getPets();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mRetryLay.setVisibility(View.VISIBLE);
                        mMainLay.setVisibility(View.GONE);
                        mLoadingLay.setVisibility(View.GONE);
                    }
                } else {
                    mRetryLay.setVisibility(View.VISIBLE);
                    mMainLay.setVisibility(View.GONE);
                    mLoadingLay.setVisibility(View.GONE);
                }
            }

            @Override
            public void onProgressUpdated(int uploadProgress) {
            }
        }, TokenType.HYBRID);
        mGetListPointRequest.execute();
    }

    private void setUsuId(SmartPanicSeguimiento item) {
        // Only a row whose IMEI matches this device's stored IMEI sets RenvaTroApplication.usuIid;
        // if several rows match, the last one wins.
        if (item.getImei().contentEquals(RenvaTroApplication.getAppGlobalData().getImei())) {
            RenvaTroApplication.usuIid = item.getUsuiId();
        }
    }

    /**
     * Type 1 items use the pet photo name. All others use the image name if set, or otherwise
     * usuiIdCuenta and usuiId joined by an underscore with .jpg, such as 10_25.jpg, taken from the
     * tracking record first and the account second. If neither gives a name, the path ends at
     * /gallery/ with no file. The current time in milliseconds is appended as _dc, so calls made
     * at different milliseconds return different URLs.
     */
    public static String getImageUrl(CuentaModel item) {

        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String ip = RenvaTroApplication.getAppServerData().getIp();

        if (item.getType() == 1) {
            return ip + ":" + port + "/gallery/" + item.getPet().getPhoto() + "?_dc=" + new Date().getTime();
        } else {
            String imgUrl = "";

            if (item.getCuentasegumiento() != null) {
                if (item.getCuentasegumiento().getImageName() != null && !item.getCuentasegumiento().getImageName().isEmpty())
                    imgUrl = item.getCuentasegumiento().getImageName();
                else if (!item.getCuentasegumiento().getUsuiIdCuenta().isEmpty() && !item.getCuentasegumiento().getUsuiId().isEmpty())
                    imgUrl = item.getCuentasegumiento().getUsuiIdCuenta() + "_" + item.getCuentasegumiento().getUsuiId() + ".jpg";
            } else if (item.getCuenta() != null) {
                if (item.getCuenta().getUsucImagen() != null && !item.getCuenta().getUsucImagen().isEmpty())
                    imgUrl = item.getCuenta().getUsucImagen();
                else if (!item.getCuenta().getUsuiIdCuenta().isEmpty() && !item.getCuenta().getUsuiId().isEmpty())
                    imgUrl = item.getCuenta().getUsuiIdCuenta() + "_" + item.getCuenta().getUsuiId() + ".jpg";
            }

            return ip + ":" + port + "/gallery/" + imgUrl + "?_dc=" + new Date().getTime();
        }

    }

    /**
     * The Picasso instance is built once and reused until onDestroyView shuts it down; it
     * downloads through an OkHttp client from BaseOkHttpClient.
     */
    public void getImage(Target marker, String imgUrl) {

        String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        RenvaTroApplication.getAppServerData().getIp();

        if (mPicasso == null) {
            Picasso.Builder builder = new Picasso.Builder(getContext());
            builder.downloader(new OkHttp3Downloader(BaseOkHttpClient.getUnsafeOkHttpClient()));
            mPicasso = builder.build();
        }

        // The memory cache is neither read nor written, so every load fetches again; the circle
        // crop runs before the Target receives the bitmap.
        mPicasso.load(imgUrl)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .transform(new CircleTransform())
                .into(marker);

        Log.d(TAG, "loading image: " + imgUrl);
    }

    /**
     * Crops the centered square and paints it as a circle. A 300 by 200 source gives size 200 with
     * offsets x = 50 and y = 0, and a circle of radius 100 on a 200 by 200 bitmap.
     */
    public class CircleTransform implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            // Picasso requires a transformation to recycle its source when it returns a different
            // bitmap; createBitmap can hand back the same bitmap when the crop covers all of it.
            if (squaredBitmap != source) {
                source.recycle();
            }

            Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            // CLAMP repeats edge pixels past the square's edge, but the circle fits exactly inside
            // the square, so nothing is drawn there.
            BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);

            squaredBitmap.recycle();
            return bitmap;
        }

        @Override
        public String key() {
            return "circle";
        }
    }

    /**
     * Draws a translucent red disk, alpha 50 of 255, whose radius in meters is converted to pixels
     * on each draw, so it scales with zoom; an accuracy of 0 gives a zero radius.
     */
    public class AccuracyCircleOverlay extends Overlay {

        final private GeoPoint coords;
        final private float radius;

        public AccuracyCircleOverlay(Context ctx, GeoPoint coords, float radius) {
            super(ctx);
            this.coords = coords;
            this.radius = radius;
        }

        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            Point point = new Point();
            // The point's screen position is recomputed on each draw, so the disk follows panning
            // and zooming.
            mapView.getProjection().toPixels(coords, point);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.argb(50, 255, 50, 50));
            canvas.drawCircle(point.x, point.y, mMapView.getProjection().metersToPixels(radius), paint);
        }
    }

}

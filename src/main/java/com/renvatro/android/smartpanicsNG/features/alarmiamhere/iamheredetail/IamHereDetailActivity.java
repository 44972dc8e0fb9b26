/*
 * Shows the details of one event passed in the launching intent: a map pin with a translucent
 * circle sized by the reported accuracy, address and accuracy texts, optional user text and
 * message, and buttons that open the event's video, audio or image media. onCreate reads the
 * extras, builds the presenter with a media loader for the event's id, binds views and listeners,
 * then registers itself as the presenter's view and starts it. The presenter calls back through
 * the view-contract methods to switch the loading, retry and main layouts and to draw the map.
 * When HAS_OPEN_STREET is set, a map/satellite toggle and a Street View panorama are wired, and
 * tapping the pin swaps the map for the panorama until the close button is pressed.
 */
package com.renvatro.android.smartpanicsNG.features.alarmiamhere.iamheredetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.PosicionSeguimiento;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.model.Evento;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia.AudioActivity;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia.ImageViewActivity;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia.MultimediaListActivity;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia.VideoPlayerActivity;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia.usecase.GetMultimediaEvento;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.view.UbicacionInfoWindow;
import com.renvatro.android.smartpanicsNG.location.MapViewScroll;
import com.renvatro.android.smartpanicsNG.utils.EsriTileSource;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Implements OnStreetViewPanoramaReadyCallback so that getStreetViewPanoramaAsync in setUpUIEvents
 * can hand back the panorama.
 */
public class IamHereDetailActivity extends RenvaTroActivity implements IamHereDetailViewContract, OnStreetViewPanoramaReadyCallback {

    /**
     * Key for media URLs: a single String for the player or viewer activities, or the whole
     * ArrayList for the list activity.
     */
    public static final String EXTRA_MULTI_URL = "EXTRA_MULTI_URL";
    /**
     * Key for the localized media-type label that goes with a URL list to MultimediaListActivity.
     */
    public static final String EXTRA_MULTI_TYPE = "EXTRA_MULTI_TYPE";
    /**
     * Key for the Parcelable Evento; onCreate reads its id at once, so callers must supply it.
     */
    public static final String EXTRA_EVENTO = "EXTRA_EVENTO";
    /**
     * Key for an optional message; whether it is present decides hasMessage.
     */
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    /**
     * Key for a boolean, false when absent, that turns on the tile-source toggle and Street View.
     */
    public static final String HAS_OPEN_STREET = "HAS_OPEN_STREET";
    private static final String TAG = IamHereDetailActivity.class.getSimpleName();


    ImageButton btnImg;
    ImageButton btnVideo;
    ImageButton btnAudio;
    TextView txtAddress;
    LinearLayout layTexto;
    TextView txtTexto;
    TextView txtAccuracy;
    RelativeLayout layProgress;
    RelativeLayout layRetry;
    RelativeLayout layMain;
    TextView txtTitle;
    AppCompatButton btnRetry;

    IamHereDetailPresenter presenter;
    MapViewScroll mapView;
    Overlay pinOverlay;
    Overlay circleOverlay;
    private ImageView iconMap;
    /**
     * Holds the zoom read just before each tile-source switch so it can be reapplied afterwards;
     * the click handler overwrites the initial value before using it.
     */
    private double currentMapZoom = 28;
    /**
     * True while the Esri tiles are shown; the toggle icon then shows the street-map image, and
     * the satellite image otherwise.
     */
    private boolean vistaMapaSatelite = false;
    TextView txtSubtitle;
    TextView txtMsg;

    /**
     * Set from the intent before findAndInitViews runs, because setUpUIEvents branches on it.
     */
    boolean hasOpenSteet = false;
    boolean hasMessage;
    String message;
    private AppCompatButton mClosePanoButton;
    private SupportStreetViewPanoramaFragment mStreetView;
    /**
     * Stays null until onStreetViewPanoramaReady fires, and showPanorama does nothing while it is
     * null.
     */
    private StreetViewPanorama panorama;

    /**
     * Converts the tapped position's latitude and longitude into a GeoPoint and opens the panorama
     * there.
     */
    private final UbicacionInfoWindow.UbicacionInfoWindowListener infoWindowListener = new UbicacionInfoWindow.UbicacionInfoWindowListener() {
        @Override
        public void onUbicacionInfoWindowClick(PosicionSeguimiento seguimiento) {
            GeoPoint point = new GeoPoint(seguimiento.getLatitud().doubleValue(),
                    seguimiento.getLongitud().doubleValue());
            showPanorama(point);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eventos_estoy_aqui_detalle);
        Log.d(TAG, "onCreate");


        // The extras are read before findAndInitViews because the view setup depends on
        // hasOpenSteet and hasMessage.
        Evento evento = getIntent().getParcelableExtra(EXTRA_EVENTO);
        hasOpenSteet = getIntent().getBooleanExtra(HAS_OPEN_STREET, false);
        message = getIntent().getStringExtra(EXTRA_MESSAGE);
        hasMessage = message != null;

        // The loader is given the IO and main-thread schedulers along with the event id, and the
        // presenter keeps the event for its text and GPS fields.
        presenter = new IamHereDetailPresenter(
                new GetMultimediaEvento(Schedulers.io(), AndroidSchedulers.mainThread(), evento.getId()),
                evento
        );

        findAndInitViews();
        setBackgroundImage();
        // takeView must come before initialize, because initialize calls view methods immediately.
        presenter.takeView(this);
        presenter.initialize();

    }


    @Override
    protected void findAndInitViews() {
        layProgress = findViewById(R.id.view_loading);
        layRetry = findViewById(R.id.view_retry);
        btnRetry = findViewById(R.id.btn_retry);
        layMain = findViewById(R.id.lay_main);
        layTexto = findViewById(R.id.lay_text);
        txtTexto = findViewById(R.id.txt_textouser);
        txtAccuracy = findViewById(R.id.txt_accuracy);
        txtAddress = findViewById(R.id.txt_address);
        btnAudio = findViewById(R.id.btn_audio);
        btnVideo = findViewById(R.id.btn_video);
        btnImg = findViewById(R.id.btn_img);
        mapView = findViewById(R.id.fra_mov_mapview);
        txtTitle = findViewById(R.id.act_event_estaqui_txt_title);
        txtSubtitle = findViewById(R.id.act_event_estaqui_txt_subtitle);
        txtMsg = findViewById(R.id.act_event_estaqui_web_msg);
        mClosePanoButton = findViewById(R.id.close_streetview_button);
        txtTexto.setMovementMethod(new ScrollingMovementMethod());
        // When there is a message, the title is hidden and the subtitle and message text take its
        // place.
        if (hasMessage) {
            txtTitle.setVisibility(View.GONE);
            txtSubtitle.setText(R.string.message_android);
            txtMsg.setVisibility(View.VISIBLE);
            setupWebView();
        }

        // The toggle icon starts hidden, and setUpUIEvents shows it only when Street View is
        // enabled.
        iconMap = findViewById(R.id.iconMap);
        iconMap.setVisibility(View.GONE);
        setUpUIEvents();
    }



    /**
     * Hides the map and the toggle icon, moves the panorama to the point (converted from
     * osmdroid's GeoPoint to Google's LatLng), and shows the panorama view and its close button.
     */
    private void showPanorama(GeoPoint latLng) {
        if (panorama != null) {
            mapView.setVisibility(View.GONE);
            iconMap.setVisibility(View.GONE);
            panorama.setPosition(
                    new LatLng(latLng.getLatitude(), latLng.getLongitude()));
            ((View)mStreetView.getView()).setVisibility(View.VISIBLE);

            mClosePanoButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Reverses showPanorama and shows the toggle icon again.
     */
    private void hidePanorama() {
        mapView.setVisibility(View.VISIBLE);
        iconMap.setVisibility(View.VISIBLE);
        ((View)mStreetView.getView()).setVisibility(View.GONE);
        mClosePanoButton.setVisibility(View.GONE);


    }

    public void setupWebView(){
        txtMsg.setText(message);
    }

    public void setUpUIEvents(){

        // The toggle and the panorama fragment are set up only in this branch, so without the
        // extra mStreetView stays null and the icon stays hidden.
        if (hasOpenSteet) {
            iconMap.setVisibility(View.VISIBLE);
            iconMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The zoom is read before setTileSource so the same level can be restored
                    // right after the switch.
                    currentMapZoom = mapView.getZoomLevelDouble();

                    if (!vistaMapaSatelite) { //Mapa
                        vistaMapaSatelite = true;
                        mapView.setTileSource(new EsriTileSource());
                        mapView.getController().setZoom(currentMapZoom);
                        iconMap.setImageResource(R.drawable.btn_map_calle);
                    } else {
                        vistaMapaSatelite = false;
                        mapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
                        mapView.getController().setZoom(currentMapZoom);
                        iconMap.setImageResource(R.drawable.btn_map_satelite);
                    }
                }
            });
            mStreetView = (SupportStreetViewPanoramaFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.streetviewpanorama_estoy_aqui);
            // The request is asynchronous, and the panorama view is hidden so the map shows first.
            mStreetView.getStreetViewPanoramaAsync(this);

            ((View)mStreetView.getView()).setVisibility(View.GONE);
        }


        mapView.setClickable(true);
        mapView.setFocusable(true);
        // The map handles touches itself instead of taking its pressed state from its parent.
        mapView.setDuplicateParentStateEnabled(false);

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the retry layout before the presenter shows the loading indicator and
                // requests the media again.
                showRetry(false);
                presenter.getMultimediaEvento();
            }
        });

        btnAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Exactly one URL opens the audio player directly; otherwise the whole list goes
                // to the list activity. The button is disabled when the list is empty, so that
                // branch serves two or more.
                if (presenter.getUrlAudio().size() == 1) {
                    Intent intent = new Intent(IamHereDetailActivity.this, AudioActivity.class);
                    intent.putExtra(EXTRA_MULTI_URL, presenter.getUrlAudio().get(0));
                    startActivity(intent);
                } else {

                    Intent intent = new Intent(IamHereDetailActivity.this, MultimediaListActivity.class);
                    intent.putExtra(EXTRA_MULTI_URL, presenter.getUrlAudio());
                    intent.putExtra(EXTRA_MULTI_TYPE, getString(R.string.multi_audio));
                    startActivity(intent);
                }
            }
        });

        btnVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same rule as audio: one video opens the player, and more go to the list with the
                // video label.
                if (presenter.getUrlVideos().size() == 1) {
                    Intent intent = new Intent(IamHereDetailActivity.this, VideoPlayerActivity.class);
                    intent.putExtra(EXTRA_MULTI_URL, presenter.getUrlVideos().get(0));
                    startActivity(intent);
                } else {

                    Intent intent = new Intent(IamHereDetailActivity.this, MultimediaListActivity.class);
                    intent.putExtra(EXTRA_MULTI_URL, presenter.getUrlVideos());
                    intent.putExtra(EXTRA_MULTI_TYPE, getString(R.string.multi_video));
                    startActivity(intent);
                }
            }
        });

        btnImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same rule as audio: one image opens the viewer, and more go to the list with the
                // image label.
                if (presenter.getUrlImg().size() == 1) {
                    Intent intent = new Intent(IamHereDetailActivity.this, ImageViewActivity.class);
                    intent.putExtra(EXTRA_MULTI_URL, presenter.getUrlImg().get(0));
                    startActivity(intent);
                } else {

                    Intent intent = new Intent(IamHereDetailActivity.this, MultimediaListActivity.class);
                    intent.putExtra(EXTRA_MULTI_URL, presenter.getUrlImg());
                    intent.putExtra(EXTRA_MULTI_TYPE, getString(R.string.multi_img));
                    startActivity(intent);
                }
            }
        });
        mClosePanoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePanorama();
            }
        });
    }

    @Override
    public void showRetry(boolean show) {
        if (show) {
            layRetry.setVisibility(View.VISIBLE);
        } else {
            layRetry.setVisibility(View.GONE);
        }
    }

    @Override
    public void setLoadingIndicator(boolean loading) {
        if (loading) {
            layProgress.setVisibility(View.VISIBLE);
        } else {
            layProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMainView(boolean show) {
        if (show) {
            layMain.setVisibility(View.VISIBLE);
        } else {
            layMain.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLayTexto(boolean show) {
        if (show) {
            layTexto.setVisibility(View.VISIBLE);
        } else {
            layTexto.setVisibility(View.GONE);
        }
    }
    @Override
    public void setTexto(String texto) {
        txtTexto.setText(texto);
    }

    @Override
    public void setTextAddress(String address) {
        txtAddress.setText(address);
    }

    @Override
    public void setTextAccuracy(String accuracy) {
        txtAccuracy.setText(accuracy);
    }

    /**
     * Enabling a media button also tints its icon through setBtnColor, here and in the two methods
     * below.
     */
    @Override
    public void enableBtnVideo(boolean enable) {
        btnVideo.setEnabled(enable);
        setBtnColor(btnVideo, enable);
    }

    @Override
    public void enableBtnAudio(boolean enable) {
        btnAudio.setEnabled(enable);
        setBtnColor(btnAudio, enable);
    }

    @Override
    public void enableBtnImg(boolean enable) {
        btnImg.setEnabled(enable);
        setBtnColor(btnImg, enable);
    }

    @Override
    public void dibujarMapa(GeoPoint geoPoint, long accuracy) {
        if (geoPoint != null) {

            IMapController mapController = mapView.getController();
            mapController.setCenter(geoPoint);
            mapView.setMaxZoomLevel(19.0);
            if(accuracy < 51) {
                mapController.setZoom(18);
            } else {
                mapController.setZoom(16);
            }
            mapView.setZoomRounding(true);
            mapView.setMultiTouchControls(true);
            mapView.getOverlays().clear();

            final ArrayList<OverlayItem> items = new ArrayList<>();
            // The item has an empty title and a null snippet, and only its marker drawable is set.
            OverlayItem myLocationOverlayItem = new OverlayItem("", null, geoPoint);
            Drawable myCurrentLocationMarker = ContextCompat.getDrawable(this, R.drawable.map_pin);
            myLocationOverlayItem.setMarker(myCurrentLocationMarker);
            items.add(myLocationOverlayItem);

            ItemizedOverlayWithFocus<OverlayItem> currentPos = new ItemizedOverlayWithFocus<>(this, items,
                    new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
                        @Override
                        public boolean onItemSingleTapUp(int index, OverlayItem item) {
                            // A single tap on the pin opens Street View at the event position,
                            // provided the panorama is ready.
                            showPanorama(geoPoint);
                            return false;
                        }
                        @Override
                        public boolean onItemLongPress(int index, OverlayItem item) {
                            return false;
                        }
                    });
            // Tapping does not make the item focused.
            currentPos.setFocusItemsOnTap(false);
            pinOverlay = currentPos;
            // The accuracy in meters becomes the circle radius in float.
            circleOverlay = new AccuracyCircleOverlay(this, geoPoint, accuracy);

            List<Overlay> overlays = mapView.getOverlays();

            overlays.clear();
            // The circle is added before the pin so that the pin is drawn on top of it.
            overlays.add(circleOverlay);
            overlays.add(pinOverlay);

            mapView.invalidate();
        } else {
            mapView.setVisibility(View.INVISIBLE);
            txtAddress.setVisibility(View.INVISIBLE);
            txtAccuracy.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * MULTIPLY with white leaves the icon colors as they are, and with grayDisable it dims them.
     * The same Drawable object is tinted in place.
     */
    public void setBtnColor(ImageButton btn, boolean enable) {
        Drawable dr;
        if (enable) {
            dr = btn.getDrawable();
            dr.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
        } else {
            dr = btn.getDrawable();
            dr.setColorFilter(getResources().getColor(R.color.grayDisable), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Draws a circle of fixed ground radius in meters around the event. It converts the point and
     * the radius to pixels on every draw, so the circle follows panning and zoom.
     */
    public class AccuracyCircleOverlay extends Overlay {

        private GeoPoint coords;
        private float radius;

        public AccuracyCircleOverlay(Context context, GeoPoint geoPoint, float radius) {
            super(context);
            coords = geoPoint;
            this.radius = radius;
        }

        @Override
        public void draw(final Canvas canvas, MapView mapView, boolean b) {
            Point screenPoint = new Point();

            mapView.getProjection().toPixels(coords, screenPoint);
            Paint tmpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The fill is reddish with an alpha of 50 out of 255, so the map stays visible beneath
            // it.
            tmpPaint.setColor(Color.argb(50, 255, 50, 50));
            canvas.drawCircle(screenPoint.x, screenPoint.y,
                    IamHereDetailActivity.this.mapView.getProjection().metersToPixels(radius), tmpPaint);
        }
    }

    @Override
    public void onStreetViewPanoramaReady(StreetViewPanorama streetViewPanorama) {
        Log.d("PANORAMA", "Panorama READY");
        panorama = streetViewPanorama;
    }

}

/*
 * Shows a full-screen dialog with a map centred on one coordinate, marked by a pin and surrounded
 * by a translucent red circle whose radius in metres is the given accuracy. The constructor stores
 * the coordinate and accuracy, then calls findAndInitViews. That method wires the close button and
 * the tile-source toggle, then calls dibujarPin. dibujarPin builds the pin overlay and hands over
 * to dibujarRango, which replaces every overlay on the map with the circle followed by the pin.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.utils.EsriTileSource;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;

public class MapDialog extends Dialog {

    private Context context;
    private MapView oMapView;
    private ImageView iconMap;
    Overlay circleOverlay, pinOverlay;
    /**
     * Its starting value is never used, because the toggle reads the map's live zoom into it
     * before reapplying it.
     */
    private double currentMapZoom = 28;
    float accuracy;
    double latitude, longitude;
    /**
     * False means the default street tiles are showing; each tap on iconMap flips it and swaps the
     * tile source to match.
     */
    private boolean vistaMapaSatelite = false;



    public MapDialog(Context context, double latitude, double longitude, float accuracy) {
        super(context, R.style.CustomDialogTheme);

        setContentView(R.layout.map_dialog);
        this.context = context;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;


        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        //Making it full screen
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Both dimensions are set to MATCH_PARENT so the themed dialog fills the whole window.
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(params);




        // This must run after the fields above are set, because it ends by drawing the pin from
        // latitude, longitude and accuracy.
        findAndInitViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }



    protected void findAndInitViews() {
        AppCompatButton button = findViewById(R.id.buttonCancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismiss();
            }
        });


        oMapView = findViewById(R.id.fra_mov_mapview);
        oMapView.setZoomRounding(true);
        oMapView.setMultiTouchControls(true);
        // This zoom does not last: dibujarPin, called at the end of this method, sets the zoom to
        // 15.0.
        oMapView.getController().setZoom(40.0);

        iconMap = (ImageView) findViewById(R.id.iconMap);
        iconMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The zoom is captured before the tile source changes and reapplied afterwards, so
                // switching views keeps the user's zoom level.
                currentMapZoom = oMapView.getZoomLevelDouble();

                if (!vistaMapaSatelite) {
                    vistaMapaSatelite = true;
                    oMapView.setTileSource(new EsriTileSource());
                    oMapView.getController().setZoom(currentMapZoom);
                    // The icon shows the view that a tap would switch to, not the one on screen.
                    iconMap.setImageResource(R.drawable.btn_map_calle);
                } else {
                    vistaMapaSatelite = false;
                    oMapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
                    oMapView.getController().setZoom(currentMapZoom);
                    iconMap.setImageResource(R.drawable.btn_map_satelite);
                }
            }
        });
        // The accuracy is rounded to whole metres for the circle radius; for example, 12.6 becomes
        // 13.
        dibujarPin(new GeoPoint(latitude, longitude), Math.round(accuracy));

    }


    protected void dibujarPin(GeoPoint punto, long accuracy) {
        Log.d("Crear Geocerca", punto.toString());

        IMapController mapController = oMapView.getController();
        mapController.setZoom(15.0);
        mapController.setCenter(punto);
        ArrayList<OverlayItem> overlayItemArray = new ArrayList<>();
        // The item has an empty title and a null snippet, so only the marker drawable identifies
        // it.
        OverlayItem mapItem = new OverlayItem("", null, punto);
        Drawable marker = ContextCompat.getDrawable(context, R.drawable.map_pin);
        mapItem.setMarker(marker);
        overlayItemArray.add(mapItem);

        // The overlay is passed no gesture listener, and focusing on tap is turned off, so tapping
        // the pin opens no focus popup.
        pinOverlay = new ItemizedOverlayWithFocus<>(context,
                overlayItemArray, null);
        ((ItemizedOverlayWithFocus<OverlayItem>)pinOverlay)
                .setFocusItemsOnTap(false);

        // pinOverlay has to be assigned before this call, because dibujarRango adds it to the
        // map's overlay list.
        this.dibujarRango(punto, accuracy);
    }

    /**
     * A null center leaves the map untouched. Otherwise all existing overlays are cleared, then
     * the circle is added before the pin so the pin is drawn over it. The long radius widens to
     * the float the overlay takes.
     */
    protected void dibujarRango(GeoPoint center, long radio) {

        if (center != null) {
            circleOverlay = new AccuracyCircleOverlay(context, center, radio);
            List<Overlay> overlays = oMapView.getOverlays();
            overlays.clear();
            overlays.add(circleOverlay);
            overlays.add(pinOverlay);
            // invalidate forces a redraw so the new overlays appear without waiting for a map
            // gesture.
            oMapView.invalidate();
        }

    }

    // Overlay que dibuja el circulo de precision alrededor del punto
    public class AccuracyCircleOverlay extends Overlay {
        private GeoPoint coords;
        private float radius;

        public AccuracyCircleOverlay(Context ctx, GeoPoint coords, float radius) {
            super(ctx);
            this.coords = coords;
            this.radius = radius;
        }

        /**
         * The coordinate is re-projected, and the metre radius converted to pixels, on every draw.
         * The circle therefore tracks panning and scales with zoom. Its fill has alpha 50 of 255,
         * making it a faint red.
         */
        @Override
        public void draw(Canvas canvas, MapView osmv, boolean shadow) {
            Point pt = new Point();
            osmv.getProjection().toPixels(this.coords, pt);
            Paint innerCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
            innerCircle.setColor(Color.argb(50, 255, 50, 50));
            // The radius is converted with the dialog's oMapView projection, not the osmv passed
            // in.
            float radius = oMapView.getProjection().metersToPixels(this.radius);
            canvas.drawCircle((float) pt.x, (float) pt.y, radius, innerCircle);
        }
    }
}

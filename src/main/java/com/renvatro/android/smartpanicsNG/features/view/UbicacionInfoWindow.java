/*
 * osmdroid info bubble for one tracked position. It shows the date in the title, the time in the
 * description, battery and speed below, and an optional street-view icon. A click notifies the
 * optional listener with the position and then closes the bubble. setStreetViewEnable only takes
 * effect if it is called before the bubble opens, because onOpen reads the flag.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.PosicionSeguimiento;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

public class UbicacionInfoWindow extends InfoWindow {

    PosicionSeguimiento posicion;
    SimpleDateFormat formatDay;
    SimpleDateFormat formatHour;
    private boolean streetViewEnable = false;
    UbicacionInfoWindowListener listener;

    public UbicacionInfoWindow(int layoutResId, MapView mapView, PosicionSeguimiento posicion) {
        super(layoutResId, mapView);
        this.posicion = posicion;
        formatDay = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        formatHour = new SimpleDateFormat("HH:mm:ss", Locale.US);
    }

    public UbicacionInfoWindow(int layoutResId, MapView mapView, PosicionSeguimiento posicion, UbicacionInfoWindowListener listener) {
        super(layoutResId, mapView);
        this.posicion = posicion;
        // Only this constructor sets a listener; a bubble built with the other one just closes on
        // click.
        this.listener = listener;
        formatDay = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        formatHour = new SimpleDateFormat("HH:mm:ss", Locale.US);
    }

    public void setStreetViewEnable(boolean enable) {
        streetViewEnable = enable;

    }

    @Override
    public void onOpen(Object item) {
        LinearLayout layout = mView.findViewById(R.id.bubble_layout);
        TextView title = mView.findViewById(R.id.bubble_title);
        TextView description = mView.findViewById(R.id.bubble_description);
        TextView subdescription = mView.findViewById(R.id.bubble_subdescription);

        // A missing date blanks both the title and the description instead of formatting null.
        if (this.posicion.getFechaHora() != null) {
            title.setText(formatDay.format(this.posicion.getFechaHora()));
            description.setText(formatHour.format(this.posicion.getFechaHora()));
        } else {
            title.setText("");
            description.setText("");
        }

        // A battery of 85 and a speed of 40 give "85% - 40 km/h"; %% prints a literal percent
        // sign.
        subdescription.setText(String.format(Locale.US, "%d%% - %d km/h", this.posicion.getBateria(), this.posicion.getVelocidad()));
        // The icon appears only when the flag is on and the bubble view is visible. INVISIBLE
        // hides the disclosure indicator while keeping its space in the layout.
        if (streetViewEnable && mView.getVisibility() == View.VISIBLE) {
            ImageView streetviewIcon = mView.findViewById(R.id.accessory_streetview);
            streetviewIcon.setVisibility(View.VISIBLE);
            mView.findViewById(R.id.disclosure_indicator).setVisibility(View.INVISIBLE);
        }

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUbicacionInfoWindowClick(posicion);
                }
                // The bubble closes after every click, whether or not a listener exists.
                close();

            }
        });
    }

    @Override
    public void onClose() {

    }

    public interface UbicacionInfoWindowListener {
        public void onUbicacionInfoWindowClick(PosicionSeguimiento position);

    }
}

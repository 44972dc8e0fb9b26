/*
 * Fills a map info bubble with one Movil's name, patente, speed and a formatted date or time, then
 * attaches a click listener to the bubble. The Movil comes from the constructor, and the item that
 * onOpen receives is ignored. The listener is read when the bubble opens, so setOnClickListener
 * has to be called before then to take effect.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.Movil;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

public class MovilInfoWindow extends InfoWindow {
    Context context;
    SimpleDateFormat format;
    Movil movil;
    SimpleDateFormat formatHour;
    View.OnClickListener clickListener;

    public MovilInfoWindow(Context context, int layoutResId, MapView mapView, Movil movil) {
        super(layoutResId, mapView);
        this.movil = movil;
        this.context = context;
        // Locale.US keeps the digits of the day-month-year, 24-hour pattern the same whatever the
        // device language.
        format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
    }

    @Override
    public void onOpen(Object item) {
        // mView is the layout the InfoWindow superclass inflated from layoutResId.
        LinearLayout layout = mView.findViewById(R.id.bubble_layout);
        TextView title = mView.findViewById(R.id.bubble_title);
        TextView description = mView.findViewById(R.id.bubble_description);
        TextView description_2 = mView.findViewById(R.id.bubble_description_2);

        TextView subdescription = mView.findViewById(R.id.bubble_subdescription);
        layout.setBackgroundResource(R.drawable.map_pin_background);
        title.setText(movil.getNombre());
        description.setText(movil.getPatente());
        description_2.setVisibility(View.VISIBLE);
        // The speed string is inserted unchanged; for example, "45" becomes "45 km/h".
        description_2.setText(String.format("%s km/h", movil.getVelocidad()));

        // The null check uses the offset getter, but the text is formatted from getRawFechaHora.
        // The else branch sets empty text so a reopened bubble shows no stale date.
        if (movil.getTRawfechahoraOffset() != null) {
            subdescription.setText(format.format(movil.getRawFechaHora()));
        } else {
            subdescription.setText("");
        }

        View disclosureView = mView.findViewById(R.id.disclosure_indicator);
        disclosureView.setVisibility(View.VISIBLE);


        // If setOnClickListener was never called, this passes null and taps on the bubble do
        // nothing.
        layout.setOnClickListener(clickListener);
    }


    @Override
    public void onClose() {


    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}

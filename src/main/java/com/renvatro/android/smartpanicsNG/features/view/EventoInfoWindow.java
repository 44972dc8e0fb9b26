/*
 * Map bubble for a single Evento: when osmdroid opens it, onOpen puts the event's user in the
 * title, its description in the body and its timestamp in the footer, and a tap anywhere on the
 * bubble closes it. The two formatters are built once per window and fixed to Locale.US, so digits
 * and separators do not follow the device locale.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.Evento;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

public class EventoInfoWindow extends InfoWindow {

	Evento evento;
	SimpleDateFormat formatDay;
	SimpleDateFormat formatHour;

	public EventoInfoWindow(int layoutResId, MapView mapView, Evento evento) {
		super(layoutResId, mapView);
		this.evento = evento;
		formatDay = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		formatHour = new SimpleDateFormat("HH:mm:ss", Locale.US);
	}

	@Override
	public void onOpen(Object item) {
		LinearLayout layout = (LinearLayout) mView.findViewById(R.id.bubble_layout);
		TextView title = (TextView) mView.findViewById(R.id.bubble_title);
		TextView description = (TextView) mView.findViewById(R.id.bubble_description);
		TextView subdescription = (TextView) mView.findViewById(R.id.bubble_subdescription);

		title.setText(evento.getUsuario());
		description.setText(evento.getDescripcion());
		// Both halves come from the same timestamp. The result is the day, a spaced dash, then the
		// 24-hour time with seconds.
		subdescription.setText(formatDay.format(evento.getFechaHora()) + " - " + formatHour.format(evento.getFechaHora()));

		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
	}

	/**
	 * There is no state to reset when the bubble closes.
	 */
	@Override
	public void onClose() {
	}

}

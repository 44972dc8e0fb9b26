/*
 * Map bubble that shows the InfoWindowData it was built with and can report taps. onOpen fills
 * each text that has a value and hides those whose value is null. It then wires a click on the
 * whole bubble that passes the stored GeoPoint to the listener, if one is set, and closes the
 * window. Registering a listener also swaps the disclosure indicator for a street-view icon, so
 * setListener must come before the window opens, while the GeoPoint is read only at tap time.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.InfoWindowData;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

public class GenericInfoWindow extends InfoWindow {

	private InfoWindowData infoWindowData;
	private GenericInfoWindowListener listener;

	/**
	 * Turned on only by setListener and read in onOpen.
	 */
	private boolean  streetViewEnable = false;
	private GeoPoint geoPoint;

	private SimpleDateFormat formatDay;
	private SimpleDateFormat formatHour;

	public GenericInfoWindow(int layoutResId, MapView mapView, InfoWindowData infoWindowData) {
		super(layoutResId, mapView);
		this.infoWindowData = infoWindowData;
		formatDay = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		formatHour = new SimpleDateFormat("HH:mm:ss", Locale.US);
	}

	public void setListener(GenericInfoWindowListener listener) {
		this.listener = listener;
		streetViewEnable = true;
	}

	public void setGeoPoint(GeoPoint geoPoint) {
		this.geoPoint = geoPoint;
	}

	@Override
	public void onOpen(Object item) {
		LinearLayout layout = (LinearLayout) mView.findViewById(R.id.bubble_layout);
		TextView title = (TextView) mView.findViewById(R.id.bubble_title);
		TextView description = (TextView) mView.findViewById(R.id.bubble_description);
		TextView description2 = (TextView) mView.findViewById(R.id.bubble_description_2);
		TextView subdescription = (TextView) mView.findViewById(R.id.bubble_subdescription);

		// When null, the title and description keep their space (INVISIBLE), while the two
		// secondary lines collapse (GONE).
		setText(title, infoWindowData.getTitle(), View.INVISIBLE);
		setText(description, infoWindowData.getDescription(), View.INVISIBLE);
		setText(subdescription, infoWindowData.getSubdescription(), View.GONE);
		setText(description2, infoWindowData.getBubbleDescription2(), View.GONE);

		if(streetViewEnable) {
			ImageView streetViewIcon = (ImageView) mView.findViewById(R.id.accessory_streetview);
			streetViewIcon.setVisibility(View.VISIBLE);
			mView.findViewById(R.id.disclosure_indicator).setVisibility(View.INVISIBLE);
		}

		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// geoPoint is passed as is, so it is null if setGeoPoint was never called.
				if (listener != null)
					listener.onGenericInfoWindowClick(geoPoint);
				close();
			}
		});
	}

	/**
	 * A null value only changes visibility. A non-null value sets the text but does not make an
	 * earlier hidden view visible again.
	 */
	private void setText(TextView text, String value, int visibilityWhenNull) {
		if(value != null)
			text.setText(value);
		else
			text.setVisibility(visibilityWhenNull);
	}

	@Override
	public void onClose() {
	}

	public interface GenericInfoWindowListener{
		void onGenericInfoWindowClick(GeoPoint geoPoint);
	}
}

/*
 * Backs a list view of geofences, with one row per Geocerca in the given list showing its name and
 * an active or inactive label. Rows are reused when the list view passes back an earlier view, so
 * each bind sets every field of the row again. The trash icon reports the row position through an
 * optional listener and leaves the removal to whoever owns the list.
 */
package com.renvatro.android.smartpanicsNG.features.tgroup.geofence;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.Geocerca;

import java.util.List;

public class GeocercaAdapter extends BaseAdapter {
    
	List<Geocerca> list;
	Context context;
	GeocercaAdapterListener listener;
    /**
     * When true, every row shows as active whatever the geofence's enabled value is.
     */
    private boolean isMovil;
    
	public GeocercaAdapter(Context context, List<Geocerca> list, boolean isMovil) { 
		this.list = list;
		this.context = context;
        this.isMovil = isMovil;
	} 
    
    public void setGeocercaAdapterListener(GeocercaAdapterListener listener) {
        this.listener = listener;
    }
	
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so a row's id changes when rows before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(final int itemPosition, View view, ViewGroup parent) {
         
        View vi=view;
        // Inflate a new row only when the list view has no old one to reuse.
        if(view==null) {
            
        	LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.item_geocerca, null);
        }
         
        Geocerca geocerca = list.get(itemPosition);
         
        ImageView trashIconView = (ImageView) vi.findViewById(R.id.trashIcon);

        TextView labelName = (TextView) vi.findViewById(R.id.labelName);
        labelName.setText(geocerca.getNombre());

        TextView labelEnabled = (TextView) vi.findViewById(R.id.labelEnabled);
        // Example: on a non-Movil list, enabled 0 shows "inactive" in red, and 1 or any other
        // non-zero value shows "active" in green.
        if (isMovil || geocerca.getEnabled() != 0) {
            labelEnabled.setText(context.getResources().getText(R.string.active));
            labelEnabled.setTextColor(context.getResources().getColor(R.color.lightGreenRenvaTro));
        } else {
            labelEnabled.setText(context.getResources().getText(R.string.inactive));
            labelEnabled.setTextColor(context.getResources().getColor(R.color.lightRedRenvaTro));
        }
        
        // A new click listener is attached on each bind so the click reports this row's position,
        // replacing the listener left on a reused view.
        trashIconView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // With no listener set, tapping the icon does nothing.
                if (listener != null) {
                    listener.onTrashIconClicked(itemPosition);
                }
            }
        });

        return vi;
    }
    
    public interface GeocercaAdapterListener {

        void onTrashIconClicked(int position);
        
    }
}

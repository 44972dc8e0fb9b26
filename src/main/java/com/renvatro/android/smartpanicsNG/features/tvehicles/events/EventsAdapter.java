/*
 * Shows a list of Evento rows in two layouts. Rows whose isHeader() is true become day separators
 * that show only the date; all other rows show description, time of day, zone and a colored title
 * bar. getItemViewType picks the layout for each position. getViewTypeCount reports two kinds, so
 * the ListView only hands a recycled view back to a row of the same kind.
 */
package com.renvatro.android.smartpanicsNG.features.tvehicles.events;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.Evento;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class EventsAdapter extends ArrayAdapter<Evento> {

    private static final int ITEM_VIEW_TYPE_SEPARATOR = 0;
    private static final int ITEM_VIEW_TYPE_REGULAR = 1;
    private static final int ITEM_VIEW_TYPE_COUNT = 2;

    Context context;
    SimpleDateFormat formatHour = new SimpleDateFormat("HH:mm:ss",Locale.US);
    SimpleDateFormat formatDay = new SimpleDateFormat("dd/MM/yyyy",Locale.US);


    /**
     * This is the same list object passed to super. ArrayAdapter.add appends to it, and getCount
     * and getItem read it.
     */
    List<Evento> list;

    public EventsAdapter(Context context, List<Evento> objects) {
        super(context,R.layout.item_evento_cuenta,objects);
        this.list = objects;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {

        // Header rows are the synthetic day markers the fragment inserts, not server events.
        if (list.get(position).isHeader() ) {
            return ITEM_VIEW_TYPE_SEPARATOR;
        }

        return ITEM_VIEW_TYPE_REGULAR;
    }

    @Override
    public boolean isEnabled(int position) {
        // Day separators cannot be clicked or selected.
        return getItemViewType(position) != ITEM_VIEW_TYPE_SEPARATOR;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Evento getItem(int i) {
        return list.get(i);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        int type = getItemViewType(position);

        Evento e = list.get(position);

        // Inflate only when there is no recycled view. The view type check keeps a recycled view's
        // layout matching the row.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (type == ITEM_VIEW_TYPE_SEPARATOR) {
                view = inflater.inflate(R.layout.item_evento_header, null);
            }
            else {
                view = inflater.inflate(R.layout.item_evento_cuenta, null);
            }
        }

        if (type == ITEM_VIEW_TYPE_SEPARATOR) {

            TextView labelDate = (TextView)view.findViewById(R.id.labelGroup);
            labelDate.setText(e.getFechaHora()!=null?formatDay.format(e.getFechaHora()):"");
        }
        else {

            RelativeLayout layoutTitle = view.findViewById(R.id.layoutTitle);
            TextView labelName = view.findViewById(R.id.labelName);
            TextView labelDateTime = view.findViewById(R.id.labelDateTime);
            TextView labelUser = view.findViewById(R.id.labelUser);
            TextView labelZona = view.findViewById(R.id.labelZona);

            // OR-ing with 0xFF000000 forces the alpha byte to fully opaque, so 0x00336699 becomes
            // 0xFF336699 and a color stored without alpha still shows.
            layoutTitle.setBackgroundColor(e.getBackgroundColor() | 0xFF000000);
            // Removes the "SMARTPANICS:" marker wherever it appears in the description, then
            // trims.
            labelName.setText(e.getDescripcion().replace("SMARTPANICS:","").trim());
            labelDateTime.setText(formatHour.format(e.getFechaHora()));

            // If the trimmed zone is empty, the alternate zone is used when present, so "  " with
            // alt "Z1" shows "Z1".
            String zona = e.getZona().trim();
            if (zona.isEmpty() && e.getZonaAlt()!=null)
                zona = e.getZonaAlt().trim();

            labelZona.setText(zona);

            labelUser.setText(e.getCnombreOrUsuarioNombre());
            // The user name is filled in but the label stays hidden.
            labelUser.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_VIEW_TYPE_COUNT;
    }

    static class EventoViewHolder {
        TextView labelName;
        TextView labelDateTime;
        TextView labelDescription;
        TextView zona;
        RelativeLayout layoutTitle;

    }


}

/*
 * Lists an account's technical service records, showing only those whose state code belongs to an
 * enabled filter. filter rebuilds the visible subset from the full list and joins the enabled
 * filter names into one string; getCount, getItem and getView all read that subset instead of the
 * list given to the superclass. getView turns the state codes "1" to "6" into localized labels and
 * formats the two dates for each row.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.technicalservice;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccServicioTecnico;
import com.renvatro.android.smartpanicsNG.domain.awcc.ServicioTecnicoFiltro;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ServicioTecnicoCuentaAdapter extends ArrayAdapter<AwccServicioTecnico> {
    /**
     * Full list, never changed here; every call to filter recomputes the visible subset from it.
     */
    List<AwccServicioTecnico> list;
    List<AwccServicioTecnico> filtered =new ArrayList<>();
    Context context;
    String filterNames;

    /**
     * Uses a 12-hour clock with an AM/PM marker, so hour 14 is shown as 02 followed by PM;
     * Locale.US fixes the marker text.
     */
    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.US);


    public ServicioTecnicoCuentaAdapter(Context context, List<AwccServicioTecnico> objects,
                                        List<ServicioTecnicoFiltro> filters) {
        super(context, R.layout.item_servicio_tecnico_cuenta, objects);
        this.list = objects;
        this.context = context;
        // Fills the visible subset before the list first asks for getCount.
        filter(filters);
    }

    /**
     * Only filters with enabled equal to 1 count. Matching uses exact String equality on the
     * untrimmed state, and an empty or fully disabled filter list leaves no rows and an empty name
     * string.
     */
    public void filter(List<ServicioTecnicoFiltro> filtros){
        List<String> estadosFiltrados= new ArrayList<>();
        List<String> nombresFiltrados= new ArrayList<>();
        for (ServicioTecnicoFiltro filtro:filtros) {
           if(filtro.getEnabled()==1){
               estadosFiltrados.add(filtro.getState());
               nombresFiltrados.add(filtro.getName());
           }
        }

        filtered = new ArrayList<>();
        for (AwccServicioTecnico s:list) {
            if(estadosFiltrados.contains(s.getEstado())){
                filtered.add(s);
            }
        }

        // For enabled filters named A and B this gives "A, B", which the fragment shows in its
        // filter bar.
        this.filterNames = TextUtils.join(", ", nombresFiltrados);
        notifyDataSetChanged();
    }

    public String getFilterNames() {
        return filterNames;
    }

    @Override
    public int getCount() {
        // Counts the filtered subset, so the list only lays out rows that passed filter.
        return filtered.size();
    }

    @Override
    public AwccServicioTecnico getItem(int i) {
        return filtered.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position within the filtered subset, not a record id.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactoViewHolder viewHolder;
        // Inflation and view lookups happen only for new rows; recycled rows take their holder
        // from the view tag.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.item_servicio_tecnico_cuenta, null);
            viewHolder = new ContactoViewHolder();
            viewHolder.labelHeader = (TextView) convertView.findViewById(R.id.labelHeader);
            viewHolder.labelDescription = (TextView) convertView.findViewById(R.id.labelDescription);
            viewHolder.labelFechaAlta = (TextView) convertView.findViewById(R.id.labelFechaAlta);
            viewHolder.labelFechaFin = (TextView) convertView.findViewById(R.id.labelFechaFin);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ContactoViewHolder) convertView.getTag();
        }
        AwccServicioTecnico item = filtered.get(position);

        String state;
        // The code is trimmed before each comparison; any value outside "1" to "6" leaves the
        // label empty, so a record with id 42 and an unknown code shows "#42 - ".
        if (item.getEstado().trim().equals("1")) {
            state = context.getString(R.string.pending);
        } else if (item.getEstado().trim().equals("2")) {
            state = context.getString(R.string.assigned);
        } else if (item.getEstado().trim().equals("3")) {
            state = context.getString(R.string.in_execution);
        } else if (item.getEstado().trim().equals("4")) {
            state = context.getString(R.string.finished);
        } else if (item.getEstado().trim().equals("5")) {
            state = context.getString(R.string.cancelled);
        } else if (item.getEstado().trim().equals("6")) {
            state = context.getString(R.string.on_my_way_android);
        }else{
            state="";
        }

        viewHolder.labelHeader.setText("#" +item.getId() + " - " + state);
        viewHolder.labelDescription.setText(String.valueOf(item.getDescripcion().trim()));
        // Both date labels are cleared first, so a recycled row shows no date when these fields
        // are null or skipped.
        viewHolder.labelFechaAlta.setText("");
        viewHolder.labelFechaFin.setText("");
        if (item.getFechaAlta() != null) {
            viewHolder.labelFechaAlta.setText(format.format(item.getFechaAlta()));
        }
        if (item.getFechaFinalizacion() != null) {
            String fechaFin = format.format(item.getFechaFinalizacion());
            // A year of 1900 marks an unset end date
            if (!fechaFin.contains("1900")) {
                viewHolder.labelFechaFin.setText(fechaFin);
            }
        }

        return convertView;
    }

    static class ContactoViewHolder {
        TextView labelHeader;
        TextView labelDescription;
        TextView labelFechaAlta;
        TextView labelFechaFin;
    }
}

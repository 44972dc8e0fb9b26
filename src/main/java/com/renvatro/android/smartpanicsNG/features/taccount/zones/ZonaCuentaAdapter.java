/*
 * Binds account zones to list rows. Each row shows a type label derived from the zone's list code,
 * a number line made of a localized prefix and the zone code, and the description. Row views are
 * inflated once and reused through a holder stored in the view tag.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.zones;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccZona;

import java.util.List;

public class ZonaCuentaAdapter extends ArrayAdapter<AwccZona> {
    Context context;
    List<AwccZona> list;

    /**
     * Keeps its own reference to the list, and getCount and getItem read from it. The fragments
     * attach a new adapter for each new list instead of changing this one.
     */
    public ZonaCuentaAdapter(Context context, List<AwccZona> list) {
        super(context, R.layout.item_zona_cuenta, list);
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public AwccZona getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AwccZonaViewHolder holder = null;

        // The layout is inflated and the holder filled only for a new row; a recycled row returns
        // its holder from the tag.
        if (convertView == null) {

            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.item_zona_cuenta, null);
            holder = new AwccZonaViewHolder();

            holder.labelCode = convertView.findViewById(R.id.labelCode);
            holder.labelTipo = convertView.findViewById(R.id.labelType);
            holder.labelNombre = convertView.findViewById(R.id.labelName);

            convertView.setTag(holder);

        } else {

            holder = (AwccZonaViewHolder) convertView.getTag();
        }

        AwccZona zone = list.get(position);

        String tipo = "";
        String nombreTipo = "";
        // The list code is trimmed before matching, so a padded value such as "001 " still
        // matches.
        String idTipo = zone.getLista().trim();

        // Only code "001" has a label; every other code shows an empty type.
        switch (idTipo) {

            case "001":

                nombreTipo = context.getString(R.string.general);
                break;
        }

        tipo = nombreTipo;

        holder.labelTipo.setText(tipo);
        // Example: with the localized prefix "No" and code 12, the row reads "No: 12".
        holder.labelCode.setText(context.getString(R.string.number_android)+": "+zone.getCodigo());
        holder.labelNombre.setText(zone.getDescripcion());

        return convertView;
    }

    static class  AwccZonaViewHolder {

        TextView labelTipo;
        TextView labelCode;
        TextView labelNombre;
    }
}

/*
 * Displays a list of AwccInfoMedica records as rows of the item_info_medica_cuenta layout, each
 * row showing the record's asociado value and its protegido name. Rows are built in getView with a
 * view holder cached in the row's tag, so recycled rows skip the findViewById lookups. Counts and
 * items come from the list given to the constructor, and callers show new data by installing a new
 * adapter.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.medicalinformation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccInfoMedica;

import java.util.List;

public class InfoMedicaCuentaAdapter extends ArrayAdapter<AwccInfoMedica> {

    Context context;
    List<AwccInfoMedica> list;

    public InfoMedicaCuentaAdapter(Context context, List<AwccInfoMedica> list) {
        super(context, R.layout.item_info_medica_cuenta, list);
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public AwccInfoMedica getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AwccInfoMedicaViewHolder holder = null;
        // Only when no recycled view is offered is a row inflated and its two TextViews cached in
        // a new holder. Otherwise the holder is taken back from the recycled view's tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_info_medica_cuenta, null);
            holder = new AwccInfoMedicaViewHolder();
            holder.labelNumber = (TextView) convertView.findViewById(R.id.labelNumber);
            holder.labelNombre = (TextView) convertView.findViewById(R.id.labelName);
            convertView.setTag(holder);
        }
        else {
            holder = (AwccInfoMedicaViewHolder) convertView.getTag();
        }

        AwccInfoMedica info = list.get(position);
        holder.labelNumber.setText(String.valueOf(info.getAsociado()));
        holder.labelNombre.setText(info.getProtegido());
        return convertView;
    }

    static class AwccInfoMedicaViewHolder {
        TextView labelNumber;
        TextView labelNombre;
    }
}

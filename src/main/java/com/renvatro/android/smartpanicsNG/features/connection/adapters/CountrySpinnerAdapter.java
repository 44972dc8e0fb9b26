/*
 * Shows a list of AplicacionPais entries in a spinner, labelling each row with its country name.
 * The list given to the constructor is kept in a field, and no items are passed to ArrayAdapter,
 * so getCount, getItem and the views all index that field. A position is valid only below
 * list.size(). The closed spinner and its drop-down both go through createItemView.
 */
package com.renvatro.android.smartpanicsNG.features.connection.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.login.AplicacionPais;

import java.util.List;

public class CountrySpinnerAdapter extends ArrayAdapter<String> {
    List<AplicacionPais> list;
    Context context;

    public CountrySpinnerAdapter(Context context, int layoutId, List<AplicacionPais> items) {
        super(context, layoutId);

        this.list = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int position) {
        AplicacionPais aplicacionPais = list.get(position);
        return aplicacionPais.getPais().getNombre();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids follow the list order rather than any country id.
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        return createItemView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return createItemView(position, convertView, parent);
    }

    private View createItemView(int position, View convertView, ViewGroup parent) {

        // A recycled convertView is reused as is, so a call only sets the text. New rows are
        // inflated from R.layout.spinner_item, not from the layoutId passed to the constructor.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.spinner_item, null);

        }

        AplicacionPais entity = list.get(position);

        TextView nombre = (TextView) convertView.findViewById(android.R.id.text1);
        nombre.setText(entity.getPais().getNombre());


        return convertView;
    }
}

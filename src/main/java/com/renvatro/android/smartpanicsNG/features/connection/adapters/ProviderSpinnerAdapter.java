/*
 * Feeds a list of Provider entries to a spinner, and each row shows the provider's own name in
 * both the closed view and the drop-down through createItemView. The list is kept in a field, and
 * getCount and getItem are overridden to read it, since the constructor passes no items to
 * ArrayAdapter. getItem returns the name of the provider's country, not the text shown on the row.
 */
package com.renvatro.android.smartpanicsNG.features.connection.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.provider.Provider;

import java.util.List;

public class ProviderSpinnerAdapter extends ArrayAdapter<String> {
    List<Provider> list;
    Context context;

    public ProviderSpinnerAdapter(Context context, int layoutId, List<Provider> items) {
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
        Provider entity = list.get(position);
        return entity.getPais().getNombre();
    }

    @Override
    public long getItemId(int position) {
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

        // A row is inflated only when no recycled view is given. With a null parent, the spinner's
        // layout parameters are not applied to the inflated root.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.spinner_item, null);
        }

        Provider entity = list.get(position);

        TextView nombre = (TextView) convertView.findViewById(android.R.id.text1);
        nombre.setText(entity.getNombre());


        return convertView;
    }
}

/*
 * Binds a list of SmartPanic objects to item_smartpanic_cuenta rows, showing each one's phone and
 * name. The adapter keeps its own reference to the list, and its count, item lookup and row
 * binding all read that reference. Recycled row views reuse their cached TextViews through a tag
 * holder.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.smartpanics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.SmartPanic;

import java.util.List;

public class SmartPanicCuentaAdapter extends ArrayAdapter<SmartPanic> {

    /**
     * The same list handed to the superclass. getCount, getItem and getView read this field
     * directly.
     */
    List<SmartPanic> list;
    Context context;

    public SmartPanicCuentaAdapter(final Context context, List<SmartPanic> list) {
        super(context, R.layout.item_smartpanic_cuenta, list);
        this.list = list;
        this.context = context;
    }

    public int getCount() {
        return list.size();
    }

    public SmartPanic getItem(final int position) {
        return list.get(position);
    }

    /**
     * Caches the two label lookups per row view so recycled rows skip findViewById.
     */
    static class AwccSmartPanicViewHolder {
        TextView labelPhone;
        TextView labelNombre;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        AwccSmartPanicViewHolder viewHolder;
        // A row is inflated and a holder built only when there is no recycled view to reuse.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            v = layoutInflater.inflate(R.layout.item_smartpanic_cuenta, null);

            viewHolder = new AwccSmartPanicViewHolder();

            viewHolder.labelPhone = v.findViewById(R.id.labelPhone);
            viewHolder.labelNombre = v.findViewById(R.id.labelName);

            // The holder is stored as the view's tag, and the else branch below reads it back.
            v.setTag(viewHolder);
        } else {
            viewHolder = (AwccSmartPanicViewHolder) v.getTag();
        }

        SmartPanic smartPanic = list.get(position);

        viewHolder.labelPhone.setText(smartPanic.getTelefono());
        viewHolder.labelNombre.setText(smartPanic.getNombre());

        return v;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are stable only as long as the list order does
        // not change.
        return position;
    }
}

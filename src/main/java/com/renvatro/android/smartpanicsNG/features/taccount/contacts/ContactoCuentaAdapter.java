/*
 * Shows account contacts in item_contacto_cuenta rows, each with the contact's order, name, phone
 * and a list label. The same list given to the constructor is passed to ArrayAdapter and also read
 * by getCount and getItem. ArrayAdapter keeps that list as its backing store, so items added
 * through add() show up in the count as well.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.RequestServiceContact;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ContactoCuentaAdapter extends ArrayAdapter<RequestServiceContact> {
    List<RequestServiceContact> list;
    Context context;
    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);

    public ContactoCuentaAdapter(Context context, List<RequestServiceContact> users) {
        super(context, R.layout.item_contacto_cuenta, users);
        this.list = users;
        this.context = context;

    }

    public int getCount() {
        return list.size();
    }

    public RequestServiceContact getItem(int position) {
        return  list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ContactoViewHolder holder = null;

        // A row view is inflated only when ListView has none to reuse, and its looked-up labels
        // are cached in the view's tag for later calls.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.item_contacto_cuenta, null);

            holder = new ContactoViewHolder();

            holder.labelOrden = (TextView) convertView.findViewById(R.id.labelOrden);
            holder.labelName = (TextView) convertView.findViewById(R.id.labelName);
            holder.labelTelefono = (TextView) convertView.findViewById(R.id.labelPhone);
            holder.labelLista = (TextView) convertView.findViewById(R.id.labelLista);
            convertView.setTag(holder);
        } else {
            holder = (ContactoViewHolder) convertView.getTag();
        }

        RequestServiceContact item = list.get(position);

        holder.labelName.setText(item.getNombre());
        holder.labelOrden.setText(String.valueOf(item.getOrden()));
        holder.labelTelefono.setText(item.getTelefono());
        // getLista() must not be null. After trimming, only the value "001" shows the general
        // label; any other value leaves the label empty.
        String lista = (item.getLista().trim().equals("001"))? context.getString(R.string.general) : "";
        holder.labelLista.setText(lista);

        return convertView;
    }


    static class ContactoViewHolder {


        TextView labelOrden;
        TextView labelName;
        TextView labelTelefono;
        TextView labelLista;
    }
}

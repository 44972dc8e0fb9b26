/*
 * Binds a list of account users to list-view rows, showing each user's type label and name, with
 * an optional section header above some rows. The constructor sets a header flag once, directly on
 * the passed-in objects: on the first item and on the first item whose id exceeds 699. getView
 * reads that flag to show or hide the header block, so the list order decides where headers
 * appear. Row views are inflated once and reused through a holder kept in the view tag.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.users;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccUsuario;

import java.util.List;

public class UsuarioCuentaAdapter extends ArrayAdapter<AwccUsuario> {
    Context context;
    List<AwccUsuario> list;

    public UsuarioCuentaAdapter(Context context, List<AwccUsuario> list) {
        super(context, R.layout.item_usuarios_cuenta, list);
        this.list = list;
        this.context = context;
        // A null or empty list gets no flags. The first element is a header whatever its id, and
        // the loop stops at the first id of 700 or more. For example, ids 5, 12, 801, 950 get
        // headers at positions 0 and 2.
        if (list != null && list.size() > 0) {
            list.get(0).setHeader(true);
            for (AwccUsuario usuario: list) {
                if (usuario.getId() > 699) {
                    usuario.setHeader(true);
                    break;
                }
            }
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public AwccUsuario getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

       AwccUsuarioViewHolder holder = null;

        // A holder is inflated and filled only when no recycled row is supplied; a recycled row
        // already carries its holder in its tag.
        if (convertView == null) {

            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.item_usuarios_cuenta, null);
            holder = new AwccUsuarioViewHolder();

            holder.labelTipo = convertView.findViewById(R.id.labelType);
            holder.labelNombre = convertView.findViewById(R.id.labelName);
            holder.header = convertView.findViewById(R.id.header_space);
            holder.headerTitle = convertView.findViewById(R.id.itemHeaderTitle);

            convertView.setTag(holder);

        } else {

            holder = (AwccUsuarioViewHolder) convertView.getTag();
        }

        AwccUsuario user = list.get(position);

        String tipo = "";
        String nombreTipo = "";
        int idTipo = user.getTipo();

        // Only type 2 maps to a label; any other type leaves the label empty.
        switch (idTipo) {

            case 2:

                nombreTipo = context.getString(R.string.normal);
                break;
        }

        tipo = nombreTipo;

        holder.labelTipo.setText(tipo);
        holder.labelNombre.setText(user.getName());

        // Non-header rows must hide the block explicitly, because a recycled row may still show a
        // header from an earlier position.
        if (user.isHeader()) {

            holder.header.setVisibility(View.VISIBLE);
            // Ids below 700 get the first title and the rest get the second, which matches the 699
            // threshold used in the constructor.
            holder.headerTitle.setText(user.getId() < 700 ? "Panel" :"SmartPanics");

        } else {
            holder.header.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class  AwccUsuarioViewHolder {

        TextView labelTipo;
        TextView labelNombre;
        RelativeLayout header;
        TextView headerTitle;
    }
}

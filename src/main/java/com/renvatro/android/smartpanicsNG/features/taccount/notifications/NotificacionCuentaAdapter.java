/*
 * Builds one ListView with two sections: an SMS header at position 0, the SMS rows, a second
 * header, then the e-mail rows. setSMSList and setEMailsList feed the two sections and refresh the
 * view. getCount, getItem, getItemViewType and getView all work out positions from the SMS list
 * size through title1Index, so that index must be recomputed whenever the SMS list changes.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccNotificacion;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccNotificationMail;
import com.renvatro.android.smartpanicsNG.domain.awcc.IAWCCNotificacion;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class NotificacionCuentaAdapter extends ArrayAdapter<IAWCCNotificacion> {
    Context context;
    List<AwccNotificacion> list;
    List<AwccNotificationMail> listMails;
    /**
     * Position of the e-mail header, one past the last SMS row: with 3 SMS items it is 4, and with
     * no SMS list it is 1, so the e-mail header comes right after the SMS header.
     */
    int title1Index = 1;
    /**
     * Locale.US keeps the AM/PM marker text fixed whatever the device language is.
     */
    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy h:mm:ss a", Locale.US);

    public NotificacionCuentaAdapter(Context context, List<IAWCCNotificacion> list) {
        super(context, R.layout.item_notificacion_cuenta, list);
        this.context = context;
    }

    /**
     * title1Index is updated before notifyDataSetChanged so the list reads positions with the new
     * section boundary.
     */
    public void setSMSList(List<AwccNotificacion> list) {
        this.list = list;
        if (list != null) {
            title1Index = list.size() + 1;
        } else {
            title1Index = 1;
        }
        notifyDataSetChanged();
    }

    public void setEMailsList(List<AwccNotificationMail> list) {
        this.listMails = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Two header rows plus both sections: with 3 SMS and 2 e-mails the count is 7, at
        // positions 0 to 6.
        int addtional_items = 2;
        if (list != null) {
            addtional_items += list.size();
        }
        if (listMails != null) {
            addtional_items += listMails.size();
        }
        return addtional_items;
    }

    @Override
    public IAWCCNotificacion getItem(int position) {
        // Header rows return null, and the fragment's click handler ignores null; with a null or
        // empty SMS list every position gives null, including e-mail rows.
        if (list == null) return null;
        if (list.size() == 0) return null;
        // Position 0 and title1Index are section headers
        if (position > 0 && position <= list.size()) {
            return list.get(position - 1);
        } else if (listMails != null && position > title1Index) {
            return listMails.get(position - title1Index - 1);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotificacionViewHolder notificacionViewHolder = null;
        NotificacionHeaderViewHolder headerViewHolder = null;
        View view = convertView;
        if (view == null) {
            if (getItemViewType(position) == 0) {
                LayoutInflater inflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.item_evento_header, null);
                headerViewHolder = new NotificacionHeaderViewHolder();
                headerViewHolder.labelTitulo = (TextView) view.findViewById(R.id.labelGroup);
                view.setTag(headerViewHolder);
            } else {
                LayoutInflater inflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.item_notificacion_cuenta, null);
                notificacionViewHolder = new NotificacionViewHolder();
                notificacionViewHolder.labelDescripcion = (TextView) view.findViewById(R.id.labelDescription);
                notificacionViewHolder.labelEstado = (TextView) view.findViewById(R.id.labelEstado);
                notificacionViewHolder.labelFechaHora = (TextView) view.findViewById(R.id.labelDateTime);
                view.setTag(notificacionViewHolder);

            }
        } else {
            if (getItemViewType(position) == 0) {
                headerViewHolder = (NotificacionHeaderViewHolder) view.getTag();
            } else {
                notificacionViewHolder = (NotificacionViewHolder) view.getTag();
            }
        }
        if (getItemViewType(position) == 1) {
            // SMS rows sit at positions 1 to list.size(), so position - 1 is the list index.
            AwccNotificacion notificacion = list.get(position - 1);
            notificacionViewHolder.labelDescripcion.setText(context.getString(R.string.destination) + ": " + notificacion.getDestino());
            String notificacionstatus = "";
            // Only state "0" gets the pending label; any other state clears the text left over
            // from a recycled row.
            if (notificacion.getEstado().equals("0"))
                notificacionstatus = context.getString(R.string.pending);
            else {
                notificacionstatus = "";
            }
            notificacionViewHolder.labelEstado.setText(notificacionstatus);
            if (notificacion.getFecha() != null)
                notificacionViewHolder.labelFechaHora.setText(format.format(notificacion.getFecha()));
            return view;
        } else if (getItemViewType(position) == 2) {
            // Skips both headers and all SMS rows: with 3 SMS items, position 5 gives 5 - 2 - 3 =
            // 0, the same index getItem computes.
            int index = position - 2;
            if (list != null)
                index -= list.size();
            AwccNotificationMail notificacionEmail = listMails.get(index);
            notificacionViewHolder.labelDescripcion.setText(context.getString(R.string.destination) + ": " + notificacionEmail.getDestino());
            String notificacionstatus = "";
            if (notificacionEmail.getEstado().equals("C"))
                notificacionstatus = context.getString(R.string.complete_android);
            else
                notificacionstatus = "";
            notificacionViewHolder.labelEstado.setText(notificacionstatus);

            if (notificacionEmail.getFecha() != null)
                notificacionViewHolder.labelFechaHora.setText(format.format(notificacionEmail.getFecha()));
            return view;
        } else {
            if (headerViewHolder != null) {
                // Position 0 is the SMS header; the only other header position is title1Index, the
                // e-mail section.
                if (position == 0) {
                    headerViewHolder.labelTitulo.setText(context.getString(R.string.awcc_sms_android));
                } else {
                    headerViewHolder.labelTitulo.setText(context.getString(R.string.email_android));
                }
            }
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are checked first so title1Index is never taken for a data row; any position
        // that fits no section, such as a mail position while listMails is null, falls back to the
        // header type.
        if (position == 0 || position == title1Index)
            return 0;
        else if (list != null && position < list.size() + 1)
            return 1;
        else if (listMails != null && position > title1Index)
            return 2;
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // 0 = header, 1 = SMS row, 2 = e-mail row; SMS and e-mail rows share
        // NotificacionViewHolder.
        return 3;
    }

    static class NotificacionViewHolder {
        TextView labelDescripcion;
        TextView labelEstado;
        TextView labelFechaHora;

    }

    static class NotificacionHeaderViewHolder {
        TextView labelTitulo;
    }
}

/*
 * Turns each account into a row of the item_cuenta layout, reusing rows that the ListView hands
 * back. The list is held by reference, not copied, and item ids are simply positions. Each row
 * shows the name, street, last alarm date and event in the account's text colour. The left
 * background comes from the account, and the status bar and lock icon are chosen from its
 * condition and state.
 */
package com.renvatro.android.smartpanicsNG.features.home.fragments.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.InfoCuenta;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class AccountsFragmentAdapter extends BaseAdapter {
    Context context;
    List<InfoCuenta> list;
    public AccountsFragmentAdapter(Context context, List<InfoCuenta> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the ListView has no recycled row to reuse. A reused row still carries
        // the previous account's values, which is why the fields below are overwritten for this
        // account.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_cuenta, null);
        }
        InfoCuenta cuenta = list.get(position);
        TextView txtLabelAccount = convertView.findViewById(R.id.labelAdress);
        int letra = cuenta.getColorLetra();

        TextView txtLabelName = convertView.findViewById(R.id.labelName);
        txtLabelName.setText(cuenta.getNombre());
        txtLabelName.setTextColor(letra);

        TextView txtLabelDate = convertView.findViewById(R.id.labelDate);
        TextView txtLabelEvent = convertView.findViewById(R.id.labelEvent);

        ImageView ivLocking = convertView.findViewById(R.id.ivLocking);

        // The date, event and address colors are only set when an alarm date exists. Without an
        // alarm the date and event text are cleared.
        if (cuenta.getFechaAlarma() != null && !cuenta.getFechaAlarma().isEmpty()) {
            // Formats the parsed alarm date as day-month-year with 24-hour time. Locale.US keeps
            // the digits and separators the same whatever the device language.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
            String date = simpleDateFormat.format(cuenta.getFechaAlarmaDate());
            txtLabelDate.setText(date);
            txtLabelDate.setTextColor(letra);
            txtLabelEvent.setText(context.getString(R.string.last_event_android) + " " + cuenta.getAlarma());
            txtLabelEvent.setTextColor(letra);
            txtLabelAccount.setTextColor(letra);
        } else {
            txtLabelDate.setText("");
            txtLabelEvent.setText("");
        }

        RelativeLayout colorLayout = convertView.findViewById(R.id.colorLayout);

        // Conditions 1, 2 and 3 take precedence over the open or closed state. In that case the
        // lock icon is cleared.
        if (cuenta.getCondicion().equals("1") || cuenta.getCondicion().equals("2") || cuenta.getCondicion().equals("3")) {
            colorLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.black));
            ivLocking.setImageDrawable(null);
        } else if(cuenta.getEstado().equals("1")) {
            colorLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.greenAccounts));
            ivLocking.setImageResource(R.drawable.ic_unlocked);
        } else if(cuenta.getEstado().equals("0")) {
            colorLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.redAccounts));
            ivLocking.setImageResource(R.drawable.ic_locked);
        }

        RelativeLayout layoutLeft = convertView.findViewById(R.id.layoutLeft);
        layoutLeft.setBackgroundColor(cuenta.getBackgroundColor());
        // These calls run for every row, so all text colours end as getColorLetra even when the
        // alarm branch above set none. The street text is set here rather than in that branch.
        txtLabelName.setTextColor(cuenta.getColorLetra());
        txtLabelDate.setTextColor(cuenta.getColorLetra());
        txtLabelEvent.setTextColor(cuenta.getColorLetra());
        txtLabelAccount.setText(cuenta.getCalle());
        txtLabelAccount.setTextColor(cuenta.getColorLetra());
        return convertView;
    }
}

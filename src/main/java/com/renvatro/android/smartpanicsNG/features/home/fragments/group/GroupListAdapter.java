/*
 * Feeds the group ListView from CuentaModel items, each either a device account (type 2) or, for
 * any other type, a pet. A device row shows its name and phone, with grey text when the account's
 * IMEI is empty and white text otherwise. It loads a circular photo through Picasso with caching
 * turned off and shows an admin badge when groupEnabled is 1. A pet row shows the pet name with a
 * paw icon and no phone. setList swaps the list reference, and the caller must then call
 * notifyDataSetChanged.
 */
package com.renvatro.android.smartpanicsNG.features.home.fragments.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.CuentaModel;
import com.renvatro.android.smartpanicsNG.domain.SmartPanic;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

public class GroupListAdapter extends BaseAdapter {

    Context context;
    /**
     * The list is held by reference and not copied; the fragment builds a new list on each load
     * and passes it in through setList.
     */
    List<CuentaModel> list;

    public GroupListAdapter(Context context, List<CuentaModel> list ){
        this.list = list;
        this.context = context;
    }

    public int getCount() {
        return this.list.size();
    }

    public void setList(List<CuentaModel> list) { this.list = list; }

    public Object getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public boolean isEnabled(int position) {
        // Only type 2 rows can be disabled: when the IMEI is empty this returns false, so ListView
        // ignores clicks on that row. Every pet row stays enabled.
        if (list.get(position).getType() == 2) {
            if (!list.get(position).getCuenta().getImei().equals(""))
                return true;
            else
                return false;
        }
        else
            return true;
    }

    /**
     * The position is used as the ID, so an ID names a row slot, not a fixed item.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when ListView offers no recycled one; otherwise the old row's
        // views are reused and overwritten below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_dispositivo, null);
        }

        TextView labelName = convertView.findViewById (R.id.labelName);
        TextView labelPhone = convertView.findViewById (R.id.labelPhone);
        ImageView imageGroup = convertView.findViewById(R.id.image_group);
        ImageView ivAdmin = convertView.findViewById(R.id.ivAdmin);

        int error_resource;
        int type = list.get(position).getType();

        // phone stays empty for pets, so labelPhone is blanked on a reused row.
        String phone = "";
        String name = "";
        String url;

        if (type == 2) {
            SmartPanic cuenta = list.get(position).getCuenta();
            phone = cuenta.getTelefono();
            name = cuenta.getNombre();

            if (cuenta.getImei().equals("")) {
                labelName.setTextColor(ContextCompat.getColor(context, R.color.light_gray));
                labelPhone.setTextColor(ContextCompat.getColor(context, R.color.light_gray));
            } else {
                labelName.setTextColor(ContextCompat.getColor(context, R.color.white));
                labelPhone.setTextColor(ContextCompat.getColor(context, R.color.white));
            }

            url = GroupMapFragment.getImageUrl(list.get(position));

            // error_resource is the fallback image shown if the URL fails to load: the admin icon
            // when groupEnabled is 1, and the enabled icon otherwise.
            if (cuenta.getGroupEnabled() == 1)
                error_resource = R.drawable.icon_group_admin;
            else
                error_resource = R.drawable.icon_group_enabled;

            // With both memory and network caching off, each bind fetches the photo again, so a
            // changed picture shows the next time the row is drawn.
            Picasso.with(context)
                    .load(url)
                    .transform(new CropCircleTransformation())
                    .error(error_resource)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(imageGroup);

            ivAdmin.setVisibility(cuenta.getGroupEnabled() == 1 ? View.VISIBLE : View.GONE);
        }
        else {
            name = list.get(position).getPet().getNombre();
            imageGroup.setImageResource(R.drawable.ic_paw_print);
            imageGroup.setVisibility(View.VISIBLE);

            ivAdmin.setVisibility(View.GONE);
        }

        labelName.setText(name);
        labelPhone.setText(phone);

        return convertView;
    }
}

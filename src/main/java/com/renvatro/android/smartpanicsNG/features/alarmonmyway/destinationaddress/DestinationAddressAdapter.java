package com.renvatro.android.smartpanicsNG.features.alarmonmyway.destinationaddress;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.domain.DestinationAddress;

import java.util.List;

/**
 * One row per favourite destination: the name the user gave it over its address. Positions are
 * the list's own, so they match the caller's list.
 */
public class DestinationAddressAdapter extends BaseAdapter {

    List<DestinationAddress> list;
    Context context;

    public DestinationAddressAdapter(Context context, List<DestinationAddress> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        TextView labelDescription;
        TextView labelAddress;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
            holder = new ViewHolder();
            holder.labelDescription = convertView.findViewById(android.R.id.text1);
            holder.labelAddress = convertView.findViewById(android.R.id.text2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DestinationAddress item = list.get(position);
        holder.labelDescription.setText(item.getDescription());
        holder.labelAddress.setText(item.getAddress());
        return convertView;
    }
}

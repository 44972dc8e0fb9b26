package com.renvatro.android.smartpanicsNG.features.common.searchaddress;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.features.common.searchaddress.address.Predictions;

import java.util.List;

/**
 * Lists the address suggestions of the place autocomplete; positions match the answer's list.
 */
public class PredictionsAdapter extends BaseAdapter {

    List<Predictions> list;
    Context context;

    public PredictionsAdapter(Context context, List<Predictions> list) {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(list.get(position).getDescription());
        return convertView;
    }
}

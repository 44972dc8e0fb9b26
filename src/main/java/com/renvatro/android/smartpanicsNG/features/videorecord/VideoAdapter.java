/*
 * Feeds a list widget from a list of Video items, drawing header items as group labels and the
 * others as name and description rows. getItemViewType splits items into two view types so a
 * recycled view is only reused for the same kind of row. Headers are reported as disabled.
 */
package com.renvatro.android.smartpanicsNG.features.videorecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.video.Video;

import java.util.List;

public class VideoAdapter extends BaseAdapter {

    /**
     * View type values must lie from 0 to ITEM_VIEW_TYPE_COUNT - 1, the count that
     * getViewTypeCount reports.
     */
    private static final int ITEM_VIEW_TYPE_SEPARATOR = 0;
    private static final int ITEM_VIEW_TYPE_REGULAR = 1;
    private static final int ITEM_VIEW_TYPE_COUNT = 2;

    Context context;
    List<Video> list;

    public VideoAdapter(Context context, List<Video> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).isHeader() ? ITEM_VIEW_TYPE_SEPARATOR : ITEM_VIEW_TYPE_REGULAR;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers report disabled, so they cannot be selected or clicked as items.
        return getItemViewType(position) != ITEM_VIEW_TYPE_SEPARATOR;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem always returns null and getItemId always 0, so row data has to be read from the
        // list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Video currentItem = list.get(position);

        int type = getItemViewType(position);

        // A recycled view already matches this position's type, because the widget groups recycled
        // views by getItemViewType, so only a missing view is inflated.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (type == ITEM_VIEW_TYPE_SEPARATOR) {
                convertView = inflater.inflate(R.layout.item_video_header, null);
            } else {
                convertView = inflater.inflate(R.layout.item_video, null);
            }
        }

        if (type == ITEM_VIEW_TYPE_SEPARATOR) {
            TextView labelGroup = (TextView) convertView.findViewById(R.id.labelGroup);
            // A null name shows as an empty label; the description below is set without such a
            // check.
            labelGroup.setText(currentItem.getName() != null ? currentItem.getName() : "");
        } else {
            TextView labelName = (TextView) convertView.findViewById(R.id.labelName);
            labelName.setText(currentItem.getName() != null ? currentItem.getName() : "");

            TextView labelDescription = (TextView) convertView.findViewById(R.id.labelDescription);
            labelDescription.setText(currentItem.getDescription());
        }
        
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_VIEW_TYPE_COUNT;
    }
}

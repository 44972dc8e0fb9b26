/*
 * Backs a list of saved video groups, one row per group showing its name with delete, view and
 * edit buttons. getView inflates a row once, caches its widgets in a ViewHolder stored as the
 * row's tag, and on every bind sets the name and rebinds all click handlers. Each tap is forwarded
 * to the single VideoGroupInterface listener with the row's position. Tapping the whole row and
 * tapping the view button both call onVideoGroup. Taps made before a listener is set are ignored.
 */
package com.renvatro.android.smartpanicsNG.features.videorecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.video.VideoGroup;

import java.util.List;

public class VideoGroupAdapter extends BaseAdapter {

    private static final int ITEM_VIEW_TYPE_SEPARATOR = 0;
    private static final int ITEM_VIEW_TYPE_REGULAR = 1;
    private static final int ITEM_VIEW_TYPE_COUNT = 2;

    private Context context;
    private List<VideoGroup> list;
    private VideoGroupInterface mListener;

    public VideoGroupAdapter(Context context, List<VideoGroup> list){
        this.context = context;
        this.list = list;
    }

    /**
     * Only swaps the reference, so the caller must call notifyDataSetChanged for the rows to
     * redraw.
     */
    public void setList(List<VideoGroup> list){this.list = list;}

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != ITEM_VIEW_TYPE_SEPARATOR;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_VIEW_TYPE_COUNT;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        if (list != null && position >=0 && position < list.size()) {
            return list.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }


    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        ViewHolder holder;
        VideoGroup item = list.get(position);
        // A null view means no recycled row is available, so a new one is inflated and its widgets
        // are looked up only this once.
        if (v == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.item_videogroup, null);
            holder.ivDelete = (ImageButton) v.findViewById(R.id.ibDelete);
            holder.labelName = (TextView) v.findViewById(R.id.labelName);
            holder.ivViewGroup = (ImageButton)v.findViewById(R.id.ibViewGroup);
            holder.ivEditGroup = (ImageButton)v.findViewById(R.id.ivEditGroup);
            v.setTag(holder);

        } else {
            holder = (ViewHolder) v.getTag();
        }

        holder.labelName.setText(item.getGroupName());

        // Handlers are set on every bind, not only at inflation, because a recycled row may now
        // show a different position and the captured position must match it.
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDeleteGroup(position);
                }
            }
        });

        holder.ivViewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onVideoGroup(position);
                }
            }
        });

        holder.ivEditGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onEditGroup(position);
                }
            }
        });

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onVideoGroup(position);
                }
            }
        });

        return v;
    }

    public void setVideoGroupListener(VideoGroupInterface listener){this.mListener = listener;}

    /**
     * Holds the widgets of one row so that recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        ImageButton ivDelete;
        TextView labelName;
        ImageButton ivViewGroup;
        ImageButton ivEditGroup;
    }

}

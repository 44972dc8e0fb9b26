/*
 * Shows each video with an on/off switch and keeps a parallel list of 0/1 flags, one per video in
 * the same order, shared with the caller that passed it in. Each switch tap writes the new flag,
 * then either reports the change through VideoManagerInterface or, when nine are already on and
 * another is turned on, reports ERROR_MAX_SELECTED instead. Binding sets each switch from its
 * flag, so the caller can reset flags and call notifyDataSetChanged to redraw.
 */
package com.renvatro.android.smartpanicsNG.features.videorecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.video.Video;

import java.util.List;

public class VideoGroupManagerAdapter extends RecyclerView.Adapter<VideoGroupManagerAdapter.ViewHolder> {
    private Context context;
    private List<Video> list;
    private VideoManagerInterface mInterface;
    private List<Integer> checks;
    private int checkedItems = 0;

    public VideoGroupManagerAdapter(Context c, List<Video> list, List<Integer> chk){
        this.checks = chk;
        this.context = c;
        this.list = list;
        updateCheckedItems();
    }

    /**
     * Recounts the flags set to 1; for flags 1, 0, 1 the count is 2.
     */
    private void updateCheckedItems(){
        checkedItems = 0;
        for (Integer i: checks){
            if(i == 1) checkedItems++;
        }
    }

    @Override
    public VideoGroupManagerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_manager, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(VideoGroupManagerAdapter.ViewHolder holder, final int position) {
        Video item = list.get(position);
        holder.labelName.setText(item.getName() == null ? "": item.getName().trim());
        holder.labelAlarm.setText(item.getDescription().trim());

        // The switch is only touched when its state differs from the stored flag.
        int ch = holder.sw.isChecked() ? 1 :  0;
        if (checks.get(position) != ch){
            if (checks.get(position) == 1){
                holder.sw.setChecked(true);
            }else{
                holder.sw.setChecked(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public void setVideoManagerListener(VideoManagerInterface listener){this.mInterface = listener;}

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so a holder is only reused for
        // the same position.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView labelName;
        TextView labelAlarm;
        SwitchCompat sw;
        public ViewHolder(View itemView) {
            super(itemView);
            labelAlarm = (TextView) itemView.findViewById(R.id.labelDescription);
            labelName = (TextView) itemView.findViewById(R.id.labelName);
            sw = (SwitchCompat)itemView.findViewById(R.id.swVideoAdd);
            sw.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int ch = sw.isChecked() ? 1 :  0;
            // By the time onClick runs, the switch has already toggled, so ch is the new state and
            // differs from the stored flag on a real tap.
            if (checks.get(getAdapterPosition()) != ch){
                checks.set(getAdapterPosition(), ch);
                if (mInterface != null) {
                    // The count dates from before this tap. With nine on and a tenth turned on,
                    // the flag stays 1 here and the count is not refreshed; the fragment's onError
                    // then sets the flag back to 0 and redraws.
                    if (checkedItems >= 9 && sw.isChecked()){
                        mInterface.onError(getAdapterPosition(), VideoManagerInterface.ERROR_MAX_SELECTED);
                    }else {
                        updateCheckedItems();
                        mInterface.onCheckedChange(getAdapterPosition(), sw.isChecked());
                    }
                }
            }

        }
    }
}

/*
 * Binds a list of polls to rows that show name, description and creation date, shortening long
 * text, and reports row taps through an OnPollsSelected listener.
 */
package com.renvatro.android.smartpanicsNG.features.polls;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.polls.entity.PollEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class PollsAdapter extends RecyclerView.Adapter<PollsAdapter.MyViewHolder> {

    /**
     * Each holder is its own click listener. It passes getAdapterPosition, which is
     * RecyclerView.NO_POSITION during a layout change, so the listener receives that value in that
     * case.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView name;
        public TextView description;
        public TextView date;

        public MyViewHolder(View view) {
            super(view);

            name = view.findViewById(R.id.text1);
            description = view.findViewById(R.id.text2);
            date = view.findViewById(R.id.text3);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, taps do nothing.
            if (mInterface != null) {
                mInterface.onSelect(getAdapterPosition(), v);
            }
        }
    }

    private ArrayList<PollEntity> polls;
    private OnPollsSelected mInterface;

    public PollsAdapter(ArrayList<PollEntity> polls) {
        this.polls = polls;
    }

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.polls_main_item, parent, false);
        return new MyViewHolder(itemView);
    }

    public void onBindViewHolder(MyViewHolder holder, int position) {

        // A null list or an out-of-range position binds nothing.
        if (polls != null && position < polls.size()) {
            PollEntity poll = polls.get(position);

            String name = poll.getEnrEncName();
            // Text longer than 50 characters is cut to 46 plus "...": a 60-character name becomes
            // 49 characters, while a 50-character name is shown whole.
            if (name.length() > 50) {
                name = name.substring(0, 46) + "...";
            }
            holder.name.setText(name);

            String desc = poll.getEnrDescripcion();
            if (desc.length() > 50) {
                desc = desc.substring(0, 46) + "...";
            }
            holder.description.setText(desc);

            // A new formatter is made on each bind, using the default locale; the pattern gives
            // day/month/year and 24-hour time.
            String date = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(poll.getEnrFechaAlta());
            holder.date.setText(date);
        }
    }

    public int getItemCount() {

        // A null list shows as empty.
        return polls != null ? polls.size() : 0;
    }

    public ArrayList<PollEntity> getPolls() {
        return polls;
    }

    public void setOnPollsSelected(OnPollsSelected mInterface) {
        this.mInterface = mInterface;
    }
}

/*
 * Shows a list of AwccModule entries as rows built from the item_awcc_module layout, with each
 * row's text taken from the module's getText using the adapter's context. Tapping a row passes
 * that row's module to the OnModuleSelectedListener given at construction, and the caller decides
 * what to open from it.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccModule;

import java.util.List;

public class AwccModuleAdapter extends RecyclerView.Adapter<AwccModuleAdapter.ViewHolder> {

    public interface OnModuleSelectedListener {
        public void onModuleSelected(AwccModule module);
    }

    /**
     * Holds the row's text view and the layout_module view, which receives the tap handler.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView text;
        public View root;
        public ViewHolder(View itemView) {
            super(itemView);
            text = (TextView)itemView.findViewById(R.id.text);
            root = itemView.findViewById(R.id.layout_module);
        }

        /**
         * A new click listener is set on every bind, so a recycled holder always reports the
         * module it currently shows. If the listener is null, taps do nothing.
         */
        public void bind(final AwccModule module, final OnModuleSelectedListener listener) {
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null) {
                        listener.onModuleSelected(module);
                    }
                }
            });
        }
    }

    List<AwccModule> list;
    Context context;
    OnModuleSelectedListener listener;

    public AwccModuleAdapter(Context context, List<AwccModule> list, OnModuleSelectedListener listener) {
        this.list = list;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_awcc_module, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position indexes straight into the list passed to the constructor, so that list must
        // not change without the adapter being told.
        AwccModule m = list.get(position);
        holder.text.setText(m.getText(context));
        holder.bind(m, listener);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}

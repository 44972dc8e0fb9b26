/*
 * Shows a list of filter entries with a checkmark on each selected row and keeps the selected row
 * positions in a set. A tap on a row toggles its position through setSelectedIndex, which rebinds
 * every row so each checkmark is redrawn from the set. getSelectedIndexes reports the selection in
 * ascending order. Selection is stored by position, not by item, so it only means something
 * relative to the current list order.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.technicalservice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.ServicioTecnicoFiltro;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FiltroServicioTecnicoCuentaAdapter extends RecyclerView.Adapter<FiltroServicioTecnicoCuentaAdapter.FiltroServicioTecnicoViewHolder> {

    List<ServicioTecnicoFiltro> list;
    Context context;
    /**
     * Positions of checked rows; the set keeps each index once, so selecting an already selected
     * index changes nothing.
     */
    Set<Integer> selectedIndexes = new HashSet<>();

    public FiltroServicioTecnicoCuentaAdapter(Context context, List<ServicioTecnicoFiltro> list) {
        this.list = list;
        this.context = context;

    }

    /**
     * The int is boxed because Set only has remove(Object), so this removes the value index rather
     * than an element at a position; removing an absent index is a no-op.
     */
    public void setSelectedIndex(int index, boolean select){
        if(select){
            selectedIndexes.add(index);
        }else{
            selectedIndexes.remove(index);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Copies the set into a fixed-size list, so callers cannot add or remove entries; e.g. a set
     * {4, 0, 2} comes back as [0, 2, 4], and an empty set gives an empty list.
     */
    public List<Integer> getSelectedIndexes(){
        List<Integer> selectedSorted = Arrays.asList(selectedIndexes.toArray(
                new Integer[selectedIndexes.size()]
        ));
        Collections.sort(selectedSorted);
        return selectedSorted;
    }

    @NonNull
    @Override
    public FiltroServicioTecnicoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movil_estado, parent, false);
        FiltroServicioTecnicoViewHolder vh = new FiltroServicioTecnicoViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull FiltroServicioTecnicoViewHolder holder, int position) {
        // Captured in a final local so the click listener below toggles the row this holder was
        // bound to.
        final int pos = holder.getAdapterPosition();

        ServicioTecnicoFiltro filtro = list.get(pos);

        holder.labelNombre.setText(filtro.getName());

        // INVISIBLE rather than GONE keeps the checkmark's space, so row text does not shift when
        // selection changes.
        holder.checkSelected.setVisibility(!selectedIndexes.contains(position) ? View.INVISIBLE : View.VISIBLE);

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              setSelectedIndex(pos, !selectedIndexes.contains(pos) );
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class FiltroServicioTecnicoViewHolder extends RecyclerView.ViewHolder {
        TextView labelNombre;
        ImageView checkSelected;
        View root;

        public FiltroServicioTecnicoViewHolder(View itemView) {
            super(itemView);
            this.labelNombre = itemView.findViewById(R.id.labelName);
            this.checkSelected = itemView.findViewById(R.id.imageSelected);
            this.root = itemView.findViewById(R.id.root);
        }
    }
 }

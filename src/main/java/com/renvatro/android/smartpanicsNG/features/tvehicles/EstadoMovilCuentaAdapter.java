/*
 * Shows a list of state filter entries as rows, each with its name and a check mark. Which rows
 * are chosen is kept as a set of row positions, not inside the items. Tapping a row toggles its
 * position in that set and redraws the list. The owning screen seeds the set through
 * setSelectedIndex and reads it back, sorted, through getSelectedIndexes.
 */
package com.renvatro.android.smartpanicsNG.features.tvehicles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.MovilFiltroEstado;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EstadoMovilCuentaAdapter extends RecyclerView.Adapter<EstadoMovilCuentaAdapter.EstadoMovilViewHolder> {


    List<MovilFiltroEstado> list;
    Context context;

    /**
     * Positions into list. Because this is a set, marking the same position twice keeps a single
     * entry, and removing an absent position does nothing.
     */
    Set<Integer> selectedIndexes = new HashSet<>();


    public EstadoMovilCuentaAdapter(Context context, List<MovilFiltroEstado> list) {
        this.list = list;
        this.context = context;
    }

    public void setSelectedIndex(int index, boolean checked) {
        if (checked) selectedIndexes.add(index);
        else selectedIndexes.remove(index);
        // Redraws every row so the check mark of the changed row follows the new state.
        notifyDataSetChanged();
    }

    public List<Integer> getSelectedIndexes() {
        var array = selectedIndexes.toArray(new Integer[selectedIndexes.size()]);
        var list = Arrays.asList(array);
        // Set order is not defined, so the copied positions are sorted; for example the set {3, 0,
        // 2} comes back as [0, 2, 3].
        Collections.sort(list);
        return list;
    }

    @NonNull
    @Override
    public EstadoMovilViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View vista = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movil_estado, parent, false);
        return new EstadoMovilViewHolder(vista);
    }

    @Override
    public void onBindViewHolder(@NonNull EstadoMovilViewHolder holder, int position) {
        int pos = holder.getAdapterPosition();
        MovilFiltroEstado movilCuenta = list.get(pos);

        holder.labelNombre.setText(movilCuenta.getName());
        // INVISIBLE rather than GONE keeps the check mark's space, so the row layout does not
        // shift when it is toggled.
        holder.checkSelected.setVisibility(selectedIndexes.contains(position) ? View.VISIBLE : View.INVISIBLE);
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the row: a position already in the set is removed, otherwise it is added.
                setSelectedIndex(pos, !selectedIndexes.contains(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class EstadoMovilViewHolder extends RecyclerView.ViewHolder {

        View root;
        TextView labelNombre;
        ImageView checkSelected;

        public EstadoMovilViewHolder(@NonNull View itemView) {
            super(itemView);

            labelNombre = itemView.findViewById(R.id.labelName);
            checkSelected = itemView.findViewById(R.id.imageSelected);
            root = itemView.findViewById(R.id.root);
        }

    }
}

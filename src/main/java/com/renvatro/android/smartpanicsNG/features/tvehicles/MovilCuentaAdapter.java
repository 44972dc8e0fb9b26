/*
 * Shows vehicles as rows with plate, name, account and speed, plus a check mark. The chosen state
 * lives in each MovilSeleccionado's visibility value and is applied to the check mark as is.
 * Tapping a row flips that value through setSelectedIndex and redraws the list. The list is stored
 * without copying, so changes made here are seen by whoever passed it in, and outside changes show
 * after a redraw.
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
import com.renvatro.android.smartpanicsNG.features.tvehicles.model.MovilSeleccionado;

import java.util.List;

public class MovilCuentaAdapter extends RecyclerView.Adapter<MovilCuentaAdapter.MovilViewHolder> {


    List<MovilSeleccionado> list;
    Context context;

    public MovilCuentaAdapter(Context context, List<MovilSeleccionado> list) {
        this.list = list;
        this.context = context;
    }

    /**
     * Flips between VISIBLE and INVISIBLE; any other stored value, such as GONE, becomes VISIBLE.
     * Every row is then redrawn.
     */
    public void setSelectedIndex(int index) {
        list.get(index).setVisibility(
                list.get(index).getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE
        );
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MovilViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View vista = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movil, parent, false);
        return new MovilViewHolder(vista);
    }

    @Override
    public void onBindViewHolder(@NonNull MovilViewHolder holder, int position) {
        int pos = holder.getAdapterPosition();
        var movilCuenta = list.get(pos);

        // Matrícula
        holder.labelMatricula.setText(movilCuenta.getMovil().getPatente());

        // Alias
        holder.labelNombre.setText(movilCuenta.getMovil().getNombre());

        // Cuenta
        holder.labelCuenta.setText(String.format("%s-%s", movilCuenta.getMovil().getLinea(), movilCuenta.getMovil().getNumeroCuenta()));

        // Velocidad
        holder.labelVelocidad.setText(String.format("%s km/h", movilCuenta.getMovil().getVelocidad()));

        // Selected

        holder.checkSelected.setVisibility(movilCuenta.getVisibility());
        // pos is captured at bind time, so a tap toggles the entry that was at that position when
        // the row was last bound.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedIndex(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class MovilViewHolder extends RecyclerView.ViewHolder {

        View root;
        TextView labelMatricula;
        TextView labelCuenta;
        TextView labelNombre;
        TextView labelVelocidad;
        ImageView checkSelected;

        public MovilViewHolder(@NonNull View itemView) {
            super(itemView);

            labelMatricula = itemView.findViewById(R.id.labelMatricula);
            labelCuenta = itemView.findViewById(R.id.labelCuenta);
            labelNombre = itemView.findViewById(R.id.labelNombre);
            labelVelocidad = itemView.findViewById(R.id.labelVelocidad);
            checkSelected = itemView.findViewById(R.id.imageSelected);
            root = itemView.findViewById(R.id.root);
        }

    }
}

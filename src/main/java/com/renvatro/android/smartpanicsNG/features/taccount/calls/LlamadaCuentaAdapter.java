/*
 * RecyclerView adapter that lists AwccLlamada calls. Each row shows the destination, the formatted
 * call date, and the phone number followed by the operator. The adapter keeps the list it is given
 * as its data, and getCount and getItem read the same list that getItemCount uses.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.calls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccLlamada;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class LlamadaCuentaAdapter  extends RecyclerView.Adapter<LlamadaCuentaAdapter.LlamadaRealizadaViewHolder> {

    /**
     * H gives the 24-hour value while a still appends AM or PM, so an hour of 14 shows as 14
     * followed by PM; Locale.US fixes the marker text.
     */
    SimpleDateFormat format = new SimpleDateFormat("d/M/yyyy H:mm:ss a", Locale.US);
    Context context;
    List<AwccLlamada> list;


    public LlamadaCuentaAdapter(Context c, List<AwccLlamada> lista){
        list=lista;
        context=c;

    }

    public int getCount(){
        return list.size();
    }

    public AwccLlamada getItem(int i){
        return list.get(i);
    }

    @Override
    public LlamadaRealizadaViewHolder onCreateViewHolder(ViewGroup viewGroup, int i){
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_llamada_cuenta,viewGroup,false);
        return new LlamadaRealizadaViewHolder(v);
    }

    @Override
    public void onBindViewHolder(LlamadaRealizadaViewHolder ViewHolder, final  int i){

        AwccLlamada llamada=list.get(i);
        ViewHolder.labelName.setText(llamada.getDestino());
        // With a null date the label is not set, so a recycled row can keep the date of the item
        // it showed before.
        if(llamada.getFecha()!=null)
            ViewHolder.labelDateTime.setText(format.format(llamada.getFecha()));
        // A null phone or operator is printed as the text null by %s.
        ViewHolder.labelInfo.setText(String.format("%s %s", llamada.getTelefono(), llamada.getOperador()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class LlamadaRealizadaViewHolder extends  RecyclerView.ViewHolder{

        TextView labelDateTime;
        TextView labelName;
        TextView labelInfo;

        public LlamadaRealizadaViewHolder(View item){
            super(item);
            labelDateTime=(TextView)item.findViewById(R.id.labelDateTime);
            labelName=(TextView)item.findViewById(R.id.labelName);
            labelInfo=(TextView)item.findViewById(R.id.labelInfo);

        }

    }
}

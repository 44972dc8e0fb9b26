/*
 * RecyclerView adapter for recorded calls. Each row shows the duration, the date, the alarm with
 * its description, and a title background colour taken from the record. Clicks go from the view
 * holder's onClick, through a per-holder LlamadaGrabadaInterface built in onCreateViewHolder, to
 * the host interface given to the constructor, carrying the adapter position. playRecord streams a
 * path with MediaPlayer on a background thread and shares the player field with that player's
 * completion callback.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.calls;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccLlamadaGrabada;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class LlamadaGrabadaCuentaAdapter extends RecyclerView.Adapter<LlamadaGrabadaCuentaAdapter.LlamadaGrabadaViewHolder> {

    SimpleDateFormat format = new SimpleDateFormat("d/M/yyyy H:mm:ss a", Locale.US);
    Context context;
    private int currentPlaying=-1;
    List<AwccLlamadaGrabada> list;
    private MediaPlayer player;
    protected LlamadaGrabadaInterface mInterface; //INTERFAZ PADRE

    public LlamadaGrabadaCuentaAdapter(Context c, List<AwccLlamadaGrabada> lista, LlamadaGrabadaInterface hostInterface){
        list=lista;
        context=c;
        mInterface=hostInterface;
    }

    public int getCount(){
        return list.size();
    }

    public AwccLlamadaGrabada getItem(int i){
        return list.get(i);
    }

    @Override
    public LlamadaGrabadaViewHolder onCreateViewHolder(ViewGroup viewGroup, int i){
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_llamada_grabada_cuenta,viewGroup,false);
        // Each holder gets its own relay, so the host set in the constructor receives every click;
        // a null host simply drops them.
        LlamadaGrabadaViewHolder holder = new LlamadaGrabadaViewHolder(v, new LlamadaGrabadaInterface() {//PASO UNA INTERFAZ PARA RECIBIR AL PULSAR EN ALGUN ITEM
            @Override
            public void requestAudioPlay(int position) {
                if(mInterface!=null)
                    mInterface.requestAudioPlay(position);//HAGO UN BUBBLE DEL EVENTO HACIA EL PADRE
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(LlamadaGrabadaViewHolder ViewHolder, final  int i){

        AwccLlamadaGrabada llamada=list.get(i);
        // The duration value is inserted into the R.string.duration format.
        ViewHolder.labelDuration.setText(context.getString(R.string.duration,llamada.getDuracion()));
        if(llamada.getFecha()!=null)
            ViewHolder.labelDateTime.setText(format.format(llamada.getFecha()));
        ViewHolder.labelName.setText(String.format("%s %s", llamada.getAlarma(), llamada.getDescripcion()));
        // Turns a 24-bit RGB value into an opaque colour. Example: 0xFF0000 gives hex "ff0000",
        // parsed back to 16711680; minus 16777216 gives -65536, which is 0xFFFF0000 with alpha FF.
        // A value with the top bit set gives eight hex digits that parseInt rejects, throwing
        // NumberFormatException.
        ViewHolder.layoutTitle.setBackgroundColor(Integer.parseInt(Integer.toHexString(llamada.getBackgroundColor()),16)-0x1000000);

        llamada.getArchivoURL();

    }


    /**
     * Stops any player still held, then builds and starts a new one off the UI thread.
     * MediaPlayer.create returns null when the source cannot be prepared, and the resulting
     * exception lands in the final catch.
     */
    private void playRecord(final String path){
        if(player!=null)
            player.stop();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    player=MediaPlayer.create(context, Uri.parse(path));
                    player.setOnErrorListener(new MediaPlayer.OnErrorListener(){

                        @Override
                        public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
                            Log.d("AUDIO","ON ERROR");
                            return false;
                        }

                    });

                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer arg0) {
                            // Clearing the shared field after playback ends means the next
                            // playRecord call has no player to stop.
                            player=null;
                            System.gc();

                        }
                    });

                    player.setLooping(false);
                    player.setVolume(10, 10);
                    player.start();
                }
                catch (IllegalArgumentException e) {

                }
                catch (SecurityException e) {

                }
                catch (IllegalStateException e) {

                }
                catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }).start();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the row views and forwards clicks on the whole item view to the relay interface passed
     * in by the adapter.
     */
    public static class LlamadaGrabadaViewHolder extends  RecyclerView.ViewHolder implements View.OnClickListener{

        TextView labelDateTime;
        TextView labelName;
        TextView labelDuration;
        RelativeLayout layoutTitle;
        LlamadaGrabadaInterface mInterface; //INTERFAZ PADRE

        public LlamadaGrabadaViewHolder(View v, LlamadaGrabadaInterface hostInterface ){
            super(v);

            labelDateTime=(TextView)v.findViewById(R.id.labelDateTime);
            labelName=(TextView)v.findViewById(R.id.labelName);
            labelDuration=(TextView)v.findViewById(R.id.labelDuration);
            layoutTitle=(RelativeLayout)v.findViewById(R.id.layoutTitle);
            mInterface=hostInterface;//INICIALIZO LA INTERFAZ PADRE
            v.setOnClickListener(this); //ASIGNO EL LISTENER AL VIEW

        }



        @Override
        public void onClick(View view) {
           // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the item is no longer
           // bound, and that value is passed up unchanged.
           if(mInterface!=null) //SI LA INTERFAZ ESTA INICIALIZADA
               mInterface.requestAudioPlay(getAdapterPosition()); //HAGO EL BUBBLE DEL EVENTO SUBIENDO LA POSICION DEL CLICK
        }
    }


}

/*
 * Shows the list of "estoy aquí" events and opens the detail screen for the one tapped. onCreate
 * clears the unread flag, builds the adapter, wires the views and starts the use case on the io
 * scheduler, with results observed on the main thread. Each load shows the progress overlay.
 * onNext swaps the adapter data in and reveals the list, and onError shows the retry panel, whose
 * button hides the panel and loads again. The use case is disposed in onDestroy.
 */
package com.renvatro.android.smartpanicsNG.features.alarmiamhere;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.iamheredetail.IamHereDetailActivity;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.model.Evento;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.usecase.GetEventosEstoyAqui;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class EventosEstoyAquiActivity extends RenvaTroActivity {

    private RecyclerView listEventos;
    private EventosEstoyAquiAdapter adapter;

    private RelativeLayout layProgress;
    private RelativeLayout layRetry;
    private AppCompatButton btnRetry;

    private GetEventosEstoyAqui getEventosEstoyAqui;

    private static final String TAG = EventosEstoyAquiActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RenvaTroApplication.getAppContext().setHereNotificationUnread(false);
        setContentView(R.layout.activity_eventos_estoy_aqui);
        Log.d(TAG, "onCreate");
        // The listener field is set by its initializer when the activity is constructed, so it is
        // already non-null here. The adapter must exist before findAndInitViews, which attaches it
        // to the RecyclerView.
        adapter = new EventosEstoyAquiAdapter(listener);
        findAndInitViews();
        setBackgroundImage();

        // This must be assigned before the first load below. It is the only instance created, and
        // onDestroy relies on it being non-null.
        getEventosEstoyAqui = new GetEventosEstoyAqui(Schedulers.io(), AndroidSchedulers.mainThread());

        // Ejecutar use case
        getGetEventosEstoyAqui();
    }

    @Override
    protected void findAndInitViews() {
        listEventos = (RecyclerView) findViewById(R.id.list_eventos_aqui);
        layProgress = (RelativeLayout) findViewById(R.id.view_loading);
        layRetry = (RelativeLayout) findViewById(R.id.view_retry);
        btnRetry = (AppCompatButton) findViewById(R.id.btn_retry);

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layRetry.setVisibility(View.GONE);
                getGetEventosEstoyAqui();
            }
        });
        listEventos.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called on the single use case built in onCreate once the activity is being destroyed.
        getEventosEstoyAqui.dispose(); // clear resurces
    }

    /**
     * Each call passes a new observer. Only onNext and onError hide the progress overlay;
     * onComplete changes nothing on screen.
     */
    public void getGetEventosEstoyAqui() {
        layProgress.setVisibility(View.VISIBLE);
        getEventosEstoyAqui.execute(new DisposableObserver<List<Evento>>() {
            @Override
            public void onNext(List<Evento> eventoList) {
                // The adapter keeps this list reference rather than a copy.
                adapter.replaceData(eventoList);
                layRetry.setVisibility(View.GONE);
                layProgress.setVisibility(View.GONE);
                listEventos.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Throwable e) {
                layRetry.setVisibility(View.VISIBLE);
                layProgress.setVisibility(View.GONE);
                listEventos.setVisibility(View.GONE);
            }

            @Override
            public void onComplete() {
            }
        });

    }

    /**
     * The row click opens IamHereDetailActivity, passing the tapped event under "EXTRA_EVENTO".
     */
    EventosEstoyAquiAdapter.EventosListener listener = new EventosEstoyAquiAdapter.EventosListener() {
        @Override
        public void onEventoClick(Evento evento) {
            Intent iIamAlarm = new Intent(getApplicationContext(), IamHereDetailActivity.class);
            iIamAlarm.putExtra("EXTRA_EVENTO", evento);
            // This flag is always true from this screen.
            iIamAlarm.putExtra("HAS_OPEN_STREET", true);
            startActivity(iIamAlarm);
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    public static class EventosEstoyAquiAdapter extends RecyclerView.Adapter<EventosEstoyAquiAdapter.Holder> {
        /**
         * Starts empty so getItemCount reports 0 until the first load delivers data.
         */
        private List<Evento> list = Collections.emptyList();
        private EventosListener listener;

        public EventosEstoyAquiAdapter(EventosListener listener) {
            this.listener = listener;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.row_eventos_estoy_aqui, parent, false);
            Holder h = new Holder(v);
            return h;
        }

        /**
         * Replaces the whole list and redraws every row. If null is passed, getItemCount returns 0
         * and no rows are drawn.
         */
        public void replaceData(List<Evento> eventoList) {
            this.list = eventoList;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            //bind the data
            final  Evento item = list.get(position);


            // Produces day-month-year with 24-hour time, and Locale.US keeps the digits in ASCII.
            // A new formatter is built for every bound row.
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
            holder.txtFecha.setText(formatter.format(item.getFechaHora()));
            holder.txtNombre.setText(item.getCnombreOrUsuarioNombre());
            // The listener is set again on every bind because holders are recycled. Each one
            // captures the item for the current position, so a reused row reports its new event.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onEventoClick(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Guards against a null list passed to replaceData.
            return list != null ? list.size() : 0;
        }

        /**
         * Looks up the two text views once per inflated row so that binding does not search the
         * layout again.
         */
        public class Holder extends RecyclerView.ViewHolder {
            private TextView txtFecha;
            private TextView txtNombre;

            public Holder(View itemView) {
                super(itemView);
                txtFecha = (TextView) itemView.findViewById(R.id.row_evento_txt_datetime);
                txtNombre = (TextView) itemView.findViewById(R.id.row_evento_txt_name);
            }
        }

        /**
         * The activity implements this to react when a row is tapped.
         */
        public interface EventosListener{
            void onEventoClick(Evento evento);
        }
    }
}

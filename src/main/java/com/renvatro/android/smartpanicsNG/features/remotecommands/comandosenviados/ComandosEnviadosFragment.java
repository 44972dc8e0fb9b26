/*
 * Shows the list of sent remote commands for one account, identified by the ID_CUENTA argument.
 * The fragment builds a GetComandosEnviados use case that runs on the io scheduler and delivers
 * results on the main thread. It starts a load once its view exists, and again on pull-to-refresh
 * or when the retry button is pressed. Each load switches between the progress view, the list and
 * the retry view. The nested adapter renders the rows and turns status codes into localized
 * labels.
 */
package com.renvatro.android.smartpanicsNG.features.remotecommands.comandosenviados;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.remotecommands.comandosenviados.model.ComandoEnviado;
import com.renvatro.android.smartpanicsNG.features.remotecommands.comandosenviados.usecase.GetComandosEnviados;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ComandosEnviadosFragment extends Fragment {

    private static final String TAG = ComandosEnviadosFragment.class.getSimpleName();
    GetComandosEnviados getComandosEnviados;
    RecyclerView list;
    RelativeLayout layProgress;
    RelativeLayout layRetry;
    SwipeRefreshLayout swipe;
    AppCompatButton btnRetry;
    ComandosEnviadosAdapter adapter;

    public ComandosEnviadosFragment() {
    }

    public static ComandosEnviadosFragment newInstance() {
        ComandosEnviadosFragment fragment = new ComandosEnviadosFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        String ID_CUENTA = getArguments().getString("ID_CUENTA");
        adapter = new ComandosEnviadosAdapter(getActivity());
        getComandosEnviados = new GetComandosEnviados(Schedulers.io(), AndroidSchedulers.mainThread(), ID_CUENTA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must be looked up before setUpUIEvents, which attaches listeners to the swipe
        // layout and the retry button.
        View rootView = inflater.inflate(R.layout.fragment_comandos, container, false);
        list = (RecyclerView) rootView.findViewById(R.id.list_comandos);
        swipe = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        layProgress = (RelativeLayout) rootView.findViewById(R.id.view_loading);
        layRetry = (RelativeLayout) rootView.findViewById(R.id.view_retry);
        btnRetry = (AppCompatButton) rootView.findViewById(R.id.btn_retry);
        setUpUIEvents();
        list.setAdapter(adapter);
        return rootView;
    }

    /**
     * A pull-to-refresh loads with isFromSwipe true, so the swipe spinner serves as the indicator.
     * The retry button loads with false, which shows the full progress view.
     */
    public void setUpUIEvents() {
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                executeGetComandosEnviados(true);
            }
        });

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeGetComandosEnviados(false);
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        executeGetComandosEnviados(false);
    }

    /**
     * Each call hides the retry view and hands a new observer to the use case. The progress view
     * is shown only when the load did not come from a swipe, because the swipe layout shows its
     * own spinner.
     */
    public void executeGetComandosEnviados(boolean isFromSwipe) {
        boolean isSwype = isFromSwipe;

        if (!isSwype) {
            setLoadingIndicator(true);
        }
        showRetry(false);

        getComandosEnviados.execute(new DisposableObserver<List<ComandoEnviado>>() {
            @Override
            public void onNext(List<ComandoEnviado> comandoEnviados) {
                adapter.replaceData(comandoEnviados);
                showListLayout(true);

                if (isSwype) {
                    swipe.setRefreshing(false);
                } else {
                    setLoadingIndicator(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                swipe.setRefreshing(false);
                setLoadingIndicator(false);
                showListLayout(false);
                showRetry(true);
            }

            @Override
            public void onComplete() {
            }
        });

    }

    public void showListLayout(boolean show) {
        if (show) {
            swipe.setVisibility(View.VISIBLE);
        } else {
            swipe.setVisibility(View.GONE);
        }
    }

    public void showRetry(boolean show) {
        if (show) {
            layRetry.setVisibility(View.VISIBLE);
        } else {
            layRetry.setVisibility(View.GONE);
        }
    }

    public void setLoadingIndicator(boolean show) {
        if (show) {
            layProgress.setVisibility(View.VISIBLE);
        } else {
            layProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getComandosEnviados.dispose();
    }

    /**
     * Renders each sent command as a row with its date and time, its observations text and a
     * status label.
     */
    public static class ComandosEnviadosAdapter extends RecyclerView.Adapter<ComandosEnviadosAdapter.Holder> {

        private List<ComandoEnviado> list = Collections.emptyList();
        /**
         * Maps the status codes "1" to "6" to localized labels. A code with no entry, or a null
         * code, gives null, which a TextView shows as empty text.
         */
        HashMap<String, String> estados = new HashMap<>();

        public ComandosEnviadosAdapter(Context context) {
            estados.put("1", context.getString(R.string.pending_command));
            estados.put("2", context.getString(R.string.in_process_command));
            estados.put("3", context.getString(R.string.processed_command));
            estados.put("4", context.getString(R.string.cancelled_command_android));
            estados.put("5", context.getString(R.string.error_command));
            estados.put("6", context.getString(R.string.expired_command));
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_comandos_enviados, parent, false);
            return new Holder(view);
        }

        /**
         * Stores the given list as it is, null included, and redraws every row; getItemCount
         * treats null as zero rows.
         */
        public void replaceData(List<ComandoEnviado> listItems) {
            this.list = listItems;
            notifyDataSetChanged();
        }

        public class Holder extends RecyclerView.ViewHolder {
            private TextView datetime;
            private TextView cmd;
            private TextView estado;

            /**
             * Each row's three text views are looked up once here and reused each time the row is
             * rebound.
             */
            public Holder(View itemView) {
                super(itemView);
                datetime = (TextView) itemView.findViewById(R.id.txt_datetime);
                cmd = (TextView) itemView.findViewById(R.id.txt_cmd);
                estado = (TextView) itemView.findViewById(R.id.txt_estado);
            }
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            ComandoEnviado comandoEnviado = list.get(position);

            holder.datetime.setText(comandoEnviado.getFechaHora());
            holder.cmd.setText(comandoEnviado.getCmdCObservaciones());
            holder.estado.setText(estados.get(comandoEnviado.getCmdNEstado()));
        }


        @Override
        public int getItemCount() {
            // The list starts empty, so the count is 0 before the first load, and a null stored by
            // replaceData also gives 0.
            if (list != null) {
                return list.size();
            }
            return 0;
        }
    }

}

/*
 * onCreate reads the account id and creates the adapter and both use cases once, so they outlive
 * any rebuilt view until onDestroy disposes the use cases. Each view creation wires the list, the
 * swipe and the retry button, then reloads. A load stores the whole Comandos result in a field,
 * because send passes it to the post use case along with the tapped command. A tap leads to
 * confirmSend, which calls send only on the positive button.
 */
package com.renvatro.android.smartpanicsNG.features.remotecommands.enviarcomandos;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.remotecommands.enviarcomandos.usecase.GetComandosRemotos;
import com.renvatro.android.smartpanicsNG.features.remotecommands.enviarcomandos.usecase.PostEnviarComandosUseCase;
import com.renvatro.android.smartpanicsNG.features.remotecommands.model.Comando;
import com.renvatro.android.smartpanicsNG.features.remotecommands.model.Comandos;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

/**
 * Lists the commands of the panel of the account passed as "ID_CUENTA" in the arguments; tapping
 * one asks for confirmation and sends it. The sent command then shows in the sent-commands tab.
 */
public class EnviarComandosRemotosFragment extends Fragment {

    private static final String TAG = EnviarComandosRemotosFragment.class.getSimpleName();
    GetComandosRemotos getComandosRemotos;
    PostEnviarComandosUseCase postEnviarComandos;
    /**
     * Null until the first load delivers. A row tap needs rows, and rows come only from a load, so
     * send always finds this set.
     */
    Comandos comandos;
    RecyclerView list;
    RelativeLayout layProgress;
    RelativeLayout layRetry;
    SwipeRefreshLayout swipe;
    AppCompatButton btnRetry;
    /**
     * Created in onCreate, so a rebuilt view gets the adapter with its old rows already in it.
     */
    ComandosAdapter adapter;

    public EnviarComandosRemotosFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // The account id must be numeric: both use cases put it into the requests unquoted.
        String idCuenta = getArguments().getString("ID_CUENTA");
        adapter = new ComandosAdapter();
        // GetComandosRemotos takes the id as a string.
        getComandosRemotos = new GetComandosRemotos(Schedulers.io(), AndroidSchedulers.mainThread(), idCuenta);
        // A non-numeric id such as "12a" makes parseInt throw a NumberFormatException here, so
        // onCreate fails.
        postEnviarComandos = new PostEnviarComandosUseCase(Schedulers.io(), AndroidSchedulers.mainThread(), Integer.parseInt(idCuenta));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_comandos, container, false);
        list = rootView.findViewById(R.id.list_comandos);
        swipe = rootView.findViewById(R.id.swipe_refresh);
        layProgress = rootView.findViewById(R.id.view_loading);
        layRetry = rootView.findViewById(R.id.view_retry);
        btnRetry = rootView.findViewById(R.id.btn_retry);

        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe keeps its own spinner instead of showing the overlay.
                loadComandos(true);
            }
        });
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadComandos(false);
            }
        });
        // The adapter may already hold rows from an earlier load, so a rebuilt list shows them
        // until the reload arrives.
        list.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reloads on every view creation.
        loadComandos(false);
    }

    /**
     * A swipe shows its own spinner, so the loading overlay is used only for the first load and
     * retry. A panel without commands, or an account without a panel, leaves the list empty.
     */
    void loadComandos(final boolean isFromSwipe) {
        if (!isFromSwipe)
            layProgress.setVisibility(View.VISIBLE);
        // Hides the retry view left by an earlier failure.
        layRetry.setVisibility(View.GONE);

        getComandosRemotos.execute(new DisposableObserver<Comandos>() {
            @Override
            public void onNext(Comandos result) {
                // Kept for send, which needs the whole Comandos result and not just the tapped
                // command.
                comandos = result;
                // A config holding JSON null leaves no list at all.
                List<Comando> list = result.getComandoList() == null ? Collections.<Comando>emptyList() : result.getComandoList();
                adapter.replaceData(list);
                // Shows the list again in case an earlier error hid it.
                swipe.setVisibility(View.VISIBLE);
                // The empty toast also appears after each swipe that still finds no commands.
                if (list.isEmpty())
                    Toast.makeText(getActivity(), R.string.noremote_commands, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "getComandosRemotos", e);
                // On failure the spinner stops, the list is hidden and retry is shown. The adapter
                // keeps its old rows.
                swipe.setRefreshing(false);
                layProgress.setVisibility(View.GONE);
                swipe.setVisibility(View.GONE);
                layRetry.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete() {
                // Completion clears both spinners; the retry view stays hidden.
                swipe.setRefreshing(false);
                layProgress.setVisibility(View.GONE);
            }
        });
    }

    void confirmSend(final Comando comando) {
        // The confirm text includes the command's name through the string's format argument.
        new AlertDialog.Builder(requireContext())
                .setMessage(getString(R.string.send_command_confirm, comando.getName()))
                .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button sends. The null listener on cancel just closes
                        // the dialog.
                        send(comando);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Fetches the receptor's template, posts the filled command and hands it to the panel; see
     * PostEnviarComandosUseCase.
     */
    void send(Comando comando) {
        // The overlay covers the screen while sending, and either end of the request hides it.
        layProgress.setVisibility(View.VISIBLE);
        // Both setters must run before execute. The Comandos passed here is the one from the last
        // load.
        postEnviarComandos.setComandos(comandos);
        postEnviarComandos.setComando(comando);
        postEnviarComandos.execute(new DisposableObserver<String>() {
            @Override
            public void onNext(String response) {
                // A reply is only logged; the success toast waits for completion.
                Log.d(TAG, "command sent: " + response);
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "postEnviarComandos", e);
                layProgress.setVisibility(View.GONE);
                // The toast needs an activity, and getActivity is null once the fragment is
                // detached.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), R.string.send_command_error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete() {
                layProgress.setVisibility(View.GONE);
                if (getActivity() != null)
                    Toast.makeText(getActivity(), R.string.send_command_ok, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Keeps late replies from touching the views of a destroyed fragment.
        getComandosRemotos.dispose();
        // Both are disposed here and not in onDestroyView, because they are made in onCreate and
        // are reused by a rebuilt view.
        postEnviarComandos.dispose();
    }

    class ComandosAdapter extends RecyclerView.Adapter<ComandosAdapter.Holder> {

        /**
         * Empty until the first replaceData, so the list starts with no rows.
         */
        private List<Comando> items = Collections.emptyList();

        void replaceData(List<Comando> listItems) {
            // The given list replaces the old one, and notifyDataSetChanged rebinds every row.
            items = listItems;
            notifyDataSetChanged();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_enviar_comando, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final Comando comando = items.get(position);
            holder.cmd.setText(comando.getName());
            // The listener is set again on each bind, so a recycled row sends the command it now
            // shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmSend(comando);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            TextView cmd;

            Holder(View itemView) {
                super(itemView);
                cmd = itemView.findViewById(R.id.txt_cmd);
            }
        }
    }
}

/*
 * Lists the accounts that have sent remote commands and opens the command screen for the account
 * picked. Each onResume runs refreshUI, which takes one of four branches based on the user token,
 * the stored module flag and the modules-loaded flag. It shows a disabled panel, shows a spinner
 * that re-checks every second, or loads the live list. getData requests the account list over
 * HTTP, then runs one sent-commands query per account. Only accounts whose query emits a non-empty
 * list are kept, and the list is sorted and bound once all queries have finished. The shared
 * lista, the pending counter and isFirstTime carry state between these callbacks.
 */
package com.renvatro.android.smartpanicsNG.features.home.fragments.command;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.InfoCuenta;
import com.renvatro.android.smartpanicsNG.domain.awcc.ListaCuentasResult;
import com.renvatro.android.smartpanicsNG.features.home.fragments.account.AccountsFragmentAdapter;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.features.remotecommands.ComandosRemotosActivity;
import com.renvatro.android.smartpanicsNG.features.remotecommands.comandosenviados.model.ComandoEnviado;
import com.renvatro.android.smartpanicsNG.features.remotecommands.comandosenviados.usecase.GetComandosEnviados;
import com.renvatro.android.smartpanicsNG.networking.TokenType;
import com.renvatro.android.smartpanicsNG.networking.TokenUseCaseValidator;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.sharedpreferences.modulespref.ModulesSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CommandFragment extends Fragment {
    private final static String TAG = "@_" + CommandFragment.class.getSimpleName();
    private TextView textViewTitle;
    /**
     * Rebuilt on each successful response. The adapter is built on this same list, so a clicked
     * row position indexes straight into it.
     */
    private List<InfoCuenta> lista;
    private RelativeLayout reintentarLayout;
    private AppCompatButton reintentarButton;
    private ListView listCuentas;
    private SwipeRefreshLayout swipeContainer;
    private View moduleDisabled;
    /**
     * Cleared after the first automatic jump into a single account, so that jump happens at most
     * once per fragment instance.
     */
    private boolean isFirstTime = true;

    /**
     * Created in onCreateView on the main thread, so the delayed re-check posted to it runs on
     * that thread.
     */
    private Handler mHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");

        mHandler = new Handler();

        return inflater.inflate(R.layout.fragment_command, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textViewTitle = view.findViewById(R.id.textViewTitle);
        reintentarLayout = view.findViewById(R.id.layoutReintentarDispositivos);
        reintentarButton = view.findViewById(R.id.buttonReintentarDispositivos);
        listCuentas = view.findViewById(R.id.listCuentas);
        swipeContainer = view.findViewById(R.id.swipeContainer);
        moduleDisabled = view.findViewById(R.id.fra_mov_lay_moduledisabled);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "OnResume");

        refreshUI();
    }

    private void refreshUI() {
        textViewTitle.setText(getResources().getText(R.string.command).toString().toUpperCase());
        swipeContainer.setColorSchemeResources(R.color.darkGrayRenvaTro, R.color.grayRenvaTro, R.color.darkGrayRenvaTro, R.color.black);

        // A NullPointerException anywhere below is only logged, and the remaining steps are
        // skipped.
        try {
            //No user account
            if (!TokenUseCaseValidator.Companion.isValidUseCase(TokenType.USER)) {
                moduleDisabled.setVisibility(View.VISIBLE);
                swipeContainer.setVisibility(View.GONE);
                reintentarButton.setVisibility(View.GONE);
                return;
            }
            //Still waiting module config from server
            else if ((ModulesSharedPreferenceRepository.getAwccEnabled() == 0) && !RenvaTroApplication.getAppGlobalData().isModulesLoaded()) {
                swipeContainer.setVisibility(View.VISIBLE);
                moduleDisabled.setVisibility(View.GONE);
                reintentarButton.setVisibility(View.GONE);
                swipeContainer.setRefreshing(true);

                mHandler.postDelayed(refreshUIRunnable, 1000);
                return;
            }
            //Go to refresh data
            else if ((ModulesSharedPreferenceRepository.getAwccEnabled() != 0) &&
                    (RenvaTroApplication.getAppContext().getAwccUserId() != 0) &&
                    (RenvaTroApplication.getAppContext().getAwccUserToken() != null &&
                            !RenvaTroApplication.getAppContext().getAwccUserToken().equals(""))
                 )
            {
                moduleDisabled.setVisibility(View.GONE);
                swipeContainer.setVisibility(View.VISIBLE);
                swipeContainer.setRefreshing(true);

                // The listeners are set again on each resume. Each call replaces the previous
                // listener, so they do not pile up.
                reintentarButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getData();
                    }
                });

                listCuentas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        InfoCuenta infoCuenta = lista.get(position);
                        Intent intent = new Intent(getActivity(), ComandosRemotosActivity.class);
                        intent.putExtra("ID_CUENTA", infoCuenta.getId());
                        startActivity(intent);
                    }
                });

                swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getData();
                    }
                });

                getData();
            }
            //Module disabled
            else {
                moduleDisabled.setVisibility(View.VISIBLE);
                swipeContainer.setVisibility(View.GONE);
                reintentarButton.setVisibility(View.GONE);
            }

            // Only the last two branches reach this line; the first two return before it.
            logparams();
        }
        catch (NullPointerException e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }
    }

    private void logparams() {
        StringBuilder sbLog = new StringBuilder();

        sbLog.append("AwccEn: ").append(ModulesSharedPreferenceRepository.getAwccEnabled());
        sbLog.append(" - ");
        sbLog.append("AwccUserId: ").append(RenvaTroApplication.getAppContext().getAwccUserId());
        sbLog.append(" - ");
        if (RenvaTroApplication.getAppContext().getAwccUserToken() == null) {
            sbLog.append("AwccToken: ").append("null");
        } else {
            // the token itself is kept out of the log
            sbLog.append("AwccToken: ").append("***");
        }

        Log.d(TAG,sbLog.toString());
    }

    private void getData()  {
        // The spinner is forced on only when nothing is listed yet, because a pull-to-refresh
        // already shows its own. Posting queues the call on the view's thread.
        if (listCuentas.getAdapter() == null || (listCuentas.getAdapter() != null && listCuentas.getAdapter().getCount() == 0))
            swipeContainer.post(new Runnable() {
                @Override
                public void run() {
                    swipeContainer.setRefreshing(true);
                }
            });
        // The list and the retry panel stay hidden until the response decides which one to show.
        listCuentas.setVisibility(View.GONE);
        reintentarLayout.setVisibility(View.GONE);

        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());

        // The filter is a JSON array of property/value pairs. It is percent-encoded with
        // Uri.encode, appended after filter=, and followed by the parameter from
        // Util.getTimeStampParam.
        String url = RenvaTroApplication.getAppServerData().getIp() + ":" + port + "/rest/search/cuentaByDealerAwcc?filter=";
        String condition = "[{\"property\":\"cue_nllaveul\",\"value\":\"1\"},{\"property\":\"_tip_nTipo:NOT\",\"value\":\"1,2,3,5\"}]";
        url = url + Uri.encode(condition);
        url = url + Util.getTimeStampParam(false);

        // The token goes only into the request; the log line below records the URL alone.
        String token = RenvaTroApplication.getAppContext().getAwccUserToken();

        HttpGetRequest hg = new HttpGetRequest(url, token, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean result, String response) {
                Log.d(TAG, "result is: " + result + "\nresponse is: " + response);

                // A response that arrives after the fragment is detached is dropped, because
                // updating the views and calling startActivity both need an activity.
                if (getActivity() == null) {
                    return;
                }

                if (result) {
                    try {
                        // A body that fails to parse or has no rows throws into the catch below,
                        // which shows the retry panel.
                        ListaCuentasResult listaCuentasResult = new Gson().fromJson(response, ListaCuentasResult.class);
                        List<InfoCuenta> listaTemporal = listaCuentasResult.getRows();
                        lista = new ArrayList<>();
                        // Counts the queries still open. It is a one-element array so the
                        // anonymous observers can decrement it. For example, 3 accounts start the
                        // count at 3, and the third completion brings it to 0.
                        final int[] pending = {listaTemporal.size()};

                        for (int i = 0; i < listaTemporal.size(); i++) {
                            final InfoCuenta infoCuenta = listaTemporal.get(i);
                            // Each query runs on the IO scheduler and reports on the main thread,
                            // so the shared list and the counter are only touched from that one
                            // thread.
                            GetComandosEnviados getComandosEnviados = new GetComandosEnviados(Schedulers.io(), AndroidSchedulers.mainThread(), infoCuenta.getId());
                            getComandosEnviados.execute(new DisposableObserver<List<ComandoEnviado>>() {
                                @Override
                                public void onError(Throwable e) {
                                    // A failed query counts as finished, so one error cannot keep
                                    // the list from being bound. The account is left out unless
                                    // onNext already added it.
                                    onComplete();
                                }

                                @Override
                                public void onComplete() {
                                    // Sorting and binding happen once every account's query has
                                    // completed or failed, since they run concurrently and can
                                    // complete in any order.
                                    if (--pending[0] == 0) {
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        // Orders the accounts by line followed by account number,
                                        // compared as text. For example, "A" + "10" sorts before
                                        // "A" + "9", because '1' comes before '9'.
                                        Collections.sort(lista, new Comparator<InfoCuenta>() {
                                            @Override
                                            public int compare(InfoCuenta o1, InfoCuenta o2) {
                                                return (o1.getLinea() + o1.getNumeroCuenta()).compareTo(o2.getLinea() + o2.getNumeroCuenta());
                                            }
                                        });
                                        AccountsFragmentAdapter accountsFragmentAdapter = new AccountsFragmentAdapter(getActivity(), lista);
                                        listCuentas.setAdapter(accountsFragmentAdapter);
                                        listCuentas.setVisibility(View.VISIBLE);
                                        // Opens directly when the server returned one account and
                                        // that account has sent commands.
                                        if (listaTemporal.size() == 1 && lista.size() == 1 && isFirstTime) {
                                            InfoCuenta infoCuenta1 = lista.get(0);
                                            Intent intent = new Intent(getActivity(), ComandosRemotosActivity.class);
                                            intent.putExtra("ID_CUENTA", infoCuenta1.getId());
                                            startActivity(intent);
                                            isFirstTime = false;
                                        }
                                    }
                                    // These two calls run on every completion, not only the last,
                                    // and each time they leave the list visible.
                                    listCuentas.setVisibility(View.GONE);
                                    listCuentas.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onNext(List<ComandoEnviado> comandoEnviados) {
                                    // Only accounts with at least one sent command enter lista, so
                                    // the list can be shorter than the server's rows.
                                    if (!comandoEnviados.isEmpty())
                                        lista.add(infoCuenta);
                                }
                            });
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        reintentarLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A failed request shows the retry panel, whose button calls getData again.
                    reintentarLayout.setVisibility(View.VISIBLE);
                }
                // The spinner stops once the per-account queries have been started, before their
                // results arrive.
                swipeContainer.setRefreshing(false);
            }

            @Override
            public void onProgressUpdated(int progress) {
            }
        });
        // The request URL is written to the app's log through ReadWriteLog before it is sent.
        new ReadWriteLog().writeOnLog(TAG + " - Accounts URL: " + url);
        hg.execute();
    }

    /**
     * Posted by the waiting branch of refreshUI. It re-enters refreshUI on the UI thread only
     * while the fragment still has an activity, so the polling stops after the fragment is
     * detached.
     */
    private final Runnable refreshUIRunnable = () -> {
        if (getActivity() != null) {
            getActivity().runOnUiThread(this::refreshUI);
        }
    };
}

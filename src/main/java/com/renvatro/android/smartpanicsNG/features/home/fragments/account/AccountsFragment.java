/*
 * Shows account rows fetched from the server as a sorted, tappable list when the USER token use
 * case is valid, and shows a module-disabled panel otherwise. Each onResume calls refreshUI, which
 * does one of two things. While module settings are still loading, it reschedules itself once a
 * second. Otherwise it wires the retry button, swipe gesture and row taps to getData and starts a
 * fetch. The getData callback sorts the rows into the lista field and a new
 * AccountsFragmentAdapter. Row taps read lista by position, so lista and the adapter must hold the
 * same list.
 */
package com.renvatro.android.smartpanicsNG.features.home.fragments.account;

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
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.features.taccount.account.CuentaActivity;
import com.renvatro.android.smartpanicsNG.networking.TokenType;
import com.renvatro.android.smartpanicsNG.networking.TokenUseCaseValidator;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.sharedpreferences.modulespref.ModulesSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AccountsFragment extends Fragment {
    private static final String TAG = "@_" + AccountsFragment.class.getSimpleName();
    private TextView textViewTitle;
    private RelativeLayout reintentarLayout;
    private AppCompatButton reintentarButton;
    private ListView listCuentas;
    /**
     * Holds the sorted rows behind the current adapter. Each successful fetch replaces it, and the
     * row click listener reads it by position, so it stays null until the first success.
     */
    private List<InfoCuenta> lista;
    private SwipeRefreshLayout swipeContainer;
    private View moduleDisabled;
    /**
     * Created in onCreateView on the thread running it, and used only to delay refreshUIRunnable
     * by 1000 ms.
     */
    private Handler mHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        mHandler = new Handler();
        return inflater.inflate(R.layout.fragment_accounts, container, false);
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
        // Runs on every resume, so the token and module state are checked again and the list is
        // fetched again each time the fragment comes back to the foreground.
        refreshUI();
    }

    /**
     * Picks one of three states. Waiting shows the spinner and retries in 1000 ms. Enabled sets
     * the listeners and starts a fetch. Disabled shows the moduleDisabled panel instead of the
     * list. The enabled state needs a non-zero AWCC flag, a non-zero user id and a non-empty
     * token; a zero flag once modules are loaded, or a missing id or token, falls through to the
     * disabled panel.
     */
    public void refreshUI() {
        textViewTitle.setText(this.getResources().getText(R.string.accounts).toString().toUpperCase());
        swipeContainer.setColorSchemeResources(R.color.darkGrayRenvaTro, R.color.grayRenvaTro, R.color.darkGrayRenvaTro, R.color.black);
        try {
            if (TokenUseCaseValidator.Companion.isValidUseCase(TokenType.USER)) {
                if (ModulesSharedPreferenceRepository.getAwccEnabled() == 0 && !RenvaTroApplication.getAppGlobalData().isModulesLoaded()) {
                    // Modules not loaded yet: retry shortly
                    swipeContainer.setVisibility(View.VISIBLE);
                    moduleDisabled.setVisibility(View.GONE);
                    reintentarButton.setVisibility(View.GONE);
                    swipeContainer.setRefreshing(true);
                    // Returns before logparams. The runnable calls refreshUI again, so this
                    // repeats every second until the flag is non-zero or the modules are marked as
                    // loaded.
                    mHandler.postDelayed(refreshUIRunnable, 1000);
                    return;
                } else if (ModulesSharedPreferenceRepository.getAwccEnabled() != 0 && RenvaTroApplication.getAppContext().getAwccUserId() != 0 && !(RenvaTroApplication.getAppContext().getAwccUserToken() == null) && !RenvaTroApplication.getAppContext().getAwccUserToken().equals("")) {
                    moduleDisabled.setVisibility(View.GONE);
                    swipeContainer.setVisibility(View.VISIBLE);
                    swipeContainer.setRefreshing(true);
                    // The listeners are set again on each refreshUI, and each call replaces the
                    // previous listener, so repeated resumes leave one handler per view.
                    reintentarButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AccountsFragment.this.getData();
                        }
                    });
                    listCuentas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int p,
                                                long id) {

                            // Position p indexes lista directly; this holds because the adapter
                            // was built from this same list object.
                            InfoCuenta cuenta = (InfoCuenta) AccountsFragment.this.lista.get(p);

                            Intent intent = new Intent(AccountsFragment.this.getActivity(), CuentaActivity.class);
                            intent.putExtra("ID_CUENTA", cuenta.getId());
                            intent.putExtra("NOMBRE_CUENTA", cuenta.getNombre());
                            String json = new Gson().toJson(cuenta);
                            intent.putExtra("INFO", json);
                            startActivity(intent);
                        }
                    });
                    swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            AccountsFragment.this.getData();
                        }
                    });
                    // Fetches right away; later fetches come from the swipe gesture or the retry
                    // button.
                    getData();
                } else {
                    moduleDisabled.setVisibility(View.VISIBLE);
                    swipeContainer.setVisibility(View.GONE);
                    reintentarButton.setVisibility(View.GONE);
                }
            } else {
                moduleDisabled.setVisibility(View.VISIBLE);
                swipeContainer.setVisibility(View.GONE);
                reintentarButton.setVisibility(View.GONE);
                return;
            }
            // Reached only from the enabled and module-disabled branches, because the waiting and
            // invalid-token branches return first.
            logparams();
        } catch (NullPointerException e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Stops calling refreshUI once the fragment has no activity, which also ends the once-a-second
     * retry loop.
     */
    private final Runnable refreshUIRunnable = new Runnable() {
        @Override
        public void run() {
            if (AccountsFragment.this.getActivity() != null)
                AccountsFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AccountsFragment.this.refreshUI();
                    }
                });
        }
    };

    /**
     * Logs the flag and the user id, but only whether the token is null, never the token itself.
     */
    private void logparams() {
        String str = "AwccEn: " + ModulesSharedPreferenceRepository.getAwccEnabled() + " - ";
        str += "AwccUserId: " + RenvaTroApplication.getAppContext().getAwccUserId() + " - ";
        if (RenvaTroApplication.getAppContext().getAwccUserToken() == null) {
            str += "AwccToken: null";
        } else {
            str += "AwccToken: <hidden>";
        }
        Log.d(TAG, str);
    }

    /**
     * Hides the list and the retry panel, builds the account query URL and starts an asynchronous
     * GET with the user token. The list becomes visible again only on the success path of the
     * callback.
     */
    public void getData() {
        // The spinner is forced on only when no rows are shown yet. Posting the change runs it
        // through the view's message queue.
        if (listCuentas.getAdapter() == null || (listCuentas.getAdapter() != null && listCuentas.getAdapter().getCount() == 0))
            swipeContainer.post(new Runnable() {
                public void run() {
                    AccountsFragment.this.swipeContainer.setRefreshing(true);
                }
            });
        listCuentas.setVisibility(View.GONE);
        this.reintentarLayout.setVisibility(View.GONE);

        String str = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        // The URL is the server ip, a colon, the port and the search path. The filter JSON is
        // percent-encoded with Uri.encode so its brackets, quotes and commas stay inside the
        // filter parameter, and the timestamp parameter is added last.
        String url = RenvaTroApplication.getAppServerData().getIp() + ":" + str + "/rest/search/cuentaByDealerAwcc?filter=";
        String filtro = "[{\"property\":\"cue_nllaveul\",\"value\":\"1\"},{\"property\":\"_tip_nTipo:NOT\",\"value\":\"1,2,3,5\"}]";
        url = url + Uri.encode(filtro);
        url = url + Util.getTimeStampParam(false);

        String token = RenvaTroApplication.getAppContext().getAwccUserToken();

        HttpGetRequest httpGetRequest = new HttpGetRequest(url, token, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String result) {
                Log.d(TAG, "result is: " + success + "\nresponse is: " + result);
                // Ignores the response once the fragment has no activity, so no views are touched
                // and the spinner is left as it is.
                if (AccountsFragment.this.getActivity() == null) return;
                swipeContainer.setRefreshing(false);
                if (success) {
                    try {
                        ListaCuentasResult lista = new Gson().fromJson(result, ListaCuentasResult.class);
                        List<InfoCuenta> listca = lista.getRows();
                        // Copies the rows into a new list. A null rows value makes the loop throw,
                        // and the catch below turns that into the retry panel.
                        AccountsFragment.this.lista = new ArrayList<>();
                        for (InfoCuenta cuenta : listca) {
                            AccountsFragment.this.lista.add(cuenta);
                        }
                        Comparator<InfoCuenta> compare = new Comparator<InfoCuenta>() {
                            @Override
                            public int compare(InfoCuenta infoEventoCuenta, InfoCuenta t1) {
                                // Joins the line and account number as text and compares the
                                // strings character by character. For line "1" with accounts "10"
                                // and "9", the keys are "110" and "19", so "110" sorts first.
                                String g1 = infoEventoCuenta.getLinea() + infoEventoCuenta.getNumeroCuenta();
                                String g2 = t1.getLinea() + t1.getNumeroCuenta();
                                return g1.compareTo(g2);
                            }
                        };
                        Collections.sort(AccountsFragment.this.lista, compare);

                        AccountsFragment.this.listCuentas.setAdapter(new AccountsFragmentAdapter(AccountsFragment.this.getActivity(), AccountsFragment.this.lista));
                        AccountsFragment.this.listCuentas.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse or sort failure leaves the list hidden and shows the retry
                        // panel, just as a failed request does below.
                        AccountsFragment.this.reintentarLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    reintentarLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onProgressUpdated(int progress) {

            }
        });

        new ReadWriteLog().writeOnLog(TAG + " - Accounts URL: " + url);
        // execute is called only after the listener is attached; the callback above is where the
        // spinner stops.
        httpGetRequest.execute();
    }
}

/*
 * Shows the menu for one account. It has a title, fixed rows for account events, remote commands
 * and EventosEstoyAquiActivity, and a list of modules fetched from the server for the logged-in
 * user. getData requests the modules, drops the ones this screen does not offer, and then asks
 * GetComandosRemotos for the account's commands. Only after that answer does loadList fill the
 * RecyclerView, and the commands row appears only when the account has commands. The filtered
 * result and the commands row's visibility are saved as instance state, so a recreated activity
 * rebuilds the list without a new request. Tapping a module opens the matching account activity
 * with the account id and the module's text as its title.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.account;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccModule;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccModulesResult;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.EventosEstoyAquiActivity;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.remotecommands.ComandosRemotosActivity;
import com.renvatro.android.smartpanicsNG.features.remotecommands.enviarcomandos.usecase.GetComandosRemotos;
import com.renvatro.android.smartpanicsNG.features.remotecommands.model.Comandos;
import com.renvatro.android.smartpanicsNG.features.taccount.ReporteHistoricoCuentaActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.alarmpanel.AlarmPanelAccountActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.calls.LlamadasCuentaActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.contacts.ContactosCuentaActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.events.EventosCuentaActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.events.images.ImagenesEventoCuentaActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.information.InformacionCuentaActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.medicalinformation.MedicalInformationAccountActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.notifications.NotificationsAccountActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.schedules.AccountSchedulesActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.smartpanics.SmartPanicCuentaActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.technicalservice.ServicioTecnicoCuentaActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.users.UsuariosCuentaActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.zones.ZonaCuentaActivity;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;

public class CuentaActivity extends RenvaTroActivity {

    /**
     * The account id, name and info string come from the launching intent. The id is passed to
     * every screen opened from here, and info only to the account information screen.
     */
    String id_cuenta;
    String nombre_cuenta;
    String info;
    RecyclerView list;
    /**
     * The filtered module result is shared by getData, loadList and onSaveInstanceState. It stays
     * null until a request succeeds or state is restored.
     */
    AwccModulesResult awccModules;

    // UI
    RelativeLayout layProgress;
    NestedScrollView scrollView;
    RelativeLayout layRetry;
    AppCompatButton btnRetry;
    TextView labelTitle;
    View eventosLayout;
    View comandosLayout;
    View eventosEstoyAquiLayout;

    /**
     * These keys are read from the launching intent in onCreate and reused as extra keys when
     * starting EventosCuentaActivity and ComandosRemotosActivity.
     */
    public final static String ID_CUENTA = "ID_CUENTA";
    public final static String NOMBRE_CUENTA = "NOMBRE_CUENTA";
    public final static String INFO = "INFO";
    static final String TAG = CuentaActivity.class.getSimpleName();
    /**
     * Instance-state key under which the filtered modules result is stored as JSON.
     */
    private static final String RESPONSE = "LOGIN_RESPONSE";
    /**
     * Instance-state key recording whether the commands row was visible when state was saved.
     */
    private static final String COMANDOS_VISIBLE = "COMANDOS_VISIBLE";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cuenta);

        Log.d(TAG, "onCreate");

        // Extras are read before findAndInitViews, because that method sets the title from
        // nombre_cuenta.
        if (getIntent().getExtras() != null) {
            Bundle data = getIntent().getExtras();
            id_cuenta = data.getString(ID_CUENTA);
            nombre_cuenta = data.getString(NOMBRE_CUENTA);
            info = data.getString(INFO);
        }
        // A saved null result is written by Gson as the JSON text null, which parses back to null.
        // In that case findAndInitViews runs the request again.
        if (savedInstanceState != null && savedInstanceState.containsKey(RESPONSE)) {
            Gson gson = new Gson();
            awccModules = gson.fromJson(savedInstanceState.getString(RESPONSE), AwccModulesResult.class);
        }
        // findAndInitViews hides the commands row, so the saved visibility must be applied after
        // this call.
        findAndInitViews();
        // awccModules can only be non-null here if it came from savedInstanceState, so that bundle
        // is never null when getBoolean is reached.
        if (awccModules != null && savedInstanceState.getBoolean(COMANDOS_VISIBLE)) {
            comandosLayout.setVisibility(View.VISIBLE);
        }
        setBackgroundImage();
    }

    @Override
    protected void findAndInitViews() {

        labelTitle = (TextView) findViewById(R.id.act_event_estaqui_txt_title);
        labelTitle.setText(nombre_cuenta);

        list = (RecyclerView) findViewById(R.id.listModules);
        scrollView = (NestedScrollView) findViewById(R.id.scrollview);
        layProgress = (RelativeLayout) findViewById(R.id.view_loading);
        layRetry = (RelativeLayout) findViewById(R.id.view_retry);
        btnRetry = (AppCompatButton) findViewById(R.id.btn_retry);
        // Retry reruns the whole sequence, both the module request and the commands check.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        eventosLayout = findViewById(R.id.layout_events);
        eventosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ev = new Intent(CuentaActivity.this, EventosCuentaActivity.class);
                ev.putExtra(ID_CUENTA, id_cuenta);
                ev.putExtra(NOMBRE_CUENTA, nombre_cuenta);
                startActivity(ev);
            }
        });

        comandosLayout = findViewById(R.id.layout_comandos);
        // The row is hidden by default. getData reveals it when the account has at least one
        // command, and onCreate reveals it again after a restore if it was visible.
        comandosLayout.setVisibility(View.GONE);
        comandosLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ev = new Intent(CuentaActivity.this, ComandosRemotosActivity.class);
                ev.putExtra(ID_CUENTA, id_cuenta);
                startActivity(ev);
            }
        });


        eventosEstoyAquiLayout = findViewById(R.id.lay_event_here);
        eventosEstoyAquiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ev = new Intent(CuentaActivity.this, EventosEstoyAquiActivity.class);
                startActivity(ev);
            }
        });

        // The request runs only when no restored state exists. With restored state the command
        // check is not repeated, and onCreate restores the commands row's saved visibility.
        if(awccModules == null) {
            getData();
        }
        else {
            loadList(awccModules);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = new Gson();
        // The filtered result is saved rather than the raw response, so a restore needs no
        // filtering. The commands flag is false if the views were never bound.
        outState.putString(RESPONSE, gson.toJson(awccModules));
        outState.putBoolean(COMANDOS_VISIBLE, comandosLayout != null && comandosLayout.getVisibility() == View.VISIBLE);
    }


    protected void getData() {
        // The retry view is cleared and progress shown before the request starts; the request
        // outcomes below decide what replaces them.
        layRetry.setVisibility(View.GONE);
        layProgress.setVisibility(View.VISIBLE);

        // Nothing is requested while the user token is empty.
        if (!RenvaTroApplication.getAppContext().getAwccUserToken().equals("")) {
            String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
            // The URL joins the server's ip and port with a fixed modules path, and
            // Util.getTimeStampParam's output is appended after it. The token goes with the GET
            // request.
            String url = RenvaTroApplication.getAppServerData().getIp() + ":" + port +
                    "/Rest/Security/Modules/11/Security?node=root&id=root";
            url = url + Util.getTimeStampParam(false);
            String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();

            new HttpGetRequest(url, token, new HttpRequestListener() {
                @Override
                public void onRequestFinished(boolean success, String result) {
                    if (success) {
                        try {
                            Gson gson = new Gson();
                            // A parse failure, or a module with a null profile or view during
                            // filtering, throws into the catch below.
                            awccModules = gson.fromJson(result, AwccModulesResult.class);
                            // Iterator.remove drops modules while walking the list. Removing
                            // through the list inside a for-each loop would throw
                            // ConcurrentModificationException.
                            Iterator<AwccModule> it = awccModules.getModules().iterator();
                            while (it.hasNext()) {
                                AwccModule m = it.next();
                                // A module is dropped if its profile is "0" or its view is one of
                                // the five names listed here. For example, modules with views
                                // griduser, mgcuentaview and horarioview, all with profile "1",
                                // leave griduser and horarioview.
                                if (m.getProfile().equals("0")||m.getView().equals("particioneschooserview") || m.getView().equals("mgcuentaview")||
                                        m.getView().equals("schedulegridview")||m.getView().equals("reportegraficoview")|| m.getView().equals("notificacionespanelview")){
                                    it.remove();
                                }
                            }


                            // The commands check runs on Schedulers.io() and delivers on the
                            // Android main thread, so its callbacks can change views directly.
                            GetComandosRemotos call = new GetComandosRemotos(Schedulers.io(),
                                    AndroidSchedulers.mainThread(), id_cuenta);

                            call.execute(new DisposableObserver<Comandos>() {
                                @Override
                                public void onNext(Comandos value) {
                                    // The commands row shows only for a non-empty list. A null or
                                    // empty list keeps it hidden, but the modules still load.
                                    if(value.getComandoList() != null && value.getComandoList().size() > 0) {
                                        comandosLayout.setVisibility(View.VISIBLE);
                                    }
                                    // The module list is shown only after the commands answer
                                    // arrives, so both parts of the screen appear together.
                                    loadList(awccModules);
                                    layProgress.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // This exact message is taken to mean the account has no
                                    // commands: the modules still show, and a toast says so. Any
                                    // other error hides the content and offers retry, even though
                                    // the modules were already parsed.
                                    if (e != null && e.getLocalizedMessage() != null && e.getLocalizedMessage().equals("Index: 0, Size: 0")) {
                                        loadList(awccModules);
                                        layProgress.setVisibility(View.GONE);
                                        Toast.makeText(CuentaActivity.this, R.string.noremote_commands, Toast.LENGTH_SHORT).show();
                                    }
                                    else {
                                        layProgress.setVisibility(View.GONE);
                                        scrollView.setVisibility(View.GONE);
                                        layRetry.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onComplete() {
                                }
                            });

                        } catch (Exception e) {
                            // Parsing or filtering failed, so the retry view is shown and the user
                            // can start the request again.
                            e.printStackTrace();
                            layRetry.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // The HTTP request itself failed: the content is hidden and only retry
                        // remains.
                        layProgress.setVisibility(View.GONE);
                        scrollView.setVisibility(View.GONE);
                        layRetry.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onProgressUpdated(int percent) {

                }
            }).execute();
        }
    }

    /**
     * The parameter shadows the field of the same name. A fresh layout manager and adapter are
     * built on each call, so a retry replaces the earlier rows rather than adding to them. Nothing
     * happens if the RecyclerView was not found.
     */
    private void loadList(AwccModulesResult awccModules) {
        if (list != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            // Nested scrolling is turned off so the RecyclerView scrolls as part of the
            // NestedScrollView and not on its own.
            list.setNestedScrollingEnabled(false);
            list.setLayoutManager(layoutManager);
            AwccModuleAdapter adapter = new AwccModuleAdapter(this, awccModules.getModules(), new AwccModuleAdapter.OnModuleSelectedListener() {
                @Override
                public void onModuleSelected(AwccModule module) {
                    // Routing goes by the module's view name. Each target gets the account id,
                    // plus the module's text as its title, so a gridzone module opens
                    // ZonaCuentaActivity under that module's label. A view name with no branch
                    // here ignores the tap.
                    String view = module.getView();
                    if(view.equals("cuentaformview")) {
                        Intent i = new Intent(CuentaActivity.this, InformacionCuentaActivity.class);
                        i.putExtra(InformacionCuentaActivity.ID_CUENTA, id_cuenta);
                        // Only the account information screen also receives the info string from
                        // the launching intent.
                        i.putExtra(InformacionCuentaActivity.INFO, info);
                        i.putExtra(InformacionCuentaActivity.TITLE, module.getText(CuentaActivity.this));
                        startActivity(i);
                    }
                    else if(view.equals("griduser")) {
                        Intent i = new Intent(CuentaActivity.this, UsuariosCuentaActivity.class);
                        i.putExtra(UsuariosCuentaActivity.ID_CUENTA, id_cuenta);
                        i.putExtra(UsuariosCuentaActivity.TITLE, module.getText(CuentaActivity.this));
                        startActivity(i);
                    }
                    else if(view.equals("gridphones")) {
                        Intent i = new Intent(CuentaActivity.this, ContactosCuentaActivity.class);
                        i.putExtra(ContactosCuentaActivity.ID_CUENTA, id_cuenta);
                        i.putExtra(ContactosCuentaActivity.TITLE, module.getText(CuentaActivity.this));
                        startActivity(i);
                    }
                    else if(view.equals("gridzone")) {
                        Intent i = new Intent(CuentaActivity.this, ZonaCuentaActivity.class);
                        i.putExtra(ZonaCuentaActivity.ID_CUENTA, id_cuenta);
                        i.putExtra(ZonaCuentaActivity.TITLE, module.getText(CuentaActivity.this));
                        startActivity(i);
                    }
                    else if(view.equals("medicalinfoview")) {
                        Intent i = new Intent(CuentaActivity.this, MedicalInformationAccountActivity.class);
                        i.putExtra(MedicalInformationAccountActivity.ID_CUENTA, id_cuenta);
                        i.putExtra(MedicalInformationAccountActivity.TITLE, module.getText(CuentaActivity.this));
                        startActivity(i);
                    }
                    else if(view.equals("smartpanicgridview")) {
                        Intent i = new Intent(CuentaActivity.this, SmartPanicCuentaActivity.class);
                        i.putExtra(SmartPanicCuentaActivity.ID_CUENTA, id_cuenta);
                        i.putExtra(SmartPanicCuentaActivity.TITLE, module.getText(CuentaActivity.this));
                        startActivity(i);
                    }
                    else if(view.equals("panelview")) {
                        Intent i = new Intent(CuentaActivity.this, AlarmPanelAccountActivity.class);
                        i.putExtra(AlarmPanelAccountActivity.ID_CUENTA, id_cuenta);
                        i.putExtra(AlarmPanelAccountActivity.TITLE, module.getText(CuentaActivity.this));
                        startActivity(i);
                    }
                    else if(view.equals("multicuentaserviciotecnicoextdelaersearchgridview")) {
                        Intent i = new Intent(CuentaActivity.this, ServicioTecnicoCuentaActivity.class);
                        i.putExtra(ServicioTecnicoCuentaActivity.ID_CUENTA, id_cuenta);
                        i.putExtra(ServicioTecnicoCuentaActivity.TITLE, module.getText(CuentaActivity.this));
                        startActivity(i);
                    }
                    else if(view.equals("recepcionview")) {
                        Intent i = new Intent(CuentaActivity.this, ReporteHistoricoCuentaActivity.class);
                        i.putExtra(ReporteHistoricoCuentaActivity.ID_CUENTA, id_cuenta);
                        i.putExtra(ReporteHistoricoCuentaActivity.TITLE, module.getText(CuentaActivity.this));
                        startActivity(i);
                    }
                    else if(view.equals("llamadagridview")) {
                        Intent i = new Intent(CuentaActivity.this, LlamadasCuentaActivity.class);
                        i.putExtra(LlamadasCuentaActivity.ID_CUENTA, id_cuenta);
                        i.putExtra(LlamadasCuentaActivity.TITLE, module.getText(CuentaActivity.this));
                        startActivity(i);
                    }

                    else if(view.equals("notificacionestabpanelview")) {
                        Intent i = new Intent(CuentaActivity.this, NotificationsAccountActivity.class);
                        i.putExtra(NotificationsAccountActivity.ID_CUENTA, id_cuenta);
                        i.putExtra(NotificationsAccountActivity.TITLE, module.getText(CuentaActivity.this));
                        startActivity(i);
                    }
                    else if(view.equals("horarioview")) {
                        Intent i = new Intent(CuentaActivity.this, AccountSchedulesActivity.class);
                        i.putExtra(AccountSchedulesActivity.ID_CUENTA, id_cuenta);
                        i.putExtra(AccountSchedulesActivity.TITLE, module.getText(CuentaActivity.this));
                        startActivity(i);
                    }
                    else if(view.equals("imagenesview")) {
                        Intent i = new Intent(CuentaActivity.this, ImagenesEventoCuentaActivity.class);
                        i.putExtra(ImagenesEventoCuentaActivity.ID_CUENTA, id_cuenta);
                        i.putExtra(ImagenesEventoCuentaActivity.TITLE, module.getText(CuentaActivity.this));
                        startActivity(i);
                    }
                }
            });
            list.setAdapter(adapter);

            // The failure paths may have hidden the scroll view, so it is shown again here and the
            // retry view is hidden.
            scrollView.setVisibility(View.VISIBLE);
            layRetry.setVisibility(View.GONE);
        }
    }
}

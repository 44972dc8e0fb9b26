/*
 * Loads an account's weekly schedule and then its alternative schedule from the REST server, and
 * draws each one as a ReporteGrafico chart in its own layout. getData(SEMANAL) is the single entry
 * point, used on view creation, on swipe refresh and by the retry button. A successful weekly
 * response chains exactly one getData(ALTERNATIVO), so the two requests run one after the other
 * and not in parallel. Responses are parsed with Gson, and alternative entries are converted into
 * AwccHorario so the same chart view can render both. Network failures and parse failures both
 * show the connection-error toast.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.schedules;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccHorario;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccHorarioAlternativo;
import com.renvatro.android.smartpanicsNG.features.view.ReporteGrafico;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AccountSchedulesFragment  extends  Fragment {

    private static final String TAG = AccountSchedulesFragment.class.getSimpleName();

    /**
     * Argument key under which the hosting activity passes the account id.
     */
    public static String ID_CUENTA = "ID_CUENTA";
    String id_cuenta;

    private RelativeLayout loading;
    private SwipeRefreshLayout swipeContainer;
    private RelativeLayout reintentarLayout;
    private AppCompatButton reintentarButton;

    boolean loadingItems = false;
    ReporteGrafico reporteGrafico;
    ReporteGrafico reporteGraficoAlternativo;

    private RelativeLayout horarioLayout;
    private RelativeLayout horarioAlternativoLayout;
    /**
     * Selector passed to getData and parseResponse. SEMANAL picks the "Horario" table and any
     * other value picks "HorarioAlternativo".
     */
    private final int SEMANAL = 0;
    private final int ALTERNATIVO = 1;

    //**********************************************************************************************
    //region Life Cycle.

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG,"onCreate");
        return inflater.inflate(R.layout.fragment_account_schedules, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without this argument id_cuenta stays null and is concatenated as text into the request
        // path.
        if (getArguments() != null && getArguments().containsKey(ID_CUENTA)) {
            id_cuenta = getArguments().getString(ID_CUENTA);
        }

        horarioLayout = view.findViewById(R.id.layout_horario);
        horarioAlternativoLayout = view.findViewById(R.id.layout_horario_alternativo);
        swipeContainer = view.findViewById(R.id.swipeContainer);
        reintentarLayout = view.findViewById(R.id.layoutReintentar);
        reintentarButton = view.findViewById(R.id.buttonReintentar);
        reintentarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData(SEMANAL);
            }
        });

        loading = view.findViewById(R.id.loading);
        // The loading overlay stays hidden, and progress is shown by the swipe refresh spinner
        // instead.
        loading.setVisibility(View.GONE);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(SEMANAL);
            }
        });

        swipeContainer.setColorSchemeResources(R.color.darkGrayRenvaTro,
                R.color.grayRenvaTro,
                R.color.darkGrayRenvaTro,
                R.color.black);

        // Runs on every view creation, including after recreation, since nothing is saved in
        // onSaveInstanceState.
        getData(SEMANAL);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    //endregion
    //**********************************************************************************************
    //region Networking

    public void getData(final int horario){

        reintentarLayout.setVisibility(View.GONE);

        // Posting defers setRefreshing to the view's message queue, so the spinner is set once the
        // container is attached and laid out.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });

        // For example, with account 42 and SEMANAL the path becomes
        // /Rest/Cuenta/42/Horario?page=1&start=0&limit=25. That asks for the first page of at most
        // 25 entries.
        String tabla = horario == SEMANAL ? "Horario" : "HorarioAlternativo";
        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String url =  RenvaTroApplication.getAppServerData().getIp() +":"+ port  + "/Rest/Cuenta/" + id_cuenta + "/" + tabla + "?page=1&start=0&limit=25";

        url += Util.getTimeStampParam(false);
        String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();

        HttpGetRequest httpGetRequest = new HttpGetRequest(url, token, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean result, String responseData) {

                // A detached fragment has no activity, so the callback returns before it touches
                // any views or the context.
                if (getActivity() == null) {
                    return;
                }

                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }

                if (result) {

                    // The spinner is stopped before parsing. For a weekly response, the chained
                    // alternative request shows it again straight away.
                    swipeContainer.setRefreshing(false);
                    parseResponse(responseData, horario);
                    // The alternative schedule is requested only after the weekly one succeeds, so
                    // a weekly failure means no alternative request is made.
                    if(horario == SEMANAL) {
                        getData(ALTERNATIVO);
                    }

                } else {
                    Toast.makeText(getContext(), R.string.connection_error_android, Toast.LENGTH_LONG).show();
                    swipeContainer.setRefreshing(false);
                }
            }

            @Override
            public void onProgressUpdated(int progress) {

            }
        });

        httpGetRequest.execute();
    }

    //endregion
    //**********************************************************************************************
    //region Layout y Data

    private void setHorarios(List<AwccHorario> aList) {
        // Clearing first makes a refresh replace the previous chart instead of adding a second
        // one.
        horarioLayout.removeAllViews();

        reporteGrafico = new ReporteGrafico(getContext(), aList);
        RelativeLayout.LayoutParams lprams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        reporteGrafico.setLayoutParams(lprams);
        horarioLayout.addView(reporteGrafico);
        horarioLayout.invalidate();
        reporteGrafico.invalidate();
    }

    /**
     * Mirrors setHorarios but targets the alternative layout and keeps its chart in
     * reporteGraficoAlternativo.
     */
    private void setHorariosAlternativos(List<AwccHorario> aList) {
        horarioAlternativoLayout.removeAllViews();
        reporteGraficoAlternativo = new ReporteGrafico(getContext(), aList);
        RelativeLayout.LayoutParams lprams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        reporteGraficoAlternativo.setLayoutParams(lprams);
        horarioAlternativoLayout.addView(reporteGraficoAlternativo);
        horarioAlternativoLayout.invalidate();
        reporteGraficoAlternativo.invalidate();
    }

    /**
     * Deserializes a JSON array whose element type depends on the selector, then hands the result
     * to the matching setter on the UI.
     */
    void parseResponse(String responseData, int horario) {
        try {

            if(horario == SEMANAL) {
                Type founderSetType = new TypeToken<ArrayList<AwccHorario>>() {
                }.getType();
                ArrayList<AwccHorario> aList = new Gson().fromJson(responseData, founderSetType);
                setHorarios(aList);
            } else {
                Type founderSetType = new TypeToken<ArrayList<AwccHorarioAlternativo>>() {}.getType();
                ArrayList<AwccHorarioAlternativo> aList = new Gson().fromJson(responseData, founderSetType);

                // Each alternative entry is wrapped through the AwccHorario constructor, so
                // ReporteGrafico only ever receives AwccHorario lists.
                ArrayList<AwccHorario> aListDestli = new ArrayList<>();
                for (AwccHorarioAlternativo horarioAlt : aList) {
                    aListDestli.add(new AwccHorario(horarioAlt));
                }

                setHorariosAlternativos(aListDestli);
            }

        } catch (Exception e) {
            // Any exception, such as malformed JSON, a type mismatch or a conversion failure, is
            // reported with the same toast as a network error.
            Toast.makeText(getContext(), R.string.connection_error_android, Toast.LENGTH_LONG).show();
        }

    }

    //endregion

}

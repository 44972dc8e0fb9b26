/*
 * Loads an account's SMS and e-mail notifications from the server into the two-section adapter and
 * shows a detail panel for a tapped row. onViewCreated wires the views, then either fetches or,
 * after a recreation, parses the saved SMS JSON again. getData requests the SMS queue, and
 * parseResponse hands its rows to the adapter and then calls getDataMails, whose result
 * parseResponseMails adds as the e-mail section. The two requests therefore always run in that
 * order. getData starts the swipe-refresh spinner, and a failed request or a successful parse
 * stops it.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.notifications;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccNotificacion;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccNotificationMail;
import com.renvatro.android.smartpanicsNG.domain.awcc.IAWCCNotificacion;
import com.renvatro.android.smartpanicsNG.domain.awcc.NotificacionEmailResult;
import com.renvatro.android.smartpanicsNG.domain.awcc.NotificacionResult;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class NotificationsAccountFragment extends Fragment {

    private static final String CURRENT_PAGE = "CURRENT_PAGE";
    private static final String TAG = NotificationsAccountActivity.class.getSimpleName();
    private static final String REST_RESPONSE = "REST_RESPONSE";
    public static String ID_CUENTA = "ID_CUENTA";
    public NotificacionCuentaAdapter listAdapter;
    String id_cuenta;
    TextView labelDestino;
    TextView labelAsunto;
    TextView labelClose;
    View layoutDetail;
    private List<IAWCCNotificacion> lista = new ArrayList<>();
    private RelativeLayout loading;
    private RelativeLayout reintentarLayout;
    private AppCompatButton reintentarButton;
    private ListView list;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Raw JSON of the last successful SMS request; empty means nothing has loaded yet. It is what
     * survives recreation, since the e-mail response is not kept.
     */
    private String restResponse = "";
    /**
     * Page number sent with both requests; it drops by one when a parse fails and resets to 1 in
     * reloadList.
     */
    int currentPage = 1;
    long totalItems = 0;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreate");

        return inflater.inflate(R.layout.notificacion_cuenta, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(ID_CUENTA)) {
            id_cuenta = getArguments().getString(ID_CUENTA);
        }
        layoutDetail = view.findViewById(R.id.layout_detail);
        labelClose = (TextView) view.findViewById(R.id.labelClose);
        labelDestino = (TextView) view.findViewById(R.id.labelDestino);
        labelAsunto = (TextView) view.findViewById(R.id.labelAsunto);
        labelClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutDetail.setVisibility(View.GONE);
            }
        });
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        reintentarLayout = (RelativeLayout) view.findViewById(R.id.layoutReintentar);
        reintentarButton = (AppCompatButton) view.findViewById(R.id.buttonReintentar);
        reintentarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        list = (ListView) view.findViewById(R.id.list);
        list.setDividerHeight(0);
        listAdapter = new NotificacionCuentaAdapter(getActivity(), new ArrayList<>());
        list.setAdapter(listAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns null for section headers and for rows it cannot resolve, so taps
                // on those do nothing.
                IAWCCNotificacion item = listAdapter.getItem(position);
                if (item == null)
                    return;

                // 0 = SMS, 1 = e-mail
                if (item.getNotificationType() == 0) {
                    AwccNotificacion smsItem = (AwccNotificacion) item;
                    labelAsunto.setText(smsItem.getAsunto());
                    labelDestino.setText(String.format("%s: %s", getString(R.string.destination), smsItem.getDestino()));
                    layoutDetail.setVisibility(View.VISIBLE);
                } else if (item.getNotificationType() == 1) {
                    AwccNotificationMail mailItem = (AwccNotificationMail) item;
                    // E-mail rows show their body in the place where SMS rows show their subject.
                    labelAsunto.setText(mailItem.getCuerpo());
                    labelDestino.setText(String.format("%s: %s", getString(R.string.destination), mailItem.getDestino()));
                    layoutDetail.setVisibility(View.VISIBLE);
                }
            }
        });
        loading = (RelativeLayout) view.findViewById(R.id.loading);
        loading.setVisibility(View.GONE);
        // Restores the cached SMS JSON and page so a recreation can skip the SMS request.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(REST_RESPONSE))
                restResponse = savedInstanceState.getString(REST_RESPONSE);
            if (savedInstanceState.containsKey(CURRENT_PAGE))
                currentPage = savedInstanceState.getInt(CURRENT_PAGE, 1);
        }
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadList();
            }
        });
        swipeContainer.setColorSchemeResources(R.color.darkGrayRenvaTro,
                R.color.grayRenvaTro,
                R.color.darkGrayRenvaTro,
                R.color.black);
        // Parsing the saved JSON still triggers a new e-mail request, because parseResponse chains
        // getDataMails.
        if (restResponse.equals("")) {
            getData();
        } else {
            parseResponse(restResponse);
        }
    }

    private void reloadList() {
        // Pull-to-refresh starts again from page 1 and clears the total before fetching.
        currentPage = 1;
        totalItems = 0;
        getData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(REST_RESPONSE, restResponse);
        outState.putInt(CURRENT_PAGE, currentPage);
        super.onSaveInstanceState(outState);
    }

    public void getData() {
        reintentarLayout.setVisibility(View.GONE);
        // Posted rather than called directly, so the spinner change runs on a later pass of the
        // view's message queue.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });
        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        // Asks for 25 SMS rows sorted by que_tfechahora newest first, filtered to this account and
        // excluding que_nEstado 3. id_cuenta goes in unquoted, so an id of 42 yields
        // {"property":"cue_iid","value":42} before URL-encoding.
        String url = RenvaTroApplication.getAppServerData().getIp() + ":" + port + "/Rest/search/smsqueue?page=" + currentPage + "&start=0&limit=25&sort=" + Uri.encode("[{\"property\":\"que_tfechahora\",\"direction\":\"DESC\"}]") + "&filter=" + Uri.encode("[{\"property\":\"cue_iid\",\"value\":" + id_cuenta + "},{\"property\":\"que_nEstado:NOT\",\"value\":3}]");
        url = url + Util.getTimeStampParam(false);

        String awccToken = RenvaTroApplication.getAppConfigData().getAwccUserToken();

        new HttpGetRequest(url, awccToken, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String response) {
                // The fragment may be detached by the time the response arrives; without an
                // activity there is no context for views or toasts, so the result is dropped.
                if (getActivity() == null)
                    return;
                if (loading != null)
                    loading.setVisibility(View.GONE);
                if (success) {
                    // Stored before parsing so onSaveInstanceState keeps the latest successful
                    // response.
                    restResponse = response;
                    parseResponse(response);
                } else {
                    Toast.makeText(getActivity(), R.string.connection_error_android, Toast.LENGTH_LONG).show();
                    swipeContainer.setRefreshing(false);
                }
            }

            @Override
            public void onProgressUpdated(int percent) {

            }
        }).execute();
    }

    void parseResponse(String response) {
        try {
            // Malformed JSON or a null result throws into the catch; the spinner is then left
            // running and no e-mail request is made.
            NotificacionResult result = new Gson().fromJson(response, NotificacionResult.class);
            totalItems = result.getTotal();
            // The spinner stops once the SMS rows are parsed, before the e-mail request starts.
            swipeContainer.setRefreshing(false);
            listAdapter.setSMSList(result.getRows());

            // E-mails are fetched only after the SMS rows are in the adapter, so title1Index
            // already reflects the SMS count when the e-mail rows arrive.
            getDataMails();
        } catch (Exception e) {
            e.printStackTrace();
            currentPage--;
        }
    }

    public void getDataMails() {
        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        // Asks for 25 e-mail records for this account, using the same page number as the SMS
        // request and no sort order.
        String url = RenvaTroApplication.getAppServerData().getIp() + ":" + port + "/Rest/search/SmartMailProgramCuenta?page=" +
                currentPage + "&start=0&limit=25&filter=" +
                Uri.encode("[{\"property\":\"cue_iid\",\"value\":" + id_cuenta + "}]");

        url = url + Util.getTimeStampParam(false);

        String awccToken = RenvaTroApplication.getAppConfigData().getAwccUserToken();

        new HttpGetRequest(url, awccToken, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String response) {
                if (getActivity() == null)
                    return;
                if (success) {
                    parseResponseMails(response);
                } else {
                    Toast.makeText(getActivity(), R.string.connection_error_android, Toast.LENGTH_LONG).show();
                    // A failed e-mail request leaves the SMS section on screen and shows a
                    // connection error.
                    swipeContainer.setRefreshing(false);
                }
            }

            @Override
            public void onProgressUpdated(int percent) {

            }
        }).execute();
    }

    void parseResponseMails(String response) {
        try {
            NotificacionEmailResult result = new Gson().fromJson(response, NotificacionEmailResult.class);
            // Adding the mails only refreshes the view; the SMS section and title1Index stay as
            // parseResponse set them.
            listAdapter.setEMailsList(result.getRows());
            swipeContainer.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
            currentPage--;
        }
    }
}

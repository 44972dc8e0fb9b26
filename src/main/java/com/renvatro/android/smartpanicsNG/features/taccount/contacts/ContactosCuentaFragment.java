/*
 * Loads an account's phone contacts from the REST server, parses the JSON array with Gson and
 * shows the contacts in a ListView. The list also offers pull to refresh, a retry button and more
 * loading when scrolled to the end. lista, currentPage and totalItems are shared by the scroll
 * listener, parseResponse and reloadList. The raw response and the page number go into saved
 * state, so after recreation the fragment parses the saved body again and sends no request.
 * Tapping a row calls that contact's number when the CALL_PHONE permission is granted.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.contacts;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.RequestServiceContact;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ContactosCuentaFragment extends Fragment {

    private static final String TAG = "ContactosCuentaFragment";
    private static final String REST_RESPONSE = "REST_RESPONSE";
    private static final String CURRENT_PAGE = "CURRENT_PAGE";
    public static String ID_CUENTA = "ID_CUENTA";
    String id_cuenta;
    private ListView listContactos;
    /**
     * Mirrors the rows in the adapter; the click handler uses the tapped row position as an index
     * into it.
     */
    private ArrayList<RequestServiceContact> lista = new ArrayList<>();
    private RelativeLayout loading;
    /**
     * Body of the last successful response; an empty string means nothing has been loaded yet.
     */
    private String restResponse = "";
    private RelativeLayout reintentarLayout;
    private AppCompatButton reintentarButton;
    private SwipeRefreshLayout swipeContainer;

    /**
     * Page 1 makes parseResponse replace the list; any higher page makes it append.
     */
    int currentPage = 1;
    /**
     * Size of the last parsed response, not a running total. With a 20 item response, lista is
     * also 20, so 20 < 20 is false and scrolling requests nothing more.
     */
    long totalItems = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG,"onCreate");
        return inflater.inflate(R.layout.contactos_cuenta, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(ID_CUENTA)) {
            id_cuenta = getArguments().getString(ID_CUENTA);
        }
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);

        reintentarLayout = (RelativeLayout) view.findViewById(R.id.layoutReintentarContactos);
        reintentarButton = (AppCompatButton) view.findViewById(R.id.buttonReintentarContactos);
        reintentarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        listContactos = (ListView) view.findViewById(R.id.listContactos);

        listContactos.setDividerHeight(0);

        listContactos.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                try {
                    // ACTION_CALL needs CALL_PHONE; without it a tap does nothing.
                    if (ActivityCompat.checkSelfPermission(getContext(),
                            Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" +
                                lista.get(pos).getTelefono()));
                        startActivity(callIntent);
                    }
                } catch (ActivityNotFoundException activityException) {
                    Log.e("Calling a Phone Number", "Call failed", activityException);
                }
            }
        });

        listContactos.setOnScrollListener(new AbsListView.OnScrollListener() {
            int firstVisibleItem, visibleItemCount, totalItemCount;

            @Override
            public void onScroll(AbsListView view, int firstV, int visibleItem, int totalItem) {
                firstVisibleItem = firstV;
                visibleItemCount = visibleItem;
                totalItemCount = totalItem;

                // This is true whenever the last row is on screen, including an empty list (0 + 0
                // == 0). The refresh check and the size check keep that from sending requests in a
                // loop.
                if ((firstVisibleItem+visibleItemCount == totalItemCount)) {
                    if (!swipeContainer.isRefreshing() && lista.size() < totalItems) {
                        currentPage++;
                        getData();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });

        loading = (RelativeLayout) view.findViewById(R.id.loading);
        loading.setVisibility(View.GONE);


        if (savedInstanceState != null){
            if (savedInstanceState.containsKey(REST_RESPONSE)) {
                restResponse = savedInstanceState.getString(REST_RESPONSE);
            }

            if (savedInstanceState.containsKey(CURRENT_PAGE)) {
                currentPage = savedInstanceState.getInt(CURRENT_PAGE);
            }
        }


        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadList();
            }
        });
        swipeContainer.setColorSchemeResources(R.color.darkGrayRenvaTro, R.color.grayRenvaTro, R.color.darkGrayRenvaTro, R.color.black);
        // With a restored body the list is rebuilt from it and no network request is made.
        if (restResponse.equals("")){
            getData();
        }else{
            parseResponse(restResponse);
        }

    }

    /**
     * Paging is reset and an empty adapter shown before the request, so the response is parsed as
     * page 1 and replaces the list.
     */
    private void reloadList() {
        currentPage = 1;
        totalItems = 0;
        lista = new ArrayList<RequestServiceContact>();
        listContactos.setAdapter(new ContactoCuentaAdapter(getActivity(), lista));
        getData();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The raw body is saved rather than the parsed contacts; onViewCreated parses it again.
        outState.putString(REST_RESPONSE, restResponse);
        outState.putInt(CURRENT_PAGE, currentPage);
        super.onSaveInstanceState(outState);
    }


    public void getData(){
        reintentarLayout.setVisibility(View.GONE);
        // Posting defers the spinner to the view's message queue, since getData can run from
        // onViewCreated before the first layout pass.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });

        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String ip = RenvaTroApplication.getAppServerData().getIp();

        SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.US);
        Calendar cal = Calendar.getInstance();

        String newDate2 = Uri.encode(format.format(cal.getTime()));

        cal.add(Calendar.MONTH, -24);

        format = new SimpleDateFormat("MM-dd-yyyy", Locale.US);


        // The query asks for page=1 and start=0 and sorts by tel_norden ascending, with the sort
        // given as URL-encoded JSON.
        String url = ip + ":" + port + "/Rest/Cuenta/" + id_cuenta + "/Telefono?page=1&start=0&sort="+Uri.encode("[{\"property\":\"tel_norden\",\"direction\":\"ASC\"}]");
        url = url+Util.getTimeStampParam(false);
        // The user token goes to HttpGetRequest with the URL.
        String authToken = RenvaTroApplication.getAppConfigData().getAwccUserToken();

        HttpGetRequest contactsRestRequest = new HttpGetRequest(url, authToken, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String result) {

                // The response can arrive after the fragment has left its activity; views are then
                // left untouched.
                if (getActivity() == null){
                    return;
                }

                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }
                if (success){

                    // The body is stored before parsing, so saved state holds it even when parsing
                    // throws.
                    restResponse = result;
                    parseResponse(result);
                }else{
                    Toast.makeText(getActivity(), R.string.connection_error_android, Toast.LENGTH_LONG).show();
                    swipeContainer.setRefreshing(false);
                }

            }

            @Override
            public void onProgressUpdated(int percent){

            }
        });
        contactsRestRequest.execute();

    }



    void parseResponse(String jsonString){
        try {

            Type listType = new TypeToken<ArrayList<RequestServiceContact>>(){}.getType();

            ArrayList<RequestServiceContact> items = new Gson().fromJson(jsonString, listType);
            // Counts only this response, so a later page that returns fewer items lowers
            // totalItems.
            totalItems = items.size();

            if (currentPage == 1){
                // On page 1 the adapter wraps items, and lista is a separate copy of them.
                listContactos.setAdapter(new ContactoCuentaAdapter(getActivity(), items));
                lista = new ArrayList<>(items);
            }else{
                // add() appends to the list the adapter wraps, and addAll appends the same items
                // to lista, so both keep equal length. For example, 20 items and then 5 more leave
                // both at 25.
                for(RequestServiceContact user : items){
                    ((ContactoCuentaAdapter)listContactos.getAdapter()).add(user);
                }
                ((ContactoCuentaAdapter)listContactos.getAdapter()).notifyDataSetChanged();
                lista.addAll(items);
            }
            swipeContainer.setRefreshing(false);

        } catch (Exception e) {
            e.printStackTrace();
            // A failed parse undoes the page step made by the scroll listener, so the same page is
            // asked for again. The refresh spinner is stopped in this case.
            if (currentPage > 1) {
                currentPage--;
            }
            swipeContainer.setRefreshing(false);
        }

    }



}

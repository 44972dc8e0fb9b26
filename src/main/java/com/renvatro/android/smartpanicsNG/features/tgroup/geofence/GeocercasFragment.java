/*
 * Shows the geofences of one device and lets the user open, add and delete them. The device comes
 * from one of two sources: a SmartPanic, loaded and deleted by REST calls keyed by its IMEI and
 * the geofence id, or a Movil, loaded and deleted through RxJava use cases filtered by its account
 * id. Most branches choose the Movil path when mMovil is non-null and fall back to the SmartPanic
 * path otherwise. Each load stores the raw response in mRestResponse, and parseResponse turns it
 * into a name-sorted lista bound to a fresh GeocercaAdapter. Row taps and the add button open
 * CrearGeocercaActivity for a result, and a RESULT_OK reloads the list; on the SmartPanic path it
 * also calls requestUserUpdate.
 */
package com.renvatro.android.smartpanicsNG.features.tgroup.geofence;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Geocerca;
import com.renvatro.android.smartpanicsNG.domain.SmartPanic;
import com.renvatro.android.smartpanicsNG.domain.awcc.Movil;
import com.renvatro.android.smartpanicsNG.features.common.movil.MovilRemoveGeocercaUseCase;
import com.renvatro.android.smartpanicsNG.features.common.pet.GetGeocercaMovilUseCase;
import com.renvatro.android.smartpanicsNG.networking.TokenType;
import com.renvatro.android.smartpanicsNG.networking.http.HttpDeleteRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpPostStringRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * lista and the adapter on listGeocercas are always replaced together, so an adapter position is
 * also an index into lista for clicks, context-menu deletes and trash-icon deletes.
 */
public class GeocercasFragment extends Fragment {

    private static final String TAG = "GeocercasFragment";

    /**
     * These keys serve both the fragment arguments and the saved instance state, so onCreate can
     * read either bundle the same way.
     */
    private static final String EXTRA_DEVICE_OBJECT = "EXTRA_DEVICE_OBJECT";
    private static final String EXTRA_DEVICE_OBJECT_PET = "EXTRA_DEVICE_OBJECT_PET";
    private static final String EXTRA_RESPONSE = "EXTRA_RESPONSE";
    private static final String EXTRA_IS_PET = "EXTRA_IS_PET";
    /**
     * Request code used by both the row-click and add-button launches, and the only code
     * onActivityResult acts on.
     */
    public static final int GEOCERCA_REQUEST = 1000;

    private RelativeLayout loading;

    private ListView listGeocercas;
    /**
     * Replaced rather than mutated: each load or failure assigns a new list, and a new adapter is
     * built over it.
     */
    private ArrayList<Geocerca> lista = new ArrayList<>();
    /**
     * The empty string means nothing has been fetched yet; onViewCreated uses it to choose between
     * a network request and re-parsing a saved response.
     */
    private String mRestResponse = "";
    private SmartPanic mSmartPanic;
    private Movil mMovil;
    private boolean isPet;
    private String mPushToken;
    private RelativeLayout mLayMain;
    private RelativeLayout reintentarLayout;
    private AppCompatButton reintentarButton;
    private AppCompatButton buttonAgregarGeocerca;
    private TextView mTxtNoAvailable;


    /**
     * Only the SmartPanic extra is set, so mMovil stays null and isPet stays false, which selects
     * the REST path throughout.
     */
    public static GeocercasFragment newInstance(SmartPanic sp) {
        GeocercasFragment myFragment = new GeocercasFragment();

        Bundle args = new Bundle();
        args.putParcelable(EXTRA_DEVICE_OBJECT, sp);
        myFragment.setArguments(args);

        return myFragment;
    }

    /**
     * A non-null Movil selects the use-case path whatever isPet holds; isPet is only forwarded to
     * the editor when a row is opened.
     */
    public static GeocercasFragment newInstance(Movil sp, boolean isPet) {
        GeocercasFragment myFragment = new GeocercasFragment();

        Bundle args = new Bundle();
        args.putParcelable(EXTRA_DEVICE_OBJECT_PET, sp);
        args.putBoolean(EXTRA_IS_PET, isPet);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // Saved state takes precedence over the arguments, because it also carries the last raw
        // response, which spares a reload after recreation.
        if (savedInstanceState != null) {
            mSmartPanic = savedInstanceState.getParcelable(EXTRA_DEVICE_OBJECT);
            mMovil = savedInstanceState.getParcelable(EXTRA_DEVICE_OBJECT_PET);
            isPet = savedInstanceState.getBoolean(EXTRA_IS_PET);
            mRestResponse = savedInstanceState.getString(EXTRA_RESPONSE);
        } else {
            // Arguments are required here; both factories set them.
            mSmartPanic = getArguments().getParcelable(EXTRA_DEVICE_OBJECT);
            mMovil = getArguments().getParcelable(EXTRA_DEVICE_OBJECT_PET);
            isPet = getArguments().getBoolean(EXTRA_IS_PET);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        return inflater.inflate(R.layout.fragment_geocercas, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTxtNoAvailable = (TextView) view.findViewById(R.id.fra_geocercas_txt_noavailable);
        mLayMain = (RelativeLayout) view.findViewById(R.id.fra_geocercas_lay_main);

        // Reintentar (no internet or server error)
        reintentarLayout = (RelativeLayout) view.findViewById(R.id.view_retry);
        reintentarButton = (AppCompatButton) view.findViewById(R.id.btn_retry);
        // Retry picks the source by mSmartPanic being set, while other branches test mMovil; with
        // either factory only one of the two is set, so both tests reach the same loader.
        reintentarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mSmartPanic) {
                    getData();
                } else {
                    getDataMovil();
                }
            }
        });

        // Componenet UI
        listGeocercas = (ListView) view.findViewById(R.id.listGeocercas);
        registerForContextMenu(listGeocercas);
        listGeocercas.setDividerHeight(0);
        listGeocercas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View arg1, int index, long id) {
                // index maps straight into lista because the adapter was built over this same
                // list.
                Geocerca g = (Geocerca) lista.get(index);
                Intent intent = new Intent(getActivity(), CrearGeocercaActivity.class);
                intent.putExtra(CrearGeocercaActivity.ID, g.getId());
                intent.putExtra(CrearGeocercaActivity.NOMBRE, g.getNombre());
                intent.putExtra(CrearGeocercaActivity.LATITUD, g.getLatitud());
                intent.putExtra(CrearGeocercaActivity.LONGITUD, g.getLongitud());
                intent.putExtra(CrearGeocercaActivity.RADIO, g.getRadio());
                intent.putExtra(CrearGeocercaActivity.GEOTYPE, g.getGeoType());
                // For a Movil the editor always receives ENABLED as 1 and the account id. For a
                // SmartPanic it gets the row's own enabled flag and IMEI.
                if (null != mMovil) {
                    intent.putExtra(CrearGeocercaActivity.CUENTA_ID, mMovil.getCuentaId());
                    intent.putExtra("IS_PET", isPet);
                    intent.putExtra(CrearGeocercaActivity.ENABLED, 1);
                } else {
                    intent.putExtra(CrearGeocercaActivity.ENABLED, g.getEnabled());
                    intent.putExtra(CrearGeocercaActivity.IMEI, g.getImei());
                }
                startActivityForResult(intent,GEOCERCA_REQUEST);
            }
        });

        buttonAgregarGeocerca = (AppCompatButton) view.findViewById(R.id.buttonAgregarGeocerca);
        buttonAgregarGeocerca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CrearGeocercaActivity.class);
                    // On the Movil path IS_PET is sent as true whatever isPet holds, so the result
                    // comes back through the Movil reload branch of onActivityResult.
                    if (null != mMovil) {
                        intent.putExtra(CrearGeocercaActivity.CUENTA_ID, mMovil.getCuentaId());
                        intent.putExtra("IS_PET", true);
                    } else {
                        // Reaching this branch needs mSmartPanic to be non-null.
                        intent.putExtra(CrearGeocercaActivity.IMEI, mSmartPanic.getImei());
                    }
                    startActivityForResult(intent,GEOCERCA_REQUEST);
            }
        });

        loading = (RelativeLayout) view.findViewById(R.id.view_loading);
        // Kept hidden until a loader starts. Each loader's callbacks hide it again, checking first
        // that it is non-null.
        loading.setVisibility(View.GONE);
        // A Movil always shows the list. A SmartPanic shows it only when its group flag is not 1
        // or its IMEI equals this phone's; otherwise the "not available" text replaces the whole
        // main layout.
        if (null != mMovil) {
            mLayMain.setVisibility(View.VISIBLE);
            mTxtNoAvailable.setVisibility(View.GONE);
            getDataMovil();
        } else {
            // Get data
            if (mSmartPanic != null && ((mSmartPanic.getGroupEnabled() != 1 || mSmartPanic.getImei().equals(ToolBox.getDeviceImei(getActivity()))))) {
                mLayMain.setVisibility(View.VISIBLE);
                mTxtNoAvailable.setVisibility(View.GONE);
                // A response restored from saved state is re-parsed with no request. Only the
                // empty initial value triggers getData.
                if (mRestResponse.equals("")) {
                    getData();
                } else {
                    parseResponse(mRestResponse);
                }
            } else {
                mTxtNoAvailable.setVisibility(View.VISIBLE);
                mLayMain.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shared by the adapter's trash icon and the context menu. The Movil path deletes by the
     * Geocerca object, and the REST path deletes by the row index, which it resolves itself.
     */
    GeocercaAdapter.GeocercaAdapterListener adapterListener = new GeocercaAdapter.GeocercaAdapterListener() {
        @Override
        public void onTrashIconClicked(int index) {
            if (mMovil != null) {
                removeGeofenceForMovil(lista.get(index));
            } else {
                removeGeofence(index);
            }
        }
    };

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == R.id.listGeocercas) {
            // Group 0, item id 0, order 0; onContextItemSelected relies on the item id being 0.
            menu.add(0, 0, 0, R.string.delete);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Item id 0 is the single delete entry added in onCreateContextMenu; it deletes the way
        // the row's trash icon does, by the geofence's source.
        if (item.getItemId() == 0) {
            adapterListener.onTrashIconClicked(info.position);
        }
        // Returns true for every item, so no other handler sees the selection.
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the raw response is saved, not the parsed list; onViewCreated rebuilds lista from
        // it.
        outState.putString(EXTRA_RESPONSE, mRestResponse);
        outState.putParcelable(EXTRA_DEVICE_OBJECT, mSmartPanic);
        outState.putParcelable(EXTRA_DEVICE_OBJECT_PET, mMovil);
        outState.putBoolean(EXTRA_IS_PET, isPet);
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs the removal use case on the io scheduler and receives the result on the main thread. On
     * success it shows a toast and reloads through getDataMovil; on error it only shows a toast,
     * and the list stays as it was.
     */
    protected void removeGeofenceForMovil(Geocerca g) {
        loading.setVisibility(View.VISIBLE);
        DisposableObserver<String> pushTokenObserver = new DisposableObserver<String>() {
            @Override
            public void onNext(String response) {
                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }
                // Activity may not exist at this point
                Activity activity = getActivity();
                // The loading view is hidden before this check, so a detached fragment still
                // clears its spinner reference but shows no toast and does not reload.
                if (activity == null) return;

                Toast.makeText(getActivity(), R.string.delete_geofence_ok, Toast.LENGTH_LONG).show();
                getDataMovil();
            }

            @Override
            public void onError(Throwable e) {
                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.delete_geofence_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onComplete() {
            }
        };
        MovilRemoveGeocercaUseCase getData = new MovilRemoveGeocercaUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
        getData.setId(g.getId());
        getData.execute(pushTokenObserver);
    }

    /**
     * Sends DELETE ip:port/rest/smarttrackgeofense/<id> plus the timestamp parameter, with a
     * HYBRID token. The list is reloaded only on success.
     */
    protected void removeGeofence(int n) {
        Geocerca g = lista.get(n);
        loading.setVisibility(View.VISIBLE);
        String puerto = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String url = RenvaTroApplication.getAppServerData().getIp() + ":" + puerto + "/rest/smarttrackgeofense/" + g.getId();
        RenvaTroApplication.getAppConfigData().getAwccUserToken();
        // true is passed here, where the URL has no query string yet; getData passes false after
        // its own ?limit=...&filter= query.
        url += Util.getTimeStampParam(true);

        new HttpDeleteRequest(url, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String response) {
                if (loading != null)
                    loading.setVisibility(View.GONE);
                if (success) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.delete_geofence_ok, Toast.LENGTH_LONG).show();
                        // getData and requestUserUpdate each start their own request;
                        // requestUserUpdate reads mSmartPanic, so this branch relies on the
                        // SmartPanic path.
                        getData();
                        // Request user update if this is for another
                        requestUserUpdate();
                    }
                } else {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.delete_geofence_error, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onProgressUpdated(int percent) {
            }
        }, TokenType.HYBRID).execute();
    }

    /**
     * Loads the account's geofences with a two-part filter: MetaData LIKENOT "polyline", and
     * cuentaId equal to the account id. The id is inserted unquoted, so for account 42 the filter
     * ends with {"property":"cuentaId","value":42}.
     */
    private void getDataMovil() {
        reintentarLayout.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        DisposableObserver<String> observer = new DisposableObserver<String>() {
            @Override
            public void onNext(String response) {
                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }
                // mLayMain is shown again here, although it was never hidden on the Movil path.
                mLayMain.setVisibility(View.VISIBLE);
                mRestResponse = response;
                parseResponse(mRestResponse);
            }

            @Override
            public void onError(Throwable e) {
                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }
                if (getActivity() != null) {
                    // A failed load swaps in an empty list and adapter, so positions from earlier
                    // rows can no longer reach a delete, and retry is shown.
                    lista = new ArrayList<>();
                    GeocercaAdapter adapter = new GeocercaAdapter(getActivity(), lista, mMovil != null);
                    adapter.setGeocercaAdapterListener(adapterListener);
                    listGeocercas.setAdapter(adapter);
                    reintentarLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onComplete() {
            }
        };
        GetGeocercaMovilUseCase getData = new GetGeocercaMovilUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
        getData.setfilters("[{\"property\":\"MetaData:LIKENOT\",\"value\":\"polyline\"},{\"property\":\"cuentaId\",\"value\":"+mMovil.getCuentaId()+"}]");
        getData.execute(observer);
    }

    /**
     * Fetches up to 1000 geofences filtered by the device IMEI. For IMEI 123 the filter
     * [{"property":"Imei","value":"123"}] is URL-encoded with Uri.encode and placed after filter=.
     */
    public void getData() {
        // Show progress
        reintentarLayout.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        String puerto = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String filter = "[{\"property\":\"Imei\",\"value\":\"" + mSmartPanic.getImei() + "\"}]";
        String url = RenvaTroApplication.getAppServerData().getIp() +
                ":" + puerto +
                "/rest/smarttrackgeofense/?limit=1000&filter=" + Uri.encode(filter);
        url += Util.getTimeStampParam(false);

        RenvaTroApplication.getAppConfigData().getAwccUserToken();
        Log.i("GEOFENCES", url);

        HttpRequestListener requestListener = new HttpRequestListener() {

            @Override
            public void onRequestFinished(boolean success, String result) {
                if (loading != null)
                    loading.setVisibility(View.GONE);
                if (success) {
                    if (getActivity() != null) {
                        // The response is kept only while attached, so a late result never
                        // overwrites mRestResponse after the fragment has been detached.
                        mRestResponse = result;
                        parseResponse(mRestResponse);
                    }
                } else {
                    if (getActivity() != null) {
                        // Same reset as the Movil path: an empty list, a fresh adapter and the
                        // retry view.
                        lista = new ArrayList<>();
                        GeocercaAdapter adapter = new GeocercaAdapter(getActivity(), lista, mMovil != null);
                        adapter.setGeocercaAdapterListener(adapterListener);
                        listGeocercas.setAdapter(adapter);
                        reintentarLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onProgressUpdated(int progress) {

            }
        };

        HttpGetRequest get = new HttpGetRequest(url, requestListener, TokenType.HYBRID);
        get.execute();
    }

    /**
     * Expects a JSON object with a "rows" array and parses each row with Geocerca.parseJson. The
     * flag passed is true on the Movil path and false otherwise.
     */
    void parseResponse(String response) {
        try {
            ArrayList<Geocerca> parsed = new ArrayList<>();
            // Any exception, such as malformed JSON, a missing "rows" key or a null name during
            // sorting, falls to the catch below, which shows retry and leaves lista as it was.
            JSONObject jsonResponse = new JSONObject(response);
            JSONArray json = jsonResponse.getJSONArray("rows");
            for (int i = 0; i < json.length(); i++) {
                Geocerca g = new Geocerca();
                // One row that fails to parse drops the whole response: lista and the adapter keep
                // the rows shown, and retry is shown.
                if (g.parseJson(json.getJSONObject(i), mMovil != null)) {
                    parsed.add(g);
                } else {
                    reintentarLayout.setVisibility(View.VISIBLE);
                    return;
                }
            }

            // The view may already be gone when a late response arrives; the parsed list is then
            // dropped.
            if (listGeocercas == null)
                return;
            // Sorted case-insensitively by name, so rows named "beta" and "Alpha" appear as Alpha,
            // beta.
            Collections.sort(parsed, new Comparator<Geocerca>() {

                @Override
                public int compare(Geocerca g1, Geocerca g2) {
                    return g1.getNombre().compareToIgnoreCase(g2.getNombre());
                }
            });

            // lista changes only once the whole response has parsed and the fragment is attached,
            // so a partial parse never reaches the list.
            if (getActivity() != null) {
                lista = parsed;
                // The same flag as parseJson receives: true only on the Movil path.
                GeocercaAdapter adapter = new GeocercaAdapter(getActivity(), lista, mMovil == null ? false : true);
                adapter.setGeocercaAdapterListener(adapterListener);
                listGeocercas.setAdapter(adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reintentarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only on GEOCERCA_REQUEST with RESULT_OK. The source is chosen by the IS_PET extra the
     * editor returns, not by mMovil; null data or a missing extra falls to the SmartPanic reload.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GEOCERCA_REQUEST) {
            if (resultCode == Activity.RESULT_OK){
                if (data != null && data.getBooleanExtra("IS_PET", false)) {
                    getDataMovil();
                } else {
                    getData();
                    // Request user update if this is for another
                    requestUserUpdate();
                }
            }
        }
    }

    /**
     * For another person's device with a push token, this queues a push whose data action is
     * UPDATE_LOGIN, addressed to that token. For this phone's own device it calls doLogin. For
     * another device without a token it does nothing. mSmartPanic must be non-null.
     */
    private void requestUserUpdate() {
        if (mSmartPanic.getPushToken() != null && !mSmartPanic.getImei().equals(ToolBox.getDeviceImei(getContext()))) {
            JSONObject object = new JSONObject();
            try {
                object.put("Name", "");
                object.put("ppq_estado", 0);
                // ppq_msg holds the push payload as a JSON string built by concatenation; the
                // token is inserted raw between the quotes of "to".
                object.put("ppq_msg", "{\"data\":{\"action\":\"UPDATE_LOGIN\"},\"notification\":{\"content_available\":true},\"to\":\"" + mSmartPanic.getPushToken() + "\"}");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String puerto = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
            String url = RenvaTroApplication.getAppServerData().getIp() + ":" + puerto +
                    "/rest/p_push_queue/" + Util.getTimeStampParam(true);
            Log.i("PUSH REQUEST", url);
            String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();

            HttpRequestListener requestListener = new HttpRequestListener() {

                @Override
                public void onRequestFinished(boolean success, String result) {
                    // Logged whether or not the request succeeded; the result is not inspected.
                    Log.i("PUSH REQUEST", "Push notification requested for user");
                }

                @Override
                public void onProgressUpdated(int progress) {

                }
            };

            // An exception from building or starting the POST is swallowed, so the user sees no
            // sign that the push was not queued.
            try {
                HttpPostStringRequest post = new HttpPostStringRequest(url, "application/json", object.toString(), token, requestListener);
                post.execute();
            } catch (Exception e) {
            }
        } else {
            if (mSmartPanic.getImei().equals(ToolBox.getDeviceImei(getContext()))) {
                RenvaTroApplication.getAppContext().doLogin();
            }
        }
    }
}

/*
 * Lists the group's members, first the device accounts from an HTTP search and then pets from
 * GroupUseCase. On each onResume, getData fetches the accounts, then getPets may append the pets
 * before the combined list goes to GroupListAdapter. Both steps share the field lista. getData
 * replaces it on every response and orders it as group-enabled accounts first, then the others,
 * each sorted by name ignoring case; getPets appends pet rows after them. The loading and retry
 * views are toggled along the way, and the retry button runs getData again. Tapping a row opens
 * GroupMemberActivity, and the add button opens ConfigureGroupActivity, after which the next
 * onResume reloads the list.
 */
package com.renvatro.android.smartpanicsNG.features.home.fragments.group;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.CuentaModel;
import com.renvatro.android.smartpanicsNG.domain.SmartPanic;
import com.renvatro.android.smartpanicsNG.domain.awcc.Movil;
import com.renvatro.android.smartpanicsNG.features.common.usecase.GroupUseCase;
import com.renvatro.android.smartpanicsNG.features.tgroup.ConfigureGroupActivity;
import com.renvatro.android.smartpanicsNG.features.tgroup.GroupMemberActivity;
import com.renvatro.android.smartpanicsNG.features.tvehicles.model.MovilesEntity;
import com.renvatro.android.smartpanicsNG.networking.TokenType;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.sharedpreferences.configuregrouppref.GroupConfigSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.AppParams;
import com.renvatro.android.smartpanicsNG.utils.Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupListFragment extends Fragment {
    private static final String TAG = GroupListFragment.class.getSimpleName();

    public static final int ADD_MEMBER_REQUEST = 2000;

    private ListView listDispositivos;
    private GroupListAdapter adapter;
    private ArrayList<CuentaModel> lista;
    private GroupUseCase groupUseCase;
    private RelativeLayout loading, reintentarLayout;
    private AppCompatButton reintentarButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The use case gets the io scheduler and the Android main-thread scheduler; the observer
        // in getPets updates views directly, so it relies on results arriving on the main thread.
        groupUseCase = new GroupUseCase(Schedulers.io(), AndroidSchedulers.mainThread());

        Log.d(TAG, "@_ onCreate Group List Fragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatButton buttonAddMember;

        loading         = view.findViewById(R.id.loading);
        reintentarLayout = view.findViewById(R.id.view_retry);
        reintentarButton = view.findViewById(R.id.btn_retry);
        listDispositivos = view.findViewById(R.id.listDispositivos);
        buttonAddMember  = view.findViewById(R.id.fra_grupo_map_btn_config_member);

        // Hidden at first; getData, run from onResume, shows it while loading.
        loading.setVisibility(View.GONE);
        reintentarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        listDispositivos.setDividerHeight(0);
        listDispositivos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes lista directly, which lines up with the rows shown because the
                // adapter is handed this same list object after each load.
                CuentaModel model = lista.get(position);
                Intent intent = new Intent(getActivity(), GroupMemberActivity.class);
                intent.putExtra(GroupMemberActivity.TYPE_OBJECT, model.getType());

                if (model.getType() == 2) {
                    // A device with an empty IMEI opens nothing; the adapter also disables such
                    // rows, so clicks on them normally don't reach here.
                    if (model.getCuenta().getImei().equals("")) return;
                    intent.putExtra(GroupMemberActivity.DEVICE_OBJECT, model.getCuenta());
                }
                else
                    intent.putExtra(GroupMemberActivity.DEVICE_OBJECT, (Parcelable) model.getPet());

                startActivity(intent);
            }
        });
        buttonAddMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(
                        new Intent(getActivity(), ConfigureGroupActivity.class),
                        ADD_MEMBER_REQUEST);
            }
        });
    }

    public void getData() {
        reintentarLayout.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        String IPPort = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        // Builds the host as ip:port from the app server data.
        String IPAddress =  RenvaTroApplication.getAppServerData().getIp() + ":" + IPPort;

        // The filter JSON limits rows to this group and account, and Uri.encode makes its quotes
        // and brackets safe as a query value; for example, group 5 and account 9 give
        // [{"property":"GrupoId","value":5},{"property":"CuentaId","value":9}] before encoding.
        // limit=1000 caps the number of rows returned.
        String extraParam = "limit=1000&filter=" + Uri.encode (
                "[{\"property\":\"GrupoId\",\"value\":" + RenvaTroApplication.getAppConfigData().getGrupoId() + "}," +
                "{\"property\":\"CuentaId\",\"value\":" + RenvaTroApplication.getAppConfigData().getAccountId() + "}]"
        );

        String httpURL = IPAddress + "/rest/search/smartpaniccuenta?" + extraParam +
                Util.getTimeStampParam(false);
        RenvaTroApplication.getAppConfigData().getAwccUserToken();

        Log.i("GRUPO", httpURL);

        HttpGetRequest httpRequest = new HttpGetRequest(httpURL, new HttpRequestListener() {
            @Override
            public void onProgressUpdated(int progress) {

            }

            @Override
            public void onRequestFinished(boolean isSuccess, String responseString) {
                // The response can arrive after the fragment has detached; a null activity means
                // stop without touching any views.
                if (getActivity() == null) return;

                // A new list is made on every response, so the adapter must be given it again
                // through setList.
                lista = new ArrayList<>();

                if (isSuccess) {
                    try {
                        JSONObject object = new JSONObject(responseString);
                        JSONArray jsonArray = object.getJSONArray("rows");

                        // Stores the count of raw rows, even if a row later fails to parse.
                        GroupConfigSharedPreferenceRepository.setConfigureGroupTotal(jsonArray.length());

                        for (int i = 0; i < jsonArray.length(); i++) {
                            SmartPanic cuenta = new SmartPanic();

                            // A single unparsable row aborts the whole load: the retry view shows
                            // and the list is emptied.
                            if (cuenta.parseJson(jsonArray.getJSONObject(i))) {
                                CuentaModel cuentaModel = new CuentaModel(cuenta);

                                lista.add(cuentaModel);
                            }
                            else {
                                reintentarLayout.setVisibility(View.VISIBLE);
                                lista.clear();
                                break;
                            }
                        }
                    }
                    catch (Exception e) {
                        // Any JSON error, such as a missing "rows" array, shows the retry view;
                        // rows parsed before the error stay in lista.
                        e.printStackTrace();
                        reintentarLayout.setVisibility(View.VISIBLE);
                    }
                }
                else
                    reintentarLayout.setVisibility(View.VISIBLE);

                if (listDispositivos != null) {
                    ArrayList<CuentaModel> listGroup = new ArrayList<>();
                    ArrayList<CuentaModel> listNoGroup = new ArrayList<>();

                    for (CuentaModel cuenta : lista) {
                        // Only device accounts are in lista at this point; pets are added later in
                        // getPets, so getCuenta applies to every item here.
                        if (cuenta.getCuenta().getGroupEnabled() == 1)
                            listGroup.add(cuenta);
                        else
                            listNoGroup.add(cuenta);
                    }

                    Collections.sort(listGroup, new Comparator<CuentaModel>() {
                        @Override
                        public int compare(CuentaModel o1, CuentaModel o2) {
                            return o1.getCuenta().getNombre().compareToIgnoreCase(o2.getCuenta().getNombre());
                        }
                    });

                    Collections.sort(listNoGroup, new Comparator<CuentaModel>() {
                        @Override
                        public int compare(CuentaModel o1, CuentaModel o2) {
                            return o1.getCuenta().getNombre().compareToIgnoreCase(o2.getCuenta().getNombre());
                        }
                    });

                    // Group-enabled accounts come first, then the rest, each sorted A to Z
                    // ignoring case; for example "bob"(1), "Ann"(0) and "alex"(1) become alex,
                    // bob, Ann.
                    lista.clear();
                    lista.addAll(listGroup);
                    lista.addAll(listNoGroup);

                    // The retry view's visibility serves as the error flag: when it is shown,
                    // loading is hidden, any existing adapter gets the empty or partial list, and
                    // pets are not fetched.
                    if (reintentarLayout.getVisibility() == View.VISIBLE) {
                        loading.setVisibility(View.GONE);
                        updateAdapter();
                        return;
                    }

                    // On success the rest of the work goes to getPets, which hides loading and
                    // fills the adapter.
                    getPets();
                }
            }
        }, TokenType.HYBRID);

        httpRequest.execute();
    }

    private void getPets() {
        // When the user token equals AppParams.OAUTH_TOKEN, pets are skipped and only the accounts
        // are shown.
        if (RenvaTroApplication.getAppConfigData().getAwccUserToken().equals(AppParams.OAUTH_TOKEN)) {
            if (loading != null)
                loading.setVisibility(View.GONE);

            // When the list is empty no adapter is created, but an existing one is still given
            // the empty list.
            if (lista.size() > 0 || adapter != null) {
                // getData makes a new lista on every load, so the adapter is given it again.
                if (adapter != null) {
                    adapter.setList(lista);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter = new GroupListAdapter(getActivity(), lista);
                    listDispositivos.setAdapter(adapter);
                }
            }
        }
        else {
            reintentarLayout.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);

            HashMap<String, String> filter = new HashMap<>();
            // The filter asks for tip_nTipo 3. Each returned Movil is wrapped in a CuentaModel and
            // appended, unsorted, after the sorted accounts.
            filter.put("tip_nTipo", "3");
            groupUseCase.setFilters(filter);
            groupUseCase.execute(new DisposableObserver<MovilesEntity>() {
                @Override
                public void onNext(MovilesEntity movilesEntity) {
                    if (movilesEntity.isSuccess()) {
                        for(Movil movil : movilesEntity.getRows()){
                            CuentaModel cuentaModel = new CuentaModel(movil);
                            lista.add(cuentaModel);
                        }

                        // Same rule as above: the adapter is created only once there are rows, and
                        // an existing adapter is always given the new list.
                        if (lista.size() > 0 || adapter != null) {
                            if (adapter != null) {
                                adapter.setList(lista);
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter = new GroupListAdapter(getActivity(), lista);
                                listDispositivos.setAdapter(adapter);
                            }
                        }
                    } else {
                        // A failed response shows the retry view but keeps the accounts already in
                        // lista and shows them through any existing adapter; loading is hidden in
                        // onComplete.
                        reintentarLayout.setVisibility(View.VISIBLE);
                        updateAdapter();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // The retry view and the current lista are shown as on a failed response, so
                    // the accounts loaded so far stay visible.
                    if (reintentarLayout != null)
                        reintentarLayout.setVisibility(View.VISIBLE);
                    updateAdapter();
                }

                @Override
                public void onComplete() {
                    if (loading != null)
                        loading.setVisibility(View.GONE);
                }
            });
        }
    }

    private void updateAdapter() {
        // Only updates an existing adapter; when there is none, nothing is shown.
        if (adapter != null) {
            adapter.setList(lista);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a member is added, onResume, which follows, reloads the whole list with it.
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, including a return from GroupMemberActivity or
        // ConfigureGroupActivity, so each return to the screen shows fresh server data.
        getData();
    }

}

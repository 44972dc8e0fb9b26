/*
 * Lists the image events of one account and opens a tapped image in ImageViewActivity.
 * onViewCreated reads the account id, wires the retry button, the row click and pull-to-refresh,
 * then restores the list or calls getData. getData sends an HTTP GET, and its callback passes the
 * body to parseResponse. parseResponse replaces `lista` and installs a new adapter over it. That
 * shared field is what clicks index into and what onSaveInstanceState saves as JSON.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.events.images;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccImagenEvento;
import com.renvatro.android.smartpanicsNG.domain.awcc.ImagenesEventoResult;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia.ImageViewActivity;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ImagenEventoCuentaFragment extends Fragment {

	/**
	 * This is the argument key that the activity uses when it creates this fragment.
	 */
	public static String ID_CUENTA = "ID_CUENTA";
	private static final String REST_RESPONSE = "REST_RESPONSE";
	private static final String TAG = "ImagenEventoCuentaFragment";
	private ListView listView;
	private List<AwccImagenEvento> lista = new ArrayList<AwccImagenEvento>();
	String id_cuenta;
	
	private RelativeLayout loading;
	private RelativeLayout reintentarLayout;
	private AppCompatButton reintentarButton;
	private SwipeRefreshLayout swipeContainer;

	/**
	 * An empty string means no data has been received or restored yet.
	 */
	private String restResponse = "";
	
	boolean loadingItems = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Log.d(TAG, "onCreate");
      return inflater.inflate(R.layout.imagenes_evento_cuenta, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null && getArguments().containsKey(ID_CUENTA))
            id_cuenta = getArguments().getString(ID_CUENTA);

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        reintentarLayout = (RelativeLayout) view.findViewById(R.id.layoutReintentar);

        reintentarButton = (AppCompatButton) view.findViewById(R.id.buttonReintentar);
        reintentarButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getData();
            }
        });

        listView = (ListView) view.findViewById(R.id.list);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into `lista`, because every adapter set here wraps
                // that same list.
                AwccImagenEvento imagenEvento = lista.get(position);
                String PORT = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
                // Builds host:port/rest/upload/get, with the folder prefixed by "video\" and
                // ".jpg" added to the file name, both URI-encoded. For example, carpeta "A1"
                // becomes Path=video%5CA1. The user token goes in as a query parameter.
                String url = RenvaTroApplication.getAppServerData().getIp()+":"+PORT+"/rest/upload/get?" +
                        "search=RenvatroMiscFile&download=false&"+
                        "Path="+Uri.encode("video\\"+imagenEvento.getCarpeta())+"&"+
                        "mimetype=image%2Fjpeg&" +
                        "filename="+Uri.encode(imagenEvento.getArchivo()+".jpg")+"&"+
                        "Oauth_Token="+ RenvaTroApplication.getAppContext().getAwccUserToken();

                Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                intent.putExtra("EXTRA_MULTI_URL", url);
                startActivity(intent);
            }
        });

        // The saved value is the JSON of the list written by onSaveInstanceState, not the raw
        // server body.
        if (savedInstanceState != null && savedInstanceState.containsKey(REST_RESPONSE))
            restResponse = savedInstanceState.getString(REST_RESPONSE);

        loading = (RelativeLayout) view.findViewById(R.id.loading);
        loading.setVisibility(View.GONE);

        // Implicitly associating the OnRefreshListener method with the SwipeRefreshLayout
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadList();
            }
        });

        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(R.color.darkGrayRenvaTro,
                R.color.grayRenvaTro,
                R.color.darkGrayRenvaTro,
                R.color.black);
        
        // There are three cases. With nothing loaded, it fetches. After recreation, it rebuilds
        // the list from the saved JSON. If the view was rebuilt while this instance kept its
        // fields, it re-binds the existing `lista`.
        if (restResponse.equals("")) {
            getData();
        } else if (savedInstanceState != null) {
            // A TypeToken is needed because a plain List class loses its element type at runtime,
            // and Gson would otherwise build untyped maps.
            Type listType = new TypeToken<ArrayList<AwccImagenEvento>>(){}.getType();
            lista = new Gson().fromJson(restResponse, listType);
            listView.setAdapter(new ImagenEventoCuentaAdapter(getActivity(), lista));
        } else {
            listView.setAdapter(new ImagenEventoCuentaAdapter(getActivity(), lista));
        }
    }
	
	/**
	 * Installs an empty adapter first so old rows disappear while the new request is in flight.
	 */
	private void reloadList() {
		lista = new ArrayList<AwccImagenEvento>();
		listView.setAdapter(new ImagenEventoCuentaAdapter(getActivity(), lista));
		
		getData();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// An empty list stores no key. The recreated fragment then finds restResponse empty and
		// fetches again.
		if (lista != null && !lista.isEmpty()) {
			outState.putString(REST_RESPONSE, (new Gson()).toJson(lista));
		}
	    super.onSaveInstanceState(outState);
	}
	
	public void getData() {
		loadingItems = true;
		reintentarLayout.setVisibility(View.GONE);
		
		// Posted so that the indicator is set from the view's message queue, after the current
		// pass. This matters when getData runs from onViewCreated.
		swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });
		
		String PORT = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
		// Only the first page is requested, at most 50 rows starting at offset 0.
		String baseUrl = RenvaTroApplication.getAppServerData().getIp()+":"+PORT+"/rest/search/AWCC_ImagenesDeEventos?cue_iid="+id_cuenta+"&page=1&start=0&limit=50";
		
		String url = baseUrl + Util.getTimeStampParam(false);
		
		String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();
		
		new HttpGetRequest(url, token, new HttpRequestListener() {

			@Override
			public void onRequestFinished(boolean result, String entity) {
				// A response that arrives after the fragment has been detached is dropped before
				// any UI is touched.
				if (getActivity() == null)
					return;

				if (loading != null)
					loading.setVisibility(View.GONE);			

				if (result) {
					// The raw body is stored before parsing, so restResponse is non-empty even if
					// parsing fails.
					restResponse = entity;				
					parseResponse(entity);
				} else {
					Toast.makeText(getActivity(), R.string.connection_error_android, Toast.LENGTH_LONG).show();
					swipeContainer.setRefreshing(false);
				}

				loadingItems = false;
			}

			@Override
			public void onProgressUpdated(int progress) {
			}
		}).execute();
	}
	
	/**
	 * Any parse or binding exception is only printed. The previous list and adapter then stay in
	 * place.
	 */
	void parseResponse(String entity){
		try {
			ImagenesEventoResult result = (new Gson()).fromJson(entity, ImagenesEventoResult.class);
			lista = result.getRows();
			listView.setAdapter(new ImagenEventoCuentaAdapter(getActivity(), lista));
			swipeContainer.setRefreshing(false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
}

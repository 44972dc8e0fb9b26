/*
 * Loads and shows one account's alarm panel in two REST steps. getPanelData asks for the first
 * panel filtered by the account id. parsePanelResponse fills the main fields and then either
 * re-parses cached extra data or calls getExtraData. getExtraData fetches up to 500 catalogue
 * rows, which parseExtraDataResponse matches against the panel's codigo and grps codes to fill the
 * two description fields. Both raw JSON strings are kept in fields and saved in the instance
 * state, so a recreated fragment re-parses them instead of calling the server again.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.alarmpanel;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccPanelExtraData;
import com.renvatro.android.smartpanicsNG.domain.awcc.Panel;
import com.renvatro.android.smartpanicsNG.domain.awcc.PanelExtraDataResult;
import com.renvatro.android.smartpanicsNG.domain.awcc.PanelResult;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.util.List;

public class AlarmPanelAccountFragment extends Fragment {

    public static String ID_CUENTA="ID_CUENTA";
    String id_cuenta; //ID QUE PERMITE PEDIR LAS ALARMAS DE UNA CUENTA
    TextView textViewPanel;
    TextView textViewUbicacion;

    TextView textViewEquipo;
    TextView textViewSim1;
    TextView textViewSim2;
    TextView textViewEmpresa1;
    TextView textViewEmpresa2;
    TextView textViewCelullarId;

    /**
     * Set only by parsePanelResponse; parseExtraDataResponse reads it, so extra data can only be
     * matched after the main response has been parsed.
     */
    Panel panel; //Panel del voy a mostrar datos

    private RelativeLayout loading; //PANTALLA DE CARGANDO
    private RelativeLayout reintentarLayout; //LAYOUT QUE CONTIENE EL BOTON DE REINTENTAR
    private AppCompatButton reintentarButton; //BOTON DE REINTENTAR

    /**
     * Bundle keys under which the two raw JSON responses survive recreation.
     */
    private final static String PANEL_REST_RESPONSE="PANEL_REST_RESPONSE";
    private final static String PANEL_EXTRA_DATA_REST_RESPONSE="PANEL_EXTRA_DATA_REST_RESPONSE";

    /**
     * An empty string means "not loaded yet"; onViewCreated and parsePanelResponse test for it to
     * choose between requesting and re-parsing.
     */
    private String panelRestResponse =""; //Respuesta de REST con los datos principales del panel
    private String panelExtraDataRestResponse ="";//Respuesta de REST con los datos extras del panel


    private static final String TAG = AlarmPanelAccountFragment.class.getSimpleName();

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        Log.d(TAG,"onCreate");

        View view = inflater.inflate(R.layout.panel_alarma_cuenta, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {

        super.onViewCreated(rootView, savedInstanceState);

        // Without the argument id_cuenta stays null, and the filter in getPanelData then carries
        // the text null as its value.
        if(getArguments()!=null)
            if(getArguments().containsKey(ID_CUENTA))
                id_cuenta=getArguments().getString(ID_CUENTA);



        textViewPanel=(TextView) rootView.findViewById(R.id.textViewPanel); //DESCRIPCION DEL PANEL
        textViewUbicacion=(TextView) rootView.findViewById(R.id.textViewUbicacion); //UBICACION DEL PANEL


        textViewCelullarId=(TextView) rootView.findViewById(R.id.textViewCelullarId); //CELULAR ID DEL PANEL
        textViewEquipo=(TextView) rootView.findViewById(R.id.textViewEquipo); //EQUIPO DEL PANEL

        textViewSim1=(TextView) rootView.findViewById(R.id.textViewSim1); //NUMERO SIM 1
        textViewSim2=(TextView) rootView.findViewById(R.id.textViewSim2); //NUMERO SIM 2

        textViewEmpresa1=(TextView) rootView.findViewById(R.id.textViewEmpresa1); //EMPRESA 1
        textViewEmpresa2=(TextView) rootView.findViewById(R.id.textViewEmpresa2); //EMPRESA 2


        reintentarLayout=(RelativeLayout) rootView.findViewById(R.id.layoutReintentar);
        reintentarButton=(AppCompatButton)  rootView.findViewById(R.id.buttonReintentar);

        // Retry restarts the whole chain from the main panel request, which in turn reloads extra
        // data if it is not cached.
        reintentarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getPanelData();

            }
        });


        loading=(RelativeLayout)  rootView.findViewById(R.id.loading);
        // Hidden until a request starts; each request shows it and hides it again in its callback.
        loading.setVisibility(View.GONE);

        // Restores whatever was cached before recreation; onSaveInstanceState writes both keys
        // every time, even when a value is still empty.
        if(savedInstanceState!=null){
            if(savedInstanceState.containsKey(PANEL_REST_RESPONSE)) {
                panelRestResponse = savedInstanceState.getString(PANEL_REST_RESPONSE); //RECUPERO LA RESPUESTA RECIBIDA DE SERVICE REST
            }
            if(savedInstanceState.containsKey(PANEL_EXTRA_DATA_REST_RESPONSE)){
                panelExtraDataRestResponse = savedInstanceState.getString(PANEL_EXTRA_DATA_REST_RESPONSE);
            }
        }

        // Example: after a rotation with a saved panel response, no request is made and the views
        // are refilled from the saved JSON; with an empty string the server is asked again.
        if(panelRestResponse.equals(""))
            getPanelData();
        else
            parsePanelResponse(panelRestResponse);






    }


    @Override
    public void onSaveInstanceState(Bundle outState){
        // An empty value saved here comes back empty and leads to a fresh request after
        // recreation.
        outState.putString(PANEL_REST_RESPONSE, panelRestResponse); //GUARDA LOS DATOS RECUPERADOS POR REST AL ROTAR LA PANTALLA
        outState.putString(PANEL_EXTRA_DATA_REST_RESPONSE, panelExtraDataRestResponse);
        super.onSaveInstanceState(outState);
    }




    /**
     * Requests the account's panel from ip:port/Rest/panel/ with page=1, start=0 and limit=1, so
     * at most one row is expected. The filter is a JSON array, URI-encoded, with a timestamp
     * parameter and the user token from app config. For id_cuenta "42" the filter is
     * [{"property":"pan_iidcuenta","value":42}] before encoding.
     */
    public void getPanelData(){

        reintentarLayout.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        String port=String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String url=RenvaTroApplication.getAppServerData().getIp()+":"+port+"/Rest/panel/"; //URL DEL SERVICIOS WEB REST
        // The id is concatenated without quotes, so a numeric id becomes a JSON number in the
        // filter.
        url+="?"+"page=1&start=0&limit=1&filter="+ Uri.encode("[{\"property\":\"pan_iidcuenta\",\"value\":"+id_cuenta+"}]");
        url+=Util.getTimeStampParam(false);

        String token= RenvaTroApplication.getAppConfigData().getAwccUserToken();

        HttpGetRequest get=new HttpGetRequest(url,token,new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean succes, String response) {
                // A null activity means the fragment is no longer attached, so the callback
                // returns before touching views or building a Toast.
                if(getActivity()==null)
                    return;
                if(loading!=null)
                    loading.setVisibility(View.GONE);
                if(succes){
                    // The raw response is cached before parsing, so it is saved on rotation even
                    // if parsing later throws.
                    panelRestResponse =response;
                    parsePanelResponse(response);
                }
                else{
                    // Only a failed main request shows the retry layout; the extra-data request
                    // has no retry path.
                    if(reintentarLayout!=null)
                        reintentarLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(),R.string.connection_error_android, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onProgressUpdated(int percentageProgress) {
                //DO NOTHING!

            }
        });

        get.execute();

    }







    /**
     * Fetches the code catalogue from /Rest/t_paneles/ without a filter and with limit=500, so
     * only codes within those first 500 rows can be matched to the panel.
     */
    public void getExtraData(){

        reintentarLayout.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);

        String port=String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String url=RenvaTroApplication.getAppServerData().getIp()+":"+port+"/Rest/t_paneles/"; //URL DEL SERVICIOS WEB REST
        url+="?";

        url+="page=1&start=0&limit=500";

        url+=Util.getTimeStampParam(false);

        String token= RenvaTroApplication.getAppConfigData().getAwccUserToken();

        HttpGetRequest get=new HttpGetRequest(url,token,new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean succes, String response) {
                if(getActivity()==null)
                    return;

                if(loading!=null)
                    loading.setVisibility(View.GONE);
                if(succes){

                    panelExtraDataRestResponse =response;
                    parseExtraDataResponse(response);
                }
                else{
                    // On failure the retry layout, hidden at the start of this method, stays
                    // hidden, and the description fields keep their previous text.
                    Toast.makeText(getActivity(),R.string.connection_error_android, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onProgressUpdated(int percentageProgress) {
                //DO NOTHING!

            }
        });

        get.execute();

    }


    /**
     * Walks every catalogue row and compares its trimmed codigo with the panel's trimmed codigo,
     * filling the panel description, and with its trimmed grps, filling the equipment description.
     * If several rows match, the last one wins. Any exception, such as a null panel or a null
     * code, is caught and printed, leaving the fields as they were.
     */
    private void parseExtraDataResponse(String response){
        try {
            Gson gson = new Gson();
            //LE DICE A GSON QUE PARSEE EL JSON A PanelExtraDataResult

            PanelExtraDataResult panelResult= gson.fromJson(response,PanelExtraDataResult.class);

            //BUSCO LAS DESCRIPCIONES DEL PANEL Y DEL EQUIPO
            List<AwccPanelExtraData> panelExtraData=panelResult.getRows();
            for(AwccPanelExtraData item: panelExtraData){
                if(panel.getCodigo().trim().equals(item.getCodigo().trim()))
                    textViewPanel.setText(item.getDescripcion());
                if(panel.getGrps().trim().equals(item.getCodigo().trim()))
                    textViewEquipo.setText(item.getDescripcion());
            }

        } catch (Exception e){
            e.printStackTrace();
        }


    }


    /**
     * Takes row 0 of the result. An empty rows list throws inside the try, so the fields stay
     * unchanged and no extra data is requested. The two empresa values go through String.valueOf
     * before being shown.
     */
    void parsePanelResponse(String response){
        try {
            Gson gson = new Gson();
            //LE DICE A GSON QUE PARSEE EL JSON A PanelResult, para luego tomar el primer panel de rows

            PanelResult panelResult= gson.fromJson(response,PanelResult.class);

            panel =panelResult.getRows().get(0);
            textViewCelullarId.setText(panel.getCelular());
            textViewUbicacion.setText(panel.getUbicacion());
            textViewEmpresa1.setText(String.valueOf(panel.getEmpresa1()));
            textViewEmpresa2.setText(String.valueOf(panel.getEmpresa2()));
            textViewSim1.setText(panel.getSim1());
            textViewSim2.setText(panel.getSim2());


            // Cached extra data is re-parsed only now, because matching needs the panel that was
            // just set; otherwise it is fetched.
            if(!"".equals(panelExtraDataRestResponse))
                parseExtraDataResponse(panelExtraDataRestResponse);
            else
                getExtraData();

        } catch (Exception e){
            e.printStackTrace();
        }


    }










}

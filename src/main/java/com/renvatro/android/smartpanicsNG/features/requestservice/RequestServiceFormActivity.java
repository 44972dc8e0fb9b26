/*
 * Builds and submits a technical-service request in a chain of dependent fields. Choosing a
 * service type from a fixed list fetches the matching services, choosing a service fetches the
 * account's phone contacts, and the user then types observations. After every change,
 * disableButtonSend enables Save only when contact, type, service and observations are all
 * non-empty. sendDataTecnicService then sends everything as query parameters and closes the form
 * once the server answer parses. The three request callbacks share the lists, the selected items
 * and a retry layout that any failure makes visible.
 */
package com.renvatro.android.smartpanicsNG.features.requestservice;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.RequestServiceContact;
import com.renvatro.android.smartpanicsNG.domain.RequestServiceService;
import com.renvatro.android.smartpanicsNG.domain.RequestServiceServiceResponse;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.sharedpreferences.parameterspref.ParametersSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestServiceFormActivity extends RenvaTroActivity {

    private static final String TAG = RequestServiceFormActivity.class.getSimpleName();

    TextView textViewTypeService;
    TextView textViewVideo;
    TextView textViewComptesMobiles;
    TextView textViewObser;
    EditText editTextObser;
    Button btnCancel;
    Button btnSave;
    Spinner spinnerTypeService;
    Spinner spinnerService;
    AutoCompleteTextView autoCompleteTextViewContact;
    /**
     * Set on each type-spinner selection; its id goes into getDataService's tip_ntipo filter, and
     * "-1" marks the empty placeholder.
     */
    private TypeService typeServiceSelect = null;
    private RequestServiceService requestServiceService = null;
    /**
     * Backs the service spinner. It starts with one placeholder entry, and the type listener
     * replaces it with an empty list before each fetch, so fetched rows are appended to a fresh
     * list.
     */
    private ArrayList<RequestServiceService> requestServiceServiceList = new ArrayList<>();
    /**
     * Filled by getDataContact and used as the contact autocomplete's adapter data.
     */
    private ArrayList<RequestServiceContact> requestServiceContactList = new ArrayList<>();
    /**
     * Replaced in onCreate by the "idCuenta" intent extra, which is null when the extra is absent,
     * and sent as stc_iid_cuenta.
     */
    private String idCuenta = "";
    /**
     * Read by disableButtonSend and sendDataTecnicService; while null, the text typed into the
     * autocomplete is used as the contact name.
     */
    private RequestServiceContact requestServiceContactSelected = null;
    private RelativeLayout reintentarLayout;
    private AppCompatButton reintentarButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        idCuenta = getIntent().getStringExtra("idCuenta");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.request_service_form);

        findAndInitViews();
    }

    private void loadStrings() {
        textViewTypeService.setText(getString(R.string.awcc_technical_service_service_type).toUpperCase());
        textViewVideo.setText(getString(R.string.awcc_technical_service_services).toUpperCase());
        textViewComptesMobiles.setText(getString(R.string.awcc_technical_service_contact).toUpperCase());
        textViewObser.setText(getString(R.string.awcc_technical_service_observations).toUpperCase());
        btnSave.setText(getString(R.string.awcc_technical_service_save_btn).toUpperCase());
        btnCancel.setText(getString(R.string.cancel).toUpperCase());
    }

    @Override
    protected void findAndInitViews() {

        reintentarLayout = findViewById(R.id.layoutReintentarDispositivos);
        reintentarButton = findViewById(R.id.buttonReintentarDispositivos);

        // Retry the send if the form is complete, otherwise reload the services
        reintentarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An enabled Save button means every field is filled, so the send is repeated;
                // otherwise the service list is requested again.
                if (btnSave.isEnabled()) {
                    sendDataTecnicService();
                } else {
                    getDataService();
                }
                // Hidden straight away; each request callback shows it again if that attempt
                // fails.
                reintentarLayout.setVisibility(View.INVISIBLE);
            }
        });


        textViewTypeService = findViewById(R.id.textViewTypeService);
        textViewVideo = findViewById(R.id.textViewService);
        textViewComptesMobiles = findViewById(R.id.textViewContact);
        textViewObser = findViewById(R.id.textViewObser);

        editTextObser = findViewById(R.id.editTextObser);
        editTextObser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit to the observations re-checks whether Save may be enabled.
                disableButtonSend();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });


        btnSave = findViewById(R.id.buttonOk);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDataTecnicService();
            }
        });

        btnCancel = findViewById(R.id.buttonCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        spinnerTypeService = findViewById(R.id.spinnerTypeService);
        spinnerService = findViewById(R.id.spinnerService);
        autoCompleteTextViewContact = findViewById(R.id.autoCompleteTextContact);
        // The service spinner and contact field stay disabled until their data arrives:
        // getDataService enables the spinner and getDataContact enables the contact field.
        disableElements();


        RelativeLayout viewTypeService = findViewById(R.id.viewTypeService);
        // When the config's getModoBtnIdioma() is 0, the whole service-type row is removed from
        // the layout.
        if (RenvaTroApplication.getAppConfigData().getModoBtnIdioma() == 0)
            viewTypeService.setVisibility(View.GONE);


        Spinner spinnerTypeService = findViewById(R.id.spinnerTypeService);
        setDataInSpinnerTypeService();
        spinnerTypeService.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                typeServiceSelect = (TypeService) parent.getSelectedItem();
                // Ids must parse as integers or parseInt throws. The placeholder "-1" disables the
                // dependent fields and clears contacts. A real type such as corrective ("1")
                // starts a fetch into a new, empty service list filtered by tip_ntipo 1.
                if (Integer.parseInt(typeServiceSelect.getId()) != -1) {
                    requestServiceServiceList = new ArrayList<>();
                    getDataService();
                }else {
                    disableElements();
                    requestServiceContactList = new ArrayList<>();
                }
                // Runs for both branches, so picking the placeholder always leaves Save disabled,
                // because its name is empty.
                disableButtonSend();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerService.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                requestServiceService = (RequestServiceService) parent.getSelectedItem();
                // The placeholder service ("-1") is ignored. Any other service clears the contact
                // list and fetches contacts again.
                if (Integer.parseInt(requestServiceService.getId()) != -1) {
                    requestServiceContactList = new ArrayList<>();
                    getDataContact();
                    disableButtonSend();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Placeholder with an empty description, so disableButtonSend keeps Save disabled until a
        // fetched service is chosen.
        RequestServiceService requestServiceService = new RequestServiceService();
        requestServiceService.setId("-1");
        requestServiceService.setTip_cdescripcion("");
        requestServiceServiceList.add(requestServiceService);
        setDataInSpinnerService();
        disableButtonSend();
    }

    private void sendDataTecnicService() {

        String host = String.valueOf(RenvaTroApplication.getAppServerData().getPort());

        String url = RenvaTroApplication.getAppServerData().getIp()+":"+host;
        String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        String telIid = ParametersSharedPreferenceRepository.getTelIdKey();

        String contactName;

        // A selected contact object wins over the typed text.
        if (requestServiceContactSelected == null)
            contactName = autoCompleteTextViewContact.getText().toString();
        else
            contactName = requestServiceContactSelected.getTel_cnombre();

        String query = url+"/rest/search/sertecCreaDesdeSp";
        // Only the contact name and observations are URI-encoded, so an observation "no signal" is
        // sent as "no%20signal". The telephone id, account id and tip_idKey are inserted
        // unencoded.
        String filterJsonEncode = "?tel_iid="+telIid+"&stc_iid_cuenta="+idCuenta+"&tip_idKey="+
                ((RequestServiceService) spinnerService.getSelectedItem()).getTip_idKey()+
                "&stc_ccontacto="+Uri.encode(contactName)+
                "&stc_mobservaciones="+Uri.encode(editTextObser.getText().toString());

        query = query+filterJsonEncode;

        query = query + Util.getTimeStampParam(false);

        HttpGetRequest httpGetRequest = new HttpGetRequest(query, token, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean isSuccess, String response) {

                // Hides the base activity's loading indicator, if one exists, before handling the
                // result.
                if (loading!=null) loading.hide();
                try {
                    if (isSuccess) {
                        JSONObject dataResponse = new JSONObject(response);
                        JSONArray jsonArray = dataResponse.getJSONArray("rows");
                        // Each parsed row shows a toast with its created id. The first row that
                        // fails to parse shows the retry layout and returns before finish is
                        // reached, so the form stays open.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            RequestServiceServiceResponse requestServiceServiceResponse = new RequestServiceServiceResponse();
                            if (requestServiceServiceResponse.parseJson(jsonArray.getJSONObject(i))) {
                                Toast.makeText(RequestServiceFormActivity.this,
                                        getString(R.string.awcc_technical_service_service_created_success, requestServiceServiceResponse.getId()),
                                        Toast.LENGTH_LONG).show();
                            }else {
                                reintentarLayout.setVisibility(View.VISIBLE);
                                return;
                            }
                        }
                        autoCompleteTextViewContact.setEnabled(true);
                        disableButtonSend();
                        setDataInSpinnerContact();
                    } else {
                        reintentarLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    reintentarLayout.setVisibility(View.VISIBLE);
                }
                if (isSuccess) finish();
            }

            @Override
            public void onProgressUpdated(int percent) {

            }
        });
        httpGetRequest.execute();
    }

    /**
     * Locks the fields that depend on earlier choices; called when the form starts and when the
     * placeholder type is chosen.
     */
    private void disableElements() {
        spinnerService.setEnabled(false);
        autoCompleteTextViewContact.setEnabled(false);
    }

    /**
     * Despite the name, this re-evaluates Save: it first disables it, then enables it only if the
     * contact name, type name, selected service description and observations are all non-empty.
     * For example, the empty type placeholder keeps it disabled even with the other fields filled.
     */
    private void disableButtonSend() {

        String contactName;

        if (requestServiceContactSelected == null)
            contactName = autoCompleteTextViewContact.getText().toString();
        else
            contactName = requestServiceContactSelected.getTel_cnombre();

        btnSave.setEnabled(false);
        if (!contactName.isEmpty() && !((TypeService)spinnerTypeService.getSelectedItem()).getName().isEmpty()
                && spinnerService.getSelectedItem() != null
                && (!((RequestServiceService)spinnerService.getSelectedItem()).getTip_cdescripcion().isEmpty()) && (!editTextObser.getText().toString().isEmpty())) {
            btnSave.setEnabled(true);
        }

    }

    private void getDataContact() {

        String host = String.valueOf(RenvaTroApplication.getAppServerData().getPort());

        String url = RenvaTroApplication.getAppServerData().getIp()+":"+host;
        String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();

        // Uses the account id from the app config and asks for page 1 with up to 200 contacts.
        String query = url+String.format("/rest/cuenta/%s/Telefono?page=1&start=0&limit=200",
                RenvaTroApplication.getAppConfigData().getAccountId());

        HttpGetRequest httpGetRequest = new HttpGetRequest(query, token, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean isSuccess, String response) {
                if (loading!=null) loading.hide();
                try {
                    if (isSuccess) {
                        // This endpoint answers with a top-level JSON array, while the service
                        // endpoints wrap their rows in a "rows" object.
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {

                            RequestServiceContact requestServiceContact = new RequestServiceContact();
                            // On the first contact that fails to parse, the loop stops: contacts
                            // added so far stay in the list, the field stays disabled, and the
                            // retry layout is shown.
                            if (requestServiceContact.parseJson(jsonArray.getJSONObject(i)))
                                requestServiceContactList.add(requestServiceContact);
                            else {
                                reintentarLayout.setVisibility(View.VISIBLE);
                                return;
                            }
                        }
                        autoCompleteTextViewContact.setEnabled(true);
                        disableButtonSend();
                        setDataInSpinnerContact();
                    } else {
                        reintentarLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    reintentarLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onProgressUpdated(int percent) {

            }
        });
        httpGetRequest.execute();
    }


    private void getDataService() {
        String host = String.valueOf(RenvaTroApplication.getAppServerData().getPort());

        String url = RenvaTroApplication.getAppServerData().getIp()+":"+host;
        String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();

        // Requests up to 500 service types sorted by tip_cdescripcion ascending, filtered by
        // tip_ntipo equal to the selected type id; choosing installation ("2") sends value 2.
        String query = url+"/rest/search/t_tiposervicio?_dc=1606245183840&page=1&start=0&limit=500&sort=[{\"property\":\"tip_cdescripcion\",\"direction\":\"ASC\"}]" +
                "&filter=[{\"property\":\"tip_ntipo\",\"value\":"+ typeServiceSelect.getId() +"}]";

        HttpGetRequest httpGetRequest = new HttpGetRequest(query, token, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean isSuccess, String response) {
                if (loading!=null) loading.hide();
                try {
                    if (isSuccess) {
                        JSONObject dataResponse = new JSONObject(response);
                        JSONArray jsonArray = dataResponse.getJSONArray("rows");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            RequestServiceService requestServiceService = new RequestServiceService();
                            // A row that fails to parse stops the loop before the spinner is
                            // enabled or rebuilt, leaving earlier rows in the list and showing the
                            // retry layout.
                            if (requestServiceService.parseJson(jsonArray.getJSONObject(i)))
                                requestServiceServiceList.add(requestServiceService);
                            else {
                                reintentarLayout.setVisibility(View.VISIBLE);
                                return;
                            }
                        }
                        // The spinner is enabled and its adapter rebuilt only after every row has
                        // parsed.
                        spinnerService.setEnabled(true);
                        setDataInSpinnerService();
                    } else {
                        reintentarLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    reintentarLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onProgressUpdated(int percent) {

            }
        });
        httpGetRequest.execute();
    }



    /**
     * Builds a new adapter over the current contact list, and registers a watcher so that typing a
     * contact name re-checks Save.
     */
    private void setDataInSpinnerContact() {
        ArrayAdapter<RequestServiceContact> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, requestServiceContactList);
        autoCompleteTextViewContact.setAdapter(adapter);
        autoCompleteTextViewContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                disableButtonSend();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Builds a new adapter over whatever requestServiceServiceList holds now, so it has to be
     * called again after the list is replaced or extended.
     */
    private void setDataInSpinnerService() {
        ArrayAdapter<RequestServiceService> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, requestServiceServiceList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        spinnerService.setAdapter(adapter);
    }

    private void setDataInSpinnerTypeService() {
        // The empty placeholder ("-1", "") is listed first so nothing real is preselected. Ids
        // "0", "1" and "2" become the tip_ntipo filter value in getDataService.
        RequestServiceFormActivity.TypeService typeServiceEmpty = new RequestServiceFormActivity.TypeService("-1", "");
        RequestServiceFormActivity.TypeService preventive = new RequestServiceFormActivity.TypeService("0", getString(R.string.awcc_technical_service_service_type_preventive));
        RequestServiceFormActivity.TypeService corrective =
                new RequestServiceFormActivity.TypeService("1", getString(R.string.awcc_technical_service_service_type_corrective));
        RequestServiceFormActivity.TypeService installation = new RequestServiceFormActivity.TypeService("2", getString(R.string.awcc_technical_service_service_type_installation));
        ArrayList<RequestServiceFormActivity.TypeService> typeServiceList = new ArrayList<>();
        typeServiceList.add(typeServiceEmpty);
        typeServiceList.add(preventive);
        typeServiceList.add(corrective);
        typeServiceList.add(installation);
        ArrayAdapter<RequestServiceFormActivity.TypeService> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, typeServiceList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        spinnerTypeService.setAdapter(adapter);
    }


    /**
     * Option shown in the type spinner: ArrayAdapter displays it through toString, which returns
     * the name. equals treats two options as equal when both name and id match, with ids compared
     * null-safely.
     */
    public class TypeService {
        private String id;
        private String name;

        public TypeService(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof RequestServiceFormActivity.TypeService) {
                RequestServiceFormActivity.TypeService temp = (RequestServiceFormActivity.TypeService) obj;
                if (temp.getName().equals(this.name) && Objects.equals(temp.getId(), this.id))
                    return true;
            }
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBackgroundImage();
        loadStrings();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Maps 0 to View.GONE and any other value to View.VISIBLE; for example, 3 gives VISIBLE.
     */
    private int getVisibility(final int visibility) {
        if (visibility == 0)
            return View.GONE;

        return View.VISIBLE;
    }
}

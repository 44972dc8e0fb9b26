/*
 * Shows and edits the tracking settings of one user's device. It fetches a JSON record by user id
 * over REST, reads its "Config" string into a switch, a frequency radio group, a speed seek bar
 * and two flags, and writes the edited values back with a PUT. Whether the controls or read-only
 * labels are shown depends on whether the viewed device's IMEI equals this device's IMEI and on a
 * stored group setting. When the viewed device is this one, parsed values are copied to tracking
 * preferences and a location report service is started or stopped. restResponse holds the last
 * fetched body; it is reused after recreation and is the base of the PUT body.
 */
package com.renvatro.android.smartpanicsNG.features.tgroup.tracking;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonParseException;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.settings.SeguimientoActivity;
import com.renvatro.android.smartpanicsNG.networking.TokenType;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpPostStringRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpPutStringRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.sharedpreferences.configuregrouppref.GroupConfigSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.parameterspref.ParametersSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.trackingpref.TrackingSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreateView must bind the radio group and its options before onViewCreated, because
 * onViewCreated, parseResponse and the frequency helpers read them.
 */
public class SeguimientoFragment extends Fragment {
    private static final String TAG = SeguimientoActivity.class.getSimpleName();

    /**
     * Argument keys read in onViewCreated. ID_USUARIO becomes the last path segment of the GET and
     * PUT URLs, and IMEI is compared with this device's IMEI to decide editability and side
     * effects.
     */
    public static final String PUSH_TOKEN = "PUSH_TOKEN";
    public static String ID_USUARIO = "ID_USUARIO";
    public static final String IMEI = "IMEI";
    /**
     * imei is dereferenced in onViewCreated, so the arguments need to carry it. localImei is this
     * device's IMEI.
     */
    String id_usuario, imei, localImei;
    private String pushToken;
    RadioGroup radioGroupFreq;
    RadioButton optRadioLow, optRadioMed, optRadioHigh;
    int idRadioChecked;

    private final int distanceStep = 1;
    private final int distanceMin = 500;
    private final int distanceMax = 2000;

    private final int timeStep = 1;
    private final int timeMin = 5;
    private final int timeMax = 60;

    /**
     * The seek bar stores a step index, not km/h: (140 - 0) / 10 gives a max of 14, and progress 7
     * means 70 km/h.
     */
    private final int velocidadStep = 10;
    private final int velocidadMin = 0;
    private final int velocidadMax = 140;

    /**
     * Preset distance/time pairs written by putData for the checked option: low 3000/30, med
     * 1500/15, high 500/5. Reading back in getViewIdFreq uses only the distance.
     */
    private final int lowDistanceFreq = 3000;
    private final int lowTimeFreq = 30;
    private final int medDistanceFreq = 1500;
    private final int medTimeFreq = 15;
    private final int highDistanceFreq = 500;
    private final int highTimeFreq = 5;

    TextView estadoText;
    TextView velocidadText;
    TextView heartBeatText;
    TextView bateriaText;
    SwitchCompat batteryControl;
    SwitchCompat HBControl;
    SwitchCompat toggle;
    AppCompatSeekBar velocidad;
    private AppCompatButton saveButton;
    private ScrollView contentLayout;
    private RelativeLayout noDisponibleLayout;
    private RelativeLayout reintentarLayout;
    private AppCompatButton reintentarButton;
    private AppCompatButton refreshButton;
    private RelativeLayout loading;
    LinearLayout layFreqReport;

    /**
     * Raw body of the last successful GET. An empty value means nothing has been fetched, and
     * onViewCreated then calls getData instead of parsing.
     */
    private String restResponse = "";

    /**
     * isTrakingMSG is raised only by a checked change after a touch, and enableTrackingToogle
     * clears it after showing the alert once. isTouched is set by the first touch on the switch,
     * so programmatic checks before any touch never raise the alert.
     */
    private boolean isTrakingMSG = false;
    private boolean isTouched = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        Log.d(TAG, "onCreateView");
        View view = layoutInflater.inflate(R.layout.seguimiento_dispositivo, viewGroup, false);
        layFreqReport = view.findViewById(R.id.lay_freq_report);
        TextView label = view.findViewById(R.id.lbl_reporting_freq);
        // The label text is the string resource with a colon appended in code.
        label.setText(getString(R.string.reporting_frequency) + ":");
        radioGroupFreq = view.findViewById(R.id.radiogroup_freq);
        optRadioLow = view.findViewById(R.id.radiobtn_low);
        optRadioMed = view.findViewById(R.id.radiobtn_med);
        optRadioHigh = view.findViewById(R.id.radiobtn_high);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        // Each argument is optional here; missing keys leave the field null.
        if(getArguments() != null) {
            if (getArguments().containsKey(ID_USUARIO)) {
                id_usuario = getArguments().getString(ID_USUARIO);
            }

            if (getArguments().containsKey(IMEI)) {
                imei = getArguments().getString(IMEI);
            }

            if(getArguments().containsKey(PUSH_TOKEN)) {
                this.pushToken = getArguments().getString(PUSH_TOKEN);
            }
        }

        localImei = ToolBox.getDeviceImei(getContext());

        contentLayout = view.findViewById(R.id.scrollView);
        reintentarLayout = view.findViewById(R.id.layoutReintentarSeguimiento);
        reintentarButton = view.findViewById(R.id.buttonReintentarSeguimiento);
        // Retry and refresh both rerun the full fetch, which hides every panel until it answers.
        reintentarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        noDisponibleLayout = view.findViewById(R.id.layoutNoDisponible);
        refreshButton = view.findViewById(R.id.fra_mov_btn_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        saveButton = view.findViewById(R.id.buttonSave);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                putData();
            }
        });
        loading = view.findViewById(R.id.loading);
        // The spinner stays hidden until getData shows it.
        loading.setVisibility(View.GONE);

        estadoText = view.findViewById(R.id.estadoSeguimiento);
        velocidadText = view.findViewById(R.id.labelSpeedMax);
        heartBeatText = view.findViewById(R.id.estadoHB);
        bateriaText = view.findViewById(R.id.estadoBateria);
        // For speed 0 the progress and the km/h value are both 0, so the label starts as 0Km/h.
        int velicidadInicial = realSpeedToProgress(0);
        velocidadText.setText(velicidadInicial + "Km/h");

        toggle = view.findViewById(R.id.seguimientoToggle);
        // Starting unchecked also disables every frequency option until tracking is turned on.
        enableTrackingToogle(false);

        // Returning false lets the switch handle the touch normally; the listener only records
        // that a user touched it.
        toggle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isTouched = true;
                return false;
            }
        });

        // Programmatic setChecked calls also land here. The call back into enableTrackingToogle
        // sets the same state again, and CompoundButton does not notify when the state does not
        // change, so this does not recurse.
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked && isTouched) {
                    isTrakingMSG = true;
                }
                enableTrackingToogle(isChecked);
            }
        });

        batteryControl = view.findViewById(R.id.bateriaToggle);
        batteryControl.setChecked(false);
        batteryControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });

        HBControl = view.findViewById(R.id.HBToggle);
        HBControl.setChecked(false);
        HBControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });

        velocidad = view.findViewById(R.id.seekBarSpeedMax);
        // Uses the speed constants, giving a range of 0 to 14 steps.
        velocidad.setMax((velocidadMax - velocidadMin) / velocidadStep);
        velocidad.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int velicidadInicial = progressToRealSpeed(progress);
                velocidadText.setText(velicidadInicial + "Km/h");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int valor = progressToRealTime(seekBar.getProgress());
            }
        });
        // Resets to 0 km/h until parsed or restored values arrive.
        velocidad.setProgress(realSpeedToProgress(0));

        // With e as the stored group setting: on this device, editing is allowed only when e != 0;
        // on another device, only when e != 1. For example, e = 1 lets this device edit its own
        // settings and makes other devices read-only.
        boolean editable = (!imei.equals(localImei) || GroupConfigSharedPreferenceRepository.getConfigureGroupEnabled() != 0) && (imei.equals(localImei) || GroupConfigSharedPreferenceRepository.getConfigureGroupEnabled() != 1);
        toggleEdition(editable);

        // The raw response survives recreation, so a rotation can re-parse it without a network
        // call.
        if(savedInstanceState != null && savedInstanceState.containsKey("response")) {
            restResponse = savedInstanceState.getString("response");
        }

        // Clears the switch before parsing, so a missing or failed parse leaves tracking shown as
        // off.
        enableTrackingToogle(false);

        if(restResponse == null || restResponse.equals("")) {
            getData();
        } else {
            parseResponse(restResponse);
        }

        // Saved values are applied after the synchronous parse, so unsaved edits override what the
        // cached response set.
        if(savedInstanceState != null){
            if(savedInstanceState.containsKey("freqindex")){
                int id = savedInstanceState.getInt("freqindex");
                // A saved id of -1 clears the selection, and the default below then selects low.
                // The listener is attached after the check.
                radioGroupFreq.check(id);
                attachRadioGroupListener();
            }
            if(savedInstanceState.containsKey("speed")){
                int speed = savedInstanceState.getInt("speed");
                velocidad.setProgress(realSpeedToProgress(speed));
            }
            if(savedInstanceState.containsKey("enabled")){
                boolean checkTracking = savedInstanceState.getBoolean("enabled");
                // isTrakingMSG is normally false here, so restoring "enabled" updates the switch
                // and options without the alert.
                enableTrackingToogle(checkTracking);
                estadoText.setText(checkTracking ? getText(R.string.yes): getText(R.string.no));
            }
            if(savedInstanceState.containsKey("battery")){
                boolean checkBatery = savedInstanceState.getBoolean("battery");
                batteryControl.setChecked(checkBatery);
                bateriaText.setText(checkBatery ? getText(R.string.yes): getText(R.string.no));
            }
            if(savedInstanceState.containsKey("heartBeat")){
                boolean checkHB = savedInstanceState.getBoolean("heartBeat");
                HBControl.setChecked(checkHB);
                heartBeatText.setText(checkHB ? getText(R.string.yes): getText(R.string.no));
            }
        }

        // This runs last, after saved state and any synchronous parse, and selects low only when
        // no frequency has been restored or parsed. When the listener is attached, it sees
        // this as a change.
        if (radioGroupFreq.getCheckedRadioButtonId() == -1) {
            optRadioLow.setChecked(true);
        }
    }

    /**
     * Sets the switch and enables or disables each frequency option to match. The alert appears
     * only when a touch turned tracking on.
     */
    public void enableTrackingToogle(boolean enabled){

        toggle.setChecked(enabled);

        if(enabled) {

            if(isTrakingMSG) {
                isTrakingMSG = false;
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(R.string.activate_on_my_way_tracking_alert);
                builder.setCancelable(false).setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }

            // Enabling is done per child, because the options are what the user taps.
            for (int i = 0; i < radioGroupFreq.getChildCount(); i++) {
                radioGroupFreq.getChildAt(i).setEnabled(true);
            }

        } else {
            for (int i = 0; i < radioGroupFreq.getChildCount(); i++) {
                radioGroupFreq.getChildAt(i).setEnabled(false);
            }
        }
    }

    /**
     * setOnCheckedChangeListener replaces any earlier listener, so parseResponse can call this on
     * every parse without stacking listeners.
     */
    public void attachRadioGroupListener(){
        radioGroupFreq.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Choosing high while tracking is on opens the high-frequency dialog, and
                // idRadioChecked is not updated for it. Other choices only record the id.
                if(i == optRadioHigh.getId()) {
                    if(toggle.isChecked())
                        showHighFreqDialogFragment();
                } else {
                    idRadioChecked = i;
                }
            }
        });
    }

    void showHighFreqDialogFragment() {
        // The child fragment manager ties the dialog to this fragment's lifecycle.
        HighFrequencyDialogFragment.newInstance().show(getChildFragmentManager(), null);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // Keys match those read in onViewCreated, and speed is stored in km/h and converted back
        // on restore. If the views are not bound yet, the exception is swallowed and super still
        // saves the rest.
        try {
            state.putString("response", restResponse);
            state.putInt("freqindex", radioGroupFreq.getCheckedRadioButtonId());
            state.putBoolean("enabled", toggle.isChecked());
            state.putInt("speed", progressToRealSpeed(velocidad.getProgress()));
            state.putBoolean("battery", batteryControl.isChecked());
            state.putBoolean("heartBeat", HBControl.isChecked());
        } catch(Exception ex){
        }
        super.onSaveInstanceState(state);
    }

    /**
     * Shows the unavailable panel in place of the settings content.
     */
    private void disableInfo(){
        noDisponibleLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
    }

    /**
     * Swaps the editing controls for the yes/no labels. The save button is shown only in editing
     * mode.
     */
    private void toggleEdition(Boolean editable){
        if(!editable){
            toggle.setVisibility(View.GONE);
            layFreqReport.setVisibility(View.GONE);
            velocidad.setVisibility(View.GONE);
            batteryControl.setVisibility(View.GONE);
            HBControl.setVisibility(View.GONE);

            estadoText.setVisibility(View.VISIBLE);
            bateriaText.setVisibility(View.VISIBLE);
            heartBeatText.setVisibility(View.VISIBLE);

            saveButton.setVisibility(View.GONE);
        } else {
            toggle.setVisibility(View.VISIBLE);
            layFreqReport.setVisibility(View.VISIBLE);
            velocidad.setVisibility(View.VISIBLE);
            batteryControl.setVisibility(View.VISIBLE);
            HBControl.setVisibility(View.VISIBLE);

            estadoText.setVisibility(View.GONE);
            bateriaText.setVisibility(View.GONE);
            heartBeatText.setVisibility(View.GONE);

            saveButton.setVisibility(View.VISIBLE);
        }
    }

    private void getData(){
        // Every panel is hidden while loading, so only the spinner shows until the listener picks
        // retry or the parsed state.
        reintentarLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        noDisponibleLayout.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        // GET target is ip:port/Rest/SmartPanic/{id_usuario}, followed by the timestamp parameter.
        String url = RenvaTroApplication.getAppServerData().getIp() + ":" + port + "/Rest/SmartPanic/" + id_usuario;
        url +=  Util.getTimeStampParam(true);
        String userToken = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        Log.i("GROUP", url);

        HttpGetRequest r = new HttpGetRequest(url, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String result) {
                // The spinner is hidden before the activity check, and a detached fragment then
                // returns before touching other views.
                if (loading != null)
                    loading.setVisibility(View.GONE);
                if (getActivity() == null)
                    return;
                if (success) {
                    // Only a successful body is kept, and it becomes the base for the next PUT.
                    restResponse = result;
                    parseResponse(result);
                } else {
                    noDisponibleLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                    reintentarLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onProgressUpdated(int progress) {

            }
        }, TokenType.HYBRID);
        r.execute();
    }

    /**
     * Unparseable JSON or a missing "Config" key throws JSONException, and the outer catch then
     * shows the retry panel. A blank Config becomes "{}", so every value falls back to its
     * default. Example: Config {"trackingEnabled":2,"trackingDistance":1500,"speedmax":80} turns
     * the switch on, checks med, sets progress 8, and leaves both flags off.
     */
    void parseResponse(String result) {
        if (getActivity() == null)
            return;
        try {
            Log.i("GROUP", result);

            JSONObject serverResponse = new JSONObject(result);
            try {
                String configStr = serverResponse.getString("Config");
                configStr = configStr.trim().equals("") ? "{}" : configStr;
                JSONObject config = new JSONObject(configStr);
                // Another device's group-enabled config is shown as unavailable. Returning here
                // also skips the preference writes below.
                if(config.optInt("groupEnabled", 0) == 1 && !localImei.equals(imei)){
                    toggleEdition(false);
                    disableInfo();
                    return;
                }

                toggleEdition(true);

                // Only 2 turns tracking on; 0 is handled below as unavailable, and any other value
                // shows the content with the switch off.
                enableTrackingToogle(config.optInt("trackingEnabled", ParametersSharedPreferenceRepository.getDefaultTrackingEnabled()) == 2);

                estadoText.setText(config.optInt("trackingEnabled", ParametersSharedPreferenceRepository.getDefaultTrackingEnabled()) == 2 ? getText(R.string.yes): getText(R.string.no));

                // Frecuencia de reporte y distancia de reporte están ligados entre si
                int distanciaReport = config.optInt("trackingDistance", ParametersSharedPreferenceRepository.getDefaultTrackingDistance());
                // On the first parse the option is checked before any listener exists. On later
                // parses, such as after a save, checking a different option runs the listener, and
                // with the switch set just above, moving to high while on opens the dialog.
                radioGroupFreq.check(getViewIdFreq(distanciaReport));
                attachRadioGroupListener();

                int velocidadMaxima = config.optInt("speedmax", ParametersSharedPreferenceRepository.getDefaultTrackingSpeed());
                // Integer division drops the remainder: 85 km/h becomes progress 8 and is saved
                // back as 80. Values above 140 give progress above 14, which the seek bar clamps
                // to 14.
                velocidad.setProgress(realSpeedToProgress(velocidadMaxima));

                // The UI defaults both flags to false, while the preference writes below default
                // them from the parameters repository.
                heartBeatText.setText(config.optBoolean("HBcontrol", false) ? getText(R.string.yes): getText(R.string.no));
                HBControl.setChecked(config.optBoolean("HBcontrol", false));

                bateriaText.setText(config.optBoolean("battcontrol", false) ? getText(R.string.yes): getText(R.string.no));
                batteryControl.setChecked(config.optBoolean("battcontrol", false));

                // Value 0 disables every control and shows the unavailable panel. Any other value
                // enables them and shows the content.
                if (config.optInt("trackingEnabled", ParametersSharedPreferenceRepository.getDefaultTrackingEnabled()) == 0){
                    toggle.setEnabled(false);
                    radioGroupFreq.setEnabled(false);
                    saveButton.setEnabled(false);
                    velocidad.setEnabled(false);
                    batteryControl.setEnabled(false);
                    HBControl.setEnabled(false);
                    noDisponibleLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                } else {
                    toggle.setEnabled(true);
                    radioGroupFreq.setEnabled(true);
                    saveButton.setEnabled(true);
                    velocidad.setEnabled(true);
                    batteryControl.setEnabled(true);
                    HBControl.setEnabled(true);
                    noDisponibleLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                }

                // Only this device's own config is copied to the tracking preferences. The stored
                // enabled value then decides whether the location report service runs.
                if (localImei.equals(imei)) {
                    TrackingSharedPreferenceRepository.setTrackingDistance(config.optInt("trackingDistance", ParametersSharedPreferenceRepository.getDefaultTrackingDistance()));
                    TrackingSharedPreferenceRepository.setTrackingEnabled(config.optInt("trackingEnabled", ParametersSharedPreferenceRepository.getDefaultTrackingEnabled()));
                    TrackingSharedPreferenceRepository.setTrackingTime(config.optInt("trackingTime", ParametersSharedPreferenceRepository.getDefaultTrackingTime()));
                    TrackingSharedPreferenceRepository.setTrackingSpeed(config.optInt("speedmax", ParametersSharedPreferenceRepository.getDefaultTrackingSpeed()));
                    TrackingSharedPreferenceRepository.setTrackingBattery(config.optBoolean("battcontrol", ParametersSharedPreferenceRepository.getDefaultTrackingBattery()));
                    TrackingSharedPreferenceRepository.setTrackingHeartBeat(config.optBoolean("HBcontrol", ParametersSharedPreferenceRepository.getDefaultTrackingHeartBeat()));

                    if (TrackingSharedPreferenceRepository.getTrackingEnabled() == 2) {
                        RenvaTroApplication.getAppContext().startGeoLocationReportService();
                    } else {
                        RenvaTroApplication.getAppContext().stopGeoLocationReportService();
                    }
                }
            } catch (JsonParseException ex2) {

                noDisponibleLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                reintentarLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            noDisponibleLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            reintentarLayout.setVisibility(View.VISIBLE);
        }
    }

    void putData() {
        // The listener hides the spinner only if the fragment is still added.
        loading.setVisibility(View.VISIBLE);
        try {
            // Building on the fetched body keeps any fields this screen does not edit, both in the
            // outer object and inside Config. Any exception while building, including an empty
            // restResponse before a successful fetch, ends in the catch without sending a request.
            JSONObject jsonRest = new JSONObject(restResponse);
            JSONObject jsonConfig;
            String s = jsonRest.getString("Config");
            if(s.trim().equals("")){
                jsonConfig = new JSONObject();
            } else {
                jsonConfig = new JSONObject(jsonRest.getString("Config"));
            }

            // Only 2 or 1 is written, so saving never produces the unavailable value 0.
            jsonConfig.put("trackingEnabled", toggle.isChecked() ? 2 : 1);
            // With med checked, this writes 1500 and the time line writes 15.
            jsonConfig.put("trackingDistance", getDistance());
            jsonConfig.put("trackingTime", getTime());
            jsonConfig.put("speedmax", progressToRealSpeed(velocidad.getProgress()));
            jsonConfig.put("battcontrol", batteryControl.isChecked());
            jsonConfig.put("HBcontrol", HBControl.isChecked());

            // Config goes back as a JSON string, matching how parseResponse reads it with
            // getString.
            jsonRest.put("Config", jsonConfig.toString());

            String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
            String baseUri = RenvaTroApplication.getAppServerData().getIp() + ":" + port + "/Rest/SmartPanic/" + id_usuario;
            baseUri += Util.getTimeStampParam(true);
            String userToken = RenvaTroApplication.getAppConfigData().getAwccUserToken();
            HttpPutStringRequest r = new HttpPutStringRequest(baseUri, "application/json", jsonRest.toString(), userToken, new HttpRequestListener() {

                @Override
                public void onRequestFinished(boolean success, String result) {
                    // Returning early avoids toasts and view changes on a fragment that has been
                    // removed.
                    if(!isAdded())
                        return;
                    if (loading != null)
                        loading.setVisibility(View.GONE);
                    if (!success) {
                        Toast.makeText(getActivity(), getText(R.string.edit_tracking_error_android), Toast.LENGTH_LONG).show();
                    } else {

                        Toast.makeText(getActivity(), getText(R.string.edit_tracking_ok_android), Toast.LENGTH_LONG).show();
                        // The PUT response is parsed like a GET body, refreshing the controls and,
                        // for this device, the preferences and service.
                        parseResponse(result);

                        requestUserUpdate();
                    }

                }

                @Override
                public void onProgressUpdated(int progress) {

                }
            });
            r.execute();
        } catch (Exception e) {
        }
    }

    /**
     * Maps getChecked to the preset distance. The last return only satisfies Java's need for a
     * return after the switch.
     */
    private int getDistance(){
        switch(getChecked()){
            case 0:
                return lowDistanceFreq;
            case 1:
                return medDistanceFreq;
            case 2:
                return highDistanceFreq;
        }
        return lowDistanceFreq;
    }

    /**
     * Same mapping as getDistance, for the report time.
     */
    private int getTime(){
        switch(getChecked()){
            case 0:
                return lowTimeFreq;
            case 1:
                return medTimeFreq;
            case 2:
                return highTimeFreq;
        }
        return lowTimeFreq;
    }

    /**
     * Anything other than low or med counts as high, including no selection (-1). For example, an
     * empty group gives 2, so 500 and 5 are saved.
     */
    private int getChecked(){
        int id = radioGroupFreq.getCheckedRadioButtonId();
        if(id == optRadioLow.getId())
            return 0;
        if(id == optRadioMed.getId())
            return 1;
        return 2;
    }

    private void requestUserUpdate() {
        // Runs only when a push token was passed in and the edited device is not this one.
        if (pushToken != null && !localImei.equals(imei)) {
            JSONObject body = new JSONObject();
            try {
                body.put("Name", "");
                body.put("ppq_estado", 0);
                // ppq_msg is itself a JSON string whose data carries an UPDATE_LOGIN action
                // addressed to the push token.
                body.put("ppq_msg", "{\"data\":{\"action\":\"UPDATE_LOGIN\"},\"notification\":{\"content_available\":true},\"to\":\"" + pushToken + "\"}");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
            // The timestamp parameter follows the trailing slash of the push queue path.
            String url = RenvaTroApplication.getAppServerData().getIp() + ":" + port + "/rest/p_push_queue/" + Util.getTimeStampParam(true);
            String userToken = RenvaTroApplication.getAppConfigData().getAwccUserToken();
            Log.i("PUSH REQUEST", url);
            try {
                HttpPostStringRequest httpPostStringRequest = new HttpPostStringRequest(url, "application/json", body.toString(), userToken, new HttpRequestListener() {

                    @Override
                    public void onRequestFinished(boolean success, String result) {
                        // The result is only logged, whether or not the request succeeded.
                        Log.i("PUSH REQUEST", "Push notification requested for user");
                    }

                    @Override
                    public void onProgressUpdated(int progress) {

                    }
                });
                httpPostStringRequest.execute();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Uses the preset distances as thresholds: up to 500 is high, 501 to 1500 is med, and anything
     * above is low. For example, 1000 gives med and 3000 gives low.
     */
    public int getViewIdFreq(int distancia){
        if(distancia <= highDistanceFreq){
            return optRadioHigh.getId();
        } else if(distancia > highDistanceFreq && distancia <= medDistanceFreq){
            return optRadioMed.getId();
        } else {
            return optRadioLow.getId();
        }
    }

    /*
    *
    *   Conversiones entre el progreso de los seekbars y los valores reales
    *
    */

    private int realTimeToProgress(int tiempo) {
        // Inverse of progressToRealTime; time 15 gives progress 10 with a step of 1.
        int ret = (tiempo - timeMin) / timeStep;
        return ret;
    }

    private int progressToRealTime(int progreso) {
        // Progress 10 gives 5 + 10 = 15.
        int ret = timeMin + (progreso * timeStep);
        Log.i("TIME", "REAL " + ret);
        return ret;
    }

    private int realSpeedToProgress(int speed) {
        Log.i("VELOCIDAD", "VEL " + speed);
        // Division truncates toward zero, so any speed from 70 to 79 maps to step 7.
        int ret = (speed - velocidadMin) / velocidadStep;
        Log.i("VELOCIDAD", "CALC " + ret);
        return ret;
    }

    private int progressToRealSpeed(int progreso) {
        // Step 14 gives 0 + 14 * 10 = 140, the top of the range.
        int ret = velocidadMin + (progreso * velocidadStep);
        Log.i("VELOCIDAD", "REAL " + ret);
        return ret;
    }

    private int realDistanceToProgress(int distance) {
        // A distance of 500 maps to progress 0, and 2000 maps to 1500.
        int ret = (distance - distanceMin) / distanceStep;
        return ret;
    }

    private int progressToRealDistance(int progress) {
        // Progress 0 gives the 500 minimum.
        int ret = distanceMin + (progress * distanceStep);
        Log.i("DISTANCIA", "REAL " + ret);
        return ret;
    }
}

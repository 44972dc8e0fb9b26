/*
 * Shows the home screen's alarm buttons in a grid and turns taps on them into alarm actions that
 * the host activity carries out. Once the first layout has run, it reads the container height,
 * builds one button model per enabled alarm from the login response (or from app config when there
 * is none), and passes the list and height to the adapter; refreshUI repeats that rebuild later.
 * The adapter reports click, touch and release through the listener field: touch and release play
 * short sounds unless a click is in progress, and clicks vibrate, log the press and call the
 * host's OnAlarmasInteractionListener, which onAttach requires. The SoundPool loaded in onCreate
 * is released in onDestroy.
 */
package com.renvatro.android.smartpanicsNG.features.home.fragments.alarms;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.AppConfigData;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.btnurls.UrlBtnHomeAlarm;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.features.talerts.AlertaComposeActivity;
import com.renvatro.android.smartpanicsNG.features.talerts.ShowWebViewActivity;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class AlarmasFragment extends Fragment {

    /**
     * Button ids stored in each AlarmaModel and matched by the click switch; sendEvent compares
     * the same values against the model's type instead.
     */
    public static final int ID_PANICO = 1;
    public static final int ID_FUEGO = 2;
    public static final int ID_ASISTENCIA = 3;
    public static final int ID_EN_CAMINO = 4;
    public static final int ID_ESTOY_AQUI = 5;

    private static final String TAG = AlarmasFragment.class.getSimpleName();
    AlarmasAdapter adapter;
    RecyclerView viewAlarmas;
    Context context;
    List<AlarmaModel> list;
    /**
     * Per-button state, -1 until getListButtons fills it in; 0 leaves that button out of the list,
     * and any other value includes it and is passed into its model.
     */
    int estadoPanicoBtn = -1;
    int estadoAsistenciaBtn = -1;
    int estadoFuegoBtn = -1;
    int estadoEnCaminoBtn = -1;
    int estadoIamHereBtn = -1;
    /**
     * Height of the container, measured on the first global layout and handed to the adapter
     * through setHeight on every setupUI call.
     */
    int height;
    RelativeLayout relativeLayout;

    OnAlarmasInteractionListener startAlarmListener;

    /**
     * Sample ids returned by SoundPool.load stay 0 until loaded; sp is built only in onCreate and
     * is nulled by cleanup.
     */
    private SoundPool sp;
    private int soundPress = 0;
    private int soundRelease = 0;

    /**
     * Set by a click so touch and release sounds are skipped; cleared again on release, resume and
     * pause.
     */
    private boolean blocksoundbuttons = false;

    private LoginResponse loginResponse;

    public AlarmasFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // The same list object is cleared and refilled by getListButtons, and the span lookup in
        // setupUI reads its size.
        list = new ArrayList<>();

        context = getContext();
        if(context != null){
            // The listener field is initialised with the instance, before onCreate runs, so it can
            // be handed to the adapter here; with no context, neither adapter nor SoundPool is
            // created.
            adapter = new AlarmasAdapter(context, listener);
            int maxStreams = 2;
            // At most two sounds play at once on the music stream; load is asynchronous and
            // returns the ids later passed to play.
            sp = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
            soundPress = sp.load(context, R.raw.onpress, 1);
            soundRelease = sp.load(context, R.raw.onrelease, 1);
        }

    }

    /**
     * Nulling sp after release makes a second cleanup call do nothing.
     */
    public void cleanup(){
        if(sp != null) {
            sp.release();
            sp = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alarm_fragment, container, false);

        viewAlarmas = view.findViewById(R.id.list_alarm_frag);
        relativeLayout = view.findViewById(R.id.lay_alarm);
        // The height exists only after layout, so building the list waits for the first global
        // layout; the listener removes itself so this runs once, and later rebuilds go through
        // refreshUI.
        relativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                height = relativeLayout.getHeight();
                // getListButtons calls getString, which needs an attached fragment; setupUI still
                // runs and reapplies whatever the list already holds.
                if (getContext() != null) {
                    getListButtons();
                }
                setupUI();
                //remove listener
                relativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // The adapter is attached with no data yet; setupUI supplies the buttons after layout.
        viewAlarmas.setAdapter(adapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause both clear the flag, so a click whose release never arrived does not
        // keep the button sounds muted.
        blocksoundbuttons = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        blocksoundbuttons = false;
    }

    /**
     * Rebuilds the buttons from the current login response or config and reuses the height
     * measured at the first layout; it does nothing while detached.
     */
    public void refreshUI() {
        if (getContext() != null) {
            getListButtons();
            setupUI();
        }
    }

    public void setupUI() {
        GridLayoutManager gridLayoutManager;
        // More than three buttons use two columns, otherwise one column with each button on its
        // own row.
        if (list.size() > 3) {
            gridLayoutManager = new GridLayoutManager(context, 2);
        } else {
            gridLayoutManager = new GridLayoutManager(context, 1);
        }
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With 4 buttons the first two take a full row each and the last two share a row;
                // with 5, button 0 is full width and buttons 1–2 and 3–4 form pairs. The size is
                // read at layout time, so setupUI must follow each refill of the list.
                switch (list.size()) {
                    case 4:
                        if (position < 2) {
                            return 2;
                        }
                        return 1;
                    case 5:
                        if (position == 0) {
                            return 2;
                        }
                        return 1;
                    default:
                        return 1;
                }
            }
        });
        viewAlarmas.setLayoutManager(gridLayoutManager);
        // Height is set before the data so the adapter has it when the new items are bound.
        adapter.setHeight(height);
        adapter.replaceData(list);
    }

    public void getListButtons() {
        AppConfigData data = RenvaTroApplication.getAppConfigData();
        loginResponse = RenvaTroApplication.getmAppLoginResponse();
        // Without a login response, the extra model fields (type, phone, URL, CIDE, activity)
        // default to 0 or an empty string.
        if (loginResponse != null) {
            estadoIamHereBtn = loginResponse.getBtnEstoyAqui();
            estadoPanicoBtn = loginResponse.getBtnHomePanico();
            estadoAsistenciaBtn = loginResponse.getBtnHomeAsistencia();
            estadoFuegoBtn = loginResponse.getBtnHomeFuego();
            estadoEnCaminoBtn = loginResponse.getBtnHomeEnCamino();
        } else {
            estadoIamHereBtn = data.getBtnHomeEstoyAquiVisible();
            estadoPanicoBtn = data.getBtnHomePanicoVisible();
            estadoAsistenciaBtn = data.getBtnHomeAsistenciaVisible();
            estadoFuegoBtn = data.getBtnHomeFuegoVisible();
            estadoEnCaminoBtn = data.getBtnHomeEnCaminoVisible();
        }

        UrlBtnHomeAlarm urlBtnHomeAlarm = data.getUrlBtnHomeAlarm();

        list.clear();
        if (estadoPanicoBtn != 0) {
            String nombreBtnPanico = data.getBtnHomePanicoNombre();
            int icBtnPanico;
            // An empty configured name falls back to the uppercased localised label and the
            // alarm-specific icon; a custom name uses the shared edited-name icon instead.
            if (nombreBtnPanico.equals("")) {
                nombreBtnPanico = getString(R.string.panic).toUpperCase();
                icBtnPanico = R.drawable.alarm_panico;
            } else {
                icBtnPanico = R.drawable.alarm_name_edited;
            }
            AlarmaModel alarmaPanico = new AlarmaModel(ID_PANICO, nombreBtnPanico, icBtnPanico, data.getBtnHomePanicoColor(), estadoPanicoBtn, urlBtnHomeAlarm.getUrlImgBtnHomeSos(), loginResponse == null ? 0 : loginResponse.getBtnHomePanicoTipo(), loginResponse == null ? "" : loginResponse.getBtnHomePanicoTelefono(), loginResponse == null ? "" : loginResponse.getBtnHomePanicoUrl(), loginResponse == null ? "" : loginResponse.getCIDESOS(), loginResponse == null ? "" : loginResponse.getBtnHomePanicoActividad());
            list.add(alarmaPanico);
        }
        if (estadoFuegoBtn != 0) {
            String nombreBtnFuego = data.getBtnHomeFuegoNombre();
            int icBtnFuego;
            if (nombreBtnFuego.equals("")) {
                nombreBtnFuego = getString(R.string.fire).toUpperCase();
                icBtnFuego = R.drawable.alarm_incendio;
            } else {
                icBtnFuego = R.drawable.alarm_name_edited;
            }
            AlarmaModel alarmaFuego = new AlarmaModel(ID_FUEGO, nombreBtnFuego, icBtnFuego, data.getBtnHomeFuegoColor(), estadoFuegoBtn, urlBtnHomeAlarm.getUrlImgBtnHomeFire(), loginResponse == null ? 0 : loginResponse.getBtnHomeFuegoTipo(), loginResponse == null ? "" : loginResponse.getBtnHomeFuegoTelefono(), loginResponse == null ? "" : loginResponse.getBtnHomeFuegoUrl(), loginResponse == null ? "" : loginResponse.getCIDEFIRE(), loginResponse == null ? "" : loginResponse.getBtnHomeFuegoActividad());
            list.add(alarmaFuego);
        }

        if (estadoAsistenciaBtn != 0) {
            String nombreBtnAsistencia = data.getBtnHomeAsistenciaNombre();
            int icBtnAsistencia;
            if (nombreBtnAsistencia.equals("")) {
                nombreBtnAsistencia = getString(R.string.assistance).toUpperCase();
                icBtnAsistencia = R.drawable.alarm_asistencia;
            } else {
                icBtnAsistencia = R.drawable.alarm_name_edited;
            }
            AlarmaModel alarmaAsistencia = new AlarmaModel(ID_ASISTENCIA, nombreBtnAsistencia, icBtnAsistencia, data.getBtnHomeAsistenciaColor(), estadoAsistenciaBtn, urlBtnHomeAlarm.getUrlImgBtnHomeAssistance(), loginResponse == null ? 0 : loginResponse.getBtnHomeAsistenciaTipo(), loginResponse == null ? "" : loginResponse.getBtnHomeAsistenciaTelefono(), loginResponse == null ? "" : loginResponse.getBtnHomeAsistenciaUrl(), loginResponse == null ? "" : loginResponse.getCIDEASSIST(), loginResponse == null ? "" : loginResponse.getBtnHomeAsistenciaActividad());
            list.add(alarmaAsistencia);
        }

        if (estadoEnCaminoBtn != 0) {
            String nombreBtnEnCamino = data.getBtnHomeEnCaminoNombre();
            int icBtnEnCamino;
            if (nombreBtnEnCamino.equals("")) {
                nombreBtnEnCamino = getString(R.string.on_the_go).toUpperCase();
                icBtnEnCamino = R.drawable.alarm_en_camino;
            } else {
                icBtnEnCamino = R.drawable.alarm_name_edited;
            }
            // The on-the-way and here-I-am buttons use the shorter constructor without type,
            // phone, URL, CIDE or activity.
            AlarmaModel alarmaEnCamino = new AlarmaModel(ID_EN_CAMINO, nombreBtnEnCamino, icBtnEnCamino, data.getBtnHomeEnCaminoColor(), estadoEnCaminoBtn, urlBtnHomeAlarm.getUrlImgBtnHomeOnMyWay());
            list.add(alarmaEnCamino);
        }

        if (estadoIamHereBtn != 0) {
            AlarmaModel alarmaEstoyAqui;

            String nombreBtnEstoyAqui = data.getBtnHomeEstoyAquiNombre();

            if (nombreBtnEstoyAqui.equals("")) {
                alarmaEstoyAqui = new AlarmaModel(ID_ESTOY_AQUI, getString(R.string.here_i_am).toUpperCase(), R.drawable.alarm_estoy_aqui, data.getBtnHomeEstoyAquiColor(), estadoIamHereBtn, urlBtnHomeAlarm.getUrlImgBtnHereIam());
            } else {

                alarmaEstoyAqui = new AlarmaModel(ID_ESTOY_AQUI, nombreBtnEstoyAqui, R.drawable.alarm_name_edited, data.getBtnHomeEstoyAquiColor(), estadoIamHereBtn, urlBtnHomeAlarm.getUrlImgBtnHereIam());
            }

            list.add(alarmaEstoyAqui);
        }
    }

    /**
     * For model types 1 to 4 the host is asked for that type's special action and false is
     * returned, so the caller skips its standard alarm; any other type returns true. Example: type
     * 2 calls startWebView and returns false, so startFireAlarm is not called. A type of 0, used
     * when there is no login response, returns true.
     */
    private boolean sendEvent(AlarmaModel alarmaModel){
        boolean send=true;
            switch (alarmaModel.getType()){
                case ID_PANICO:
                    send=false;
                    startAlarmListener.startCall(alarmaModel);
                    break;
                case ID_FUEGO:
                    send=false;
                    startAlarmListener.startWebView(alarmaModel);
                    break;
                case ID_ASISTENCIA:
                    send=false;
                    startAlarmListener.startOneTimeAlarm(alarmaModel);
                    break;
                case ID_EN_CAMINO:
                    send=false;
                    int actividad = alarmaModel.getActividadInt();
                    startAlarmListener.switchToActivity(actividad);
                    break;
                default:
                    break;
            }
        return  send;

    }

    /**
     * Created along with the instance, so it already exists when onCreate passes it to the
     * adapter.
     */
    public AlarmasAdapter.DispararAlarmarListener listener = new AlarmasAdapter.DispararAlarmarListener() {

        @Override
        public void onDispararAlarmaClick(AlarmaModel alarmaModel) {

            // Raised before any other work, so release sounds stay muted while this click is
            // handled.
            blocksoundbuttons = true;

            switch (alarmaModel.getId()) {
                case ID_PANICO:
                    vibrate();
                    // The press is logged before the listener check, so it is recorded even when
                    // no host is attached.
                    new ReadWriteLog().logClickAlarm(Constants.SOS, RenvaTroApplication.getAppConfigData().getSosAlarmCode(), "");
                    if(null!=startAlarmListener) {
                        if(sendEvent(alarmaModel)) startAlarmListener.startSosAlarm();
                        break;
                    }
                    // without a listener this falls through to the fire handling
                case ID_FUEGO:
                    vibrate();

                    // The log label is the custom fire name when one is configured, otherwise the
                    // standard fire constant.
                    if (RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre().equals("")) {
                        new ReadWriteLog().logClickAlarm(Constants.FIRE, RenvaTroApplication.getAppConfigData().getFireAlarmCode(),"");
                    } else {
                        new ReadWriteLog().logClickAlarm(RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre(), RenvaTroApplication.getAppConfigData().getFireAlarmCode(),"");
                    }
                    if(null!=startAlarmListener) {
                        if(sendEvent(alarmaModel)) startAlarmListener.startFireAlarm();
                    }

                    break;
                case ID_ASISTENCIA:
                    vibrate();
                    if (!RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre().equals("")) {
                        new ReadWriteLog().logClickAlarm(RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre(),RenvaTroApplication.getAppConfigData().getAssistanceAlarmCode(), "");
                    }else{new ReadWriteLog().logClickAlarm(Constants.ASSISTANCE,RenvaTroApplication.getAppConfigData().getAssistanceAlarmCode(), "");}
                    if(null!=startAlarmListener) {
                        if(sendEvent(alarmaModel)){startAlarmListener.startEmergencyAlarm();}
                    }
                    break;
                // This case skips sendEvent and always asks the host for the on-my-way alarm.
                case ID_EN_CAMINO:
                    vibrate();
                    new ReadWriteLog().logClickAlarm(Constants.SOS_TIMER, RenvaTroApplication.getAppConfigData().getSosAlarmCode(), "");
                    if(null!=startAlarmListener) {
                        startAlarmListener.startOnMyWayAlarm();
                    }
                    break;
                case ID_ESTOY_AQUI:
                    vibrate();
                    // Here-I-am goes straight to the compose screen with fixed extras, without the
                    // host listener, and always uses the default label even if a custom name is
                    // set.
                    Intent iPreciseLocation = new Intent(getActivity(), AlertaComposeActivity.class);
                    iPreciseLocation.putExtra("EXTRA_NAME", getString(R.string.here_i_am));
                    iPreciseLocation.putExtra("EXTRA_ALERT_CODE", "SPEA");
                    iPreciseLocation.putExtra("EXTRA_IS_ESTOY_AQUI", true);
                    startActivity(iPreciseLocation);
                    break;
            }
        }

        @Override
        public void onTouchAlarm(AlarmaModel alarmaModel) {
            // A sound plays only when the global sound setting equals 1 and no click is in
            // progress.
            if (!blocksoundbuttons) {
                if (RenvaTroApplication.getAppGlobalData().getSound() == 1) {
                    sp.play(soundPress, (float) 0.5, (float) 0.5, 0, 0, 1);
                }
            }
        }

        @Override
        public void onReleaseAlarm(AlarmaModel alarmaModel) {
            if (!blocksoundbuttons) {
                if (RenvaTroApplication.getAppGlobalData().getSound() == 1) {
                    sp.play(soundRelease, (float) 0.5, (float) 0.5, 0, 0, 1);
                }
            }
            // Every release shows a hint for 1500 ms; clearing the flag here lets the next touch
            // play its sound again.
            snackWithCustomTiming(getView(), getString(R.string.alert_keep_btn_press), 1500);
            blocksoundbuttons = false;
        }
    };


    /**
     * Vibrates for 500 milliseconds using the context saved in onCreate.
     */
    public void vibrate() {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(500);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the callback interface; a failed cast is rethrown with a clearer
        // message, so attaching to any other host fails at once.
        try {
            startAlarmListener = (OnAlarmasInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnAlarmasInteractionListener");
        }
    }

    /**
     * Opens the in-app web view on the given URL, tagged with a fixed origin value.
     */
    private void openWebInternallly(String url) {
        Intent intent = new Intent(getActivity(), ShowWebViewActivity.class);
        intent.putExtra("from_activity", "act_my_alerts");
        intent.putExtra("EXTRA_URL", url);
        startActivity(intent);
    }

    /**
     * Opens the compose screen, passing the CIDE value under the icon extra.
     */
    private void openOneTimeAlert(String nombre, String cide, String code) {
        Intent intent = new Intent(getActivity(), AlertaComposeActivity.class);
        intent.putExtra("EXTRA_NAME", nombre);
        intent.putExtra("EXTRA_ICON", cide);
        intent.putExtra("EXTRA_ALERT_CODE", code);
        startActivity(intent);
    }

    /**
     * An indefinite Snackbar plus a delayed dismiss gives a custom duration; timeout is in
     * milliseconds, so 1500 hides it after 1.5 seconds. The Handler posts to the looper of the
     * calling thread.
     */
    public void snackWithCustomTiming(View context, String message, int timeout) {
        final Snackbar snackbar = Snackbar.make(context,
                message, Snackbar.LENGTH_INDEFINITE);

        snackbar.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                snackbar.dismiss();
            }
        }, timeout);

    }

    /**
     * Callbacks the hosting Activity must implement to handle the alarm buttons.
     */
    public interface OnAlarmasInteractionListener {
        /**
         * Called by sendEvent for model type 2.
         */
        void startWebView(AlarmaModel alarmaModel);
        /**
         * Called by sendEvent for model type 1.
         */
        void startCall(AlarmaModel alarmaModel);
        /**
         * Called when sendEvent returns true for the panic button.
         */
        void startSosAlarm();
        void startFireAlarm();
        /**
         * Receives the model's activity value when sendEvent handles type 4.
         */
        void switchToActivity(int actividad);
        void startOnMyWayAlarm();
        void startEmergencyAlarm();
        void startOneTimeAlarm(AlarmaModel alarmaModel);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the SoundPool when the fragment is destroyed.
        cleanup();
    }
}

/*
 * Lets the user choose which alarm (panic, fire or assistance) the paired Bluetooth button
 * triggers, and registers that choice with the server. Once the parent layout has its first
 * measured height, it builds the list of AlarmaModel entries from the visibility states in app
 * config and the action already stored in preferences, then hands the height and list to the
 * adapter. Tapping an entry turns its id into an action name and sends it. With no stored server
 * id it uses the first-time configuration call, otherwise an update carrying that id. A non-empty
 * "Id" in the JSON reply is saved with the action, result 201 is set and the screen closes, while
 * cancel and back set result 202.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.ButtonActionImpl;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.ButtonActionService;
import com.renvatro.android.smartpanicsNG.features.home.fragments.alarms.AlarmaModel;
import com.renvatro.android.smartpanicsNG.features.home.fragments.alarms.AlarmasAdapter;
import com.renvatro.android.smartpanicsNG.service.ServiceFinishedListener;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Constants;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectActionBtActivity extends RenvaTroActivity {

    List<AlarmaModel> list;
    private AppCompatButton buttonSelActionCancel;
    /**
     * Visibility states read from app config in getListButtons; they stay -1 until that runs, and
     * an entry is built only when its state is neither 0 nor 2.
     */
    int estadoPanicoBtn = -1, estadoAsistenciaBtn = -1, estadoFuegoBtn = -1;
    static final String TAG = SelectActionBtActivity.class.getSimpleName();
    /**
     * Ids given to the AlarmaModel entries in getListButtons and matched again in the listener's
     * switch to pick the action name sent to the server.
     */
    public static final int ID_PANICO = 1;
    public static final int ID_FUEGO = 2;
    public static final int ID_ASISTENCIA = 3;
    private Intent intent;
    AlarmasAdapter adapter;
    private LinearLayout linearLayoutParent;
    private RecyclerView viewActionsButtons;
    /**
     * Height of linearLayoutParent captured in onGlobalLayout and passed to the adapter in
     * setupUI; it stays 0 until the first layout pass.
     */
    int height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Re-applies the stored language before the layout is inflated.
        RenvaTroApplication.getAppContext().setLanguage(RenvaTroApplication.getAppContext().getLanguage());
        setContentView(R.layout.activity_select_action_btn_panico);
        setBackgroundImage();
        list = new ArrayList<>();
        // The adapter must exist before createEnabledActions, which attaches it to the
        // RecyclerView; listener is a field initializer, so it is already set when onCreate runs.
        adapter = new AlarmasAdapter(this, listener, true);

        // findAndInitViews assigns intent, which the setAction callbacks pass to setResult later.
        createEnabledActions();
        findAndInitViews();
    }

    @Override
    protected void findAndInitViews() {

        intent = getIntent();
        buttonSelActionCancel = findViewById(R.id.buttonSelActionCancel);

        buttonSelActionCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 202 tells the caller nothing was changed; the success paths in setAction use
                // 201.
                setResult(202, intent);
                finish();
            }
        });
    }


    private void createEnabledActions() {

        viewActionsButtons = findViewById(R.id.list_actions_btn_panico);
        linearLayoutParent = findViewById(R.id.linearLayoutButtons);

        // Building the list waits for the first global layout, because the parent's height is 0
        // before it has been measured.
        linearLayoutParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                height = linearLayoutParent.getHeight();

                getListButtons();
                setupUI();

                // Below Jelly Bean only the older removeGlobalOnLayoutListener name exists.
                // Removing the listener after its first call keeps later layout passes from
                // rebuilding the list.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    linearLayoutParent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    linearLayoutParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        // Attached while still empty; setupUI fills it after the layout callback.
        viewActionsButtons.setAdapter(adapter);

    }

    /**
     * Sends the chosen action name to the server, with the stored button name, the action UUID and
     * the device IMEI, then saves it locally only when the reply has a non-empty "Id".
     */
    private void setAction(final String action) {
        if (loading != null)
            loading.show();

        ButtonActionService service;

        service = new ButtonActionImpl();

        // An empty stored server id means the button has never been registered, so the first-time
        // call is used; afterwards the update call sends the saved id.
        if (BtButtonSharedPreferenceRepository.getBtButtonServerId().equals("")) {
            service.setActionFirstTimeConfiguration(new ServiceFinishedListener() {
                @Override
                public void finished(Object objectResponse) {
                    // A null or empty-string reply counts as failure. Any other object is cast to
                    // String below, and a failed cast lands in the catch.
                    boolean response = objectResponse != null && !objectResponse.equals("");
                    if (!response) {
                        loading.hide();
                        Toast.makeText(SelectActionBtActivity.this,
                                "Hubo un problema al asociar la acción. Por favor, reintente.", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            // getString throws JSONException when "Id" is absent, which the catch
                            // below turns into the same retry toast.
                            JSONObject jsonResponse = new JSONObject((String) objectResponse);
                            String idString = jsonResponse.getString("Id");
                            if (idString != null && !idString.equals("")) {
                                // Saving the server id sends the next selection through the update
                                // branch instead of the first-time call.
                                BtButtonSharedPreferenceRepository.setBtButtonServerId(idString);
                                BtButtonSharedPreferenceRepository.setBtButtonAction(action);
                                Toast.makeText(SelectActionBtActivity.this, "Acción asociada con éxito.", Toast.LENGTH_SHORT).show();
                                setResult(201, intent);
                                loading.dismiss();
                                finish();
                            } else {
                                loading.dismiss();
                                Toast.makeText(SelectActionBtActivity.this,
                                        "Hubo un problema al asociar la acción. Por favor, reintente.", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            loading.hide();
                            Toast.makeText(SelectActionBtActivity.this,
                                    "Hubo un problema al asociar la acción. Por favor, reintente.", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void error() {
                }
            }, RenvaTroApplication.getAppServerData().getIp(), RenvaTroApplication.getAppServerData().getPort(),
                    BtButtonSharedPreferenceRepository.getBtButtonName(),
                    action, BtButtonSharedPreferenceRepository.getBtButtonActionUuid(),
                    ToolBox.getDeviceImei(this), "");
        } else {
            service.updateActionConfiguration(new ServiceFinishedListener() {
                @Override
                public void finished(Object objectResponse) {
                    boolean response = objectResponse != null && !objectResponse.equals("");
                    if (!response) {
                        loading.dismiss();
                        Toast.makeText(SelectActionBtActivity.this,
                                "Hubo un problema al asociar la acción. Por favor, reintente.", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            JSONObject jsonResponse = new JSONObject((String) objectResponse);
                            // The inner catch covers a missing "Id"; the outer one covers a bad
                            // cast or a reply that is not a JSON object.
                            try {
                                String idString = jsonResponse.getString("Id");
                                if (idString != null && !idString.equals("")) {
                                    BtButtonSharedPreferenceRepository.setBtButtonServerId(idString);
                                    BtButtonSharedPreferenceRepository.setBtButtonAction(action);
                                    setResult(201, intent);
                                    loading.dismiss();
                                    finish();
                                } else {
                                    loading.dismiss();
                                    Toast.makeText(SelectActionBtActivity.this,
                                            "Hubo un problema al asociar la acción. Por favor, reintente.", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                loading.dismiss();
                                Toast.makeText(SelectActionBtActivity.this,
                                        "Hubo un problema al asociar la acción. Por favor, reintente.", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            loading.dismiss();
                            Toast.makeText(SelectActionBtActivity.this,
                                    "Hubo un problema al asociar la acción. Por favor, reintente.", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void error() {
                }
            }, RenvaTroApplication.getAppServerData().getIp(), RenvaTroApplication.getAppServerData().getPort(),
                    BtButtonSharedPreferenceRepository.getBtButtonServerId(),
                    BtButtonSharedPreferenceRepository.getBtButtonName(),
                    action, BtButtonSharedPreferenceRepository.getBtButtonActionUuid(),
                    ToolBox.getDeviceImei(this), "");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(202, intent);
        // Dismisses a visible progress dialog so it does not outlive the activity window.
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here covers a destroy that happens while a server request is still showing
        // the dialog.
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    /**
     * Rebuilds list in the order panic, fire, assistance. When an action is already stored, the
     * matching entry is marked selected and every other shown entry gets drawable state 2.
     * Example: stored fire with panic state 1 gives a panic entry with state 2, unselected, and a
     * fire entry that keeps its config state, selected.
     */
    public void getListButtons() {
        estadoPanicoBtn = RenvaTroApplication.getAppConfigData().getBtnHomePanicoVisible();
        estadoAsistenciaBtn = RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaVisible();
        estadoFuegoBtn = RenvaTroApplication.getAppConfigData().getBtnHomeFuegoVisible();
        String selectedAction = null;
        boolean isSelected = false;

        // selectedAction stays null when no button is configured or the stored action is empty.
        // Then each entry keeps its config state and none is selected.
        if(BtButtonSharedPreferenceRepository.isPanicButtonConfigured() && !BtButtonSharedPreferenceRepository.getBtButtonAction().equals(""))
            selectedAction = BtButtonSharedPreferenceRepository.getBtButtonAction();

        // Cleared first so a repeated call does not add duplicate entries.
        list.clear();

        if (estadoPanicoBtn != 0 && estadoPanicoBtn != 2) {
            int estadoPanicoBtnDrawable = estadoPanicoBtn;
            if (selectedAction != null) {
                if (selectedAction.equals(Constants.BTN_NAME_SOS)) {
                    isSelected = true;
                } else {
                    estadoPanicoBtnDrawable = 2;
                    isSelected = false;
                }
            }
            AlarmaModel l = new AlarmaModel(1, getString(R.string.panic),
                    R.drawable.alarm_panico, getResources().getColor(R.color.alarm_panico), estadoPanicoBtnDrawable, isSelected);
            list.add(l);
        }

        if (estadoFuegoBtn != 0 && estadoFuegoBtn != 2) {
            // A non-empty custom name from config is shown upper-cased with the alarm_name_edited
            // icon. An empty one falls back to the string resource and the default fire icon.
            String nombreF = RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre().toUpperCase();
            // Reset here because the panic block may have left it true.
            isSelected = false;
            int estadoFuegoBtnDrawable = estadoFuegoBtn;
            if (selectedAction != null) {
                if (selectedAction.equals(Constants.BTN_NAME_FIRE)) {
                    isSelected = true;
                } else {
                    estadoFuegoBtnDrawable = 2;
                    isSelected = false;
                }
            }
            AlarmaModel l = !nombreF.equals("") ?
                    new AlarmaModel(2, nombreF, R.drawable.alarm_name_edited, getResources().getColor(R.color.alarm_fuego), estadoFuegoBtnDrawable, isSelected) :
                    new AlarmaModel(2, getString(R.string.fire), R.drawable.alarm_incendio, getResources().getColor(R.color.alarm_fuego), estadoFuegoBtnDrawable, isSelected);
            list.add(l);
        }

        if (estadoAsistenciaBtn != 0 && estadoAsistenciaBtn != 2) {
            // Same custom-name rule as fire: upper-cased config name with the edited icon, or the
            // string resource and the default icon when it is empty.
            String nombreA = RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre().toUpperCase();
            isSelected = false;
            int estadoAsistenciaBtnDrawable = estadoAsistenciaBtn;
            if (selectedAction != null) {
                if (selectedAction.equals(Constants.BTN_NAME_ASSISTANCE)) {
                    isSelected = true;
                } else {
                    estadoAsistenciaBtnDrawable = 2;
                    isSelected = false;
                }
            }
            AlarmaModel l = !nombreA.equals("") ?
                    new AlarmaModel(3, nombreA, R.drawable.alarm_name_edited, getResources().getColor(R.color.alarm_asistencia), estadoAsistenciaBtnDrawable, isSelected) :
                    new AlarmaModel(3, getString(R.string.assistance), R.drawable.alarm_asistencia, getResources().getColor(R.color.alarm_asistencia), estadoAsistenciaBtnDrawable, isSelected);
            list.add(l);
        }
    }

    /**
     * Height is given to the adapter before the data, so the entries are built with the measured
     * height available.
     */
    public void setupUI() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        viewActionsButtons.setLayoutManager(layoutManager);
        adapter.setHeight(height);
        adapter.replaceData(list);
    }

    /**
     * Maps a tapped entry's id to its action constant and starts setAction. Ids other than 1 to 3
     * do nothing.
     */
    public AlarmasAdapter.SelectAlarmListener listener = new AlarmasAdapter.SelectAlarmListener() {
        @Override
        public void OnSelectedAlarm(AlarmaModel model, boolean isSelected) {
            int idAlarm = model.getId();
            switch (idAlarm) {
                case ID_PANICO:
                    setAction(Constants.BTN_NAME_SOS);
                    break;
                case ID_FUEGO:
                    setAction(Constants.BTN_NAME_FIRE);
                    break;
                case ID_ASISTENCIA:
                    setAction(Constants.BTN_NAME_ASSISTANCE);
                    break;
            }
        }
    };
}

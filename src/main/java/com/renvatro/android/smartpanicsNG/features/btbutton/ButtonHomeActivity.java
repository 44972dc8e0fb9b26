/*
 * Screen for managing the action linked to a panic button. As the views are bound, it asks the
 * server for the action assigned to this device's IMEI, stores the returned server id and action
 * in `BtButtonSharedPreferenceRepository`, and sets the label to either "change" or "assign".
 * Tapping the action row opens `SelectActionBtActivity` for a result, and the screen closes when
 * that activity returns `ACTION_SELECTED_CODE`. The delete button asks for confirmation, deletes
 * the server record, then unpairs through `FlicManager` or `BluetoothLeHelper` depending on
 * `getFuncBtnBluetooth()`. It then stops the matching foreground service and clears the stored
 * button fields. The inherited `loading` dialog is shown during each request and dismissed in its
 * callbacks.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.ButtonActionImpl;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.FlicButtonService;
import com.renvatro.android.smartpanicsNG.features.btbutton.utils.BluetoothLeHelper;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.service.ServiceFinishedListener;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Constants;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import io.flic.poiclib.FlicButton;
import io.flic.poiclib.FlicManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits SMS queue sending, the Google API client and geofence handling from `RenvaTroActivity`.
 */
public class ButtonHomeActivity extends RenvaTroActivity {
    static final String TAG = "ButtonHomeActivity";


    private RelativeLayout relativeLayoutAction;
    private TextView textViewAction;
    private AppCompatButton buttonProbarBtn;
    private AppCompatButton buttonEliminarBtn;

    /**
     * Request code used to start `SelectActionBtActivity`.
     */
    public static final int REQUEST_SELECTION_CODE = 200;
    /**
     * Result code `onActivityResult` expects when an action was chosen; any other result code
     * keeps this screen open.
     */
    public static final int ACTION_SELECTED_CODE = 201;
    /**
     * Not checked by `onActivityResult` here, so a cancelled selection leaves the screen as it is.
     */
    public static final int CANCEL_SELECTION_CODE = 202;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        // Re-applies the language held in the app context before the layout is inflated.
        RenvaTroApplication.getAppContext()
                .setLanguage(RenvaTroApplication.getAppContext().getLanguage());

        setContentView(R.layout.activity_action_bt);
        setBackgroundImage();

        findAndInitViews();
    }

    @Override
    protected void findAndInitViews() {

        textViewAction = (TextView) findViewById(R.id.textViewBtAction);
        relativeLayoutAction = (RelativeLayout) findViewById(R.id.viewBtActions);
        buttonProbarBtn = (AppCompatButton) findViewById(R.id.buttonPanicTest);
        buttonEliminarBtn = (AppCompatButton) findViewById(R.id.buttonPanicEliminar);

        // Runs only after the views are bound, because its callback writes into `textViewAction`.
        hasPanicButtonActionConfigured();

        buttonProbarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ButtonHomeActivity.this, TestButtonActivity.class));
            }
        });

        buttonEliminarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the positive button starts the forget flow; the negative button just closes
                // the dialog.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                forgetPanicButtonAction();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(ButtonHomeActivity.this);
                builder.setMessage(getResources().getString(R.string.bt_btn_ask_forget))
                        .setPositiveButton(getResources().getString(R.string.bt_btn_confirm_forget), dialogClickListener)
                        .setNegativeButton(getResources().getString(R.string.no), dialogClickListener)
                        .show();


            }
        });

        relativeLayoutAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ButtonHomeActivity.this, SelectActionBtActivity.class);
                // The outcome is handled in `onActivityResult`.
                startActivityForResult(intent, REQUEST_SELECTION_CODE);
            }
        });
    }


    private void forgetPanicButtonAction() {

        // With no stored server id there is no server record to delete, so the flow stops before
        // any dialog or request is started.
        if(BtButtonSharedPreferenceRepository.getBtButtonServerId().isEmpty()) {Toast.makeText(this, "No tiene un botón asociado", Toast.LENGTH_SHORT).show();return;}

        if(loading != null) loading.show();

        // Passes the stored server id as the last argument, and an empty string where
        // `hasPanicButtonActionConfigured` passes the IMEI.
        new ButtonActionImpl().forgetAction(new ServiceFinishedListener() {
            @Override
            public void finished(Object response) {

                boolean deleteOnServerSuccessfully = false;

                try{
                    // A response that is not a Boolean, including null, throws on the cast or
                    // unboxing and leaves the flag false.
                    deleteOnServerSuccessfully = (boolean) response;
                }catch (Exception e){}

                // When no action is stored, local unpairing goes ahead even if the server delete
                // did not report success.
                if(BtButtonSharedPreferenceRepository.getBtButtonAction().equals("")) deleteOnServerSuccessfully = true;


                if (deleteOnServerSuccessfully) {


                    // A value of 1 unpairs through `FlicManager`, a value of 2 unpairs through
                    // `BluetoothLeHelper`, and any other value takes neither branch.
                    if(RenvaTroApplication.getAppConfigData().getFuncBtnBluetooth() == 1) {

                        List<FlicButton> buttons = new ArrayList<>();

                        boolean getKnownButtons = true;
                        // If listing the known buttons throws, the error is logged and no button
                        // or stored field is touched.
                        try {
                            buttons = FlicManager.getManager().getKnownButtons();
                        }catch (Exception e){
                            // Passes the first eight and the next six characters of
                            // `ValrtScanActivity.date` as the log's date arguments.
                            new ReadWriteLog().writeOnLog("Error en FlicManager.getManager().getKnownButtons()) " + e.getMessage(), ValrtScanActivity.date.substring(0, 8), ValrtScanActivity.date.substring(8, 14), "", "", "");
                            getKnownButtons = false;
                        }


                        if(getKnownButtons) {
                            // Stored button data is cleared once per known button, or once after
                            // the loop when no Flic buttons are known.
                            for (FlicButton button : buttons) {

                                try {
                                    // Unpairs the button, then sends `STOP_FOREGROUND_ACTION` so
                                    // that `FlicButtonService` leaves the foreground.
                                    FlicManager.getManager().forgetButton(button);

                                    Intent intent = new Intent(ButtonHomeActivity.this, FlicButtonService.class);
                                    intent.setAction(Constants.STOP_FOREGROUND_ACTION);
                                    ButtonHomeActivity.this.startService(intent);
                                    loading.dismiss();

                                    // `finish()` only schedules the close, so the loop continues
                                    // and the stored fields below are still cleared.
                                    finish();

                                } catch (Exception e) {
                                    loading.dismiss();
                                    new ReadWriteLog().writeOnLog("Error en FlicManager.getManager().forgetButton(" + button.getName() + ") " + e.getMessage(), ValrtScanActivity.date.substring(0, 8), ValrtScanActivity.date.substring(8, 14), "", "", "");

                                    Toast.makeText(ButtonHomeActivity.this, "No se pudo desemparejar el dispositivo.", Toast.LENGTH_SHORT).show();
                                }


                                // These fields are cleared whether or not `forgetButton` succeeded
                                // for this button.
                                BtButtonSharedPreferenceRepository.setBtButtonAction("");

                                BtButtonSharedPreferenceRepository.setPanicButtonConfigured(false);

                                BtButtonSharedPreferenceRepository.setBtButtonActionUuid("");
                                BtButtonSharedPreferenceRepository.setBtButtonName("");
                                BtButtonSharedPreferenceRepository.setBtButtonServerId("");
                            }
                            // An empty list means the loop never ran, so the stored fields are
                            // cleared and the screen is closed here instead.
                            if (buttons.isEmpty()) {
                                BtButtonSharedPreferenceRepository.setBtButtonAction("");
                                BtButtonSharedPreferenceRepository.setPanicButtonConfigured(false);
                                BtButtonSharedPreferenceRepository.setBtButtonActionUuid("");
                                BtButtonSharedPreferenceRepository.setBtButtonName("");
                                BtButtonSharedPreferenceRepository.setBtButtonServerId("");
                                loading.dismiss();
                                finish();
                            }
                        }

                    }else if (RenvaTroApplication.getAppConfigData().getFuncBtnBluetooth() == 2) {

                        new ReadWriteLog().writeOnLog("V forgetButton", ValrtScanActivity.date.substring(0, 8), ValrtScanActivity.date.substring(8, 14), "", "", "");

                        try{

                            // Disconnects the device whose UUID is stored, then sends
                            // `STOP_FOREGROUND_ACTION` to `ValrtService`.
                            BluetoothLeHelper.getInstance(ButtonHomeActivity.this).disconnect(BtButtonSharedPreferenceRepository.getBtButtonActionUuid());
                            Intent intent = new Intent(ButtonHomeActivity.this, ValrtService.class);
                            intent.setAction(Constants.STOP_FOREGROUND_ACTION);
                            (ButtonHomeActivity.this).startService(intent);
                            loading.dismiss();

                        }catch(Exception e){
                            if(loading.isShowing()) loading.dismiss();
                            Toast.makeText(ButtonHomeActivity.this, "No se pudo desemparejar el dispositivo.", Toast.LENGTH_SHORT).show();

                        }
                        // Clearing and `finish()` run even when the disconnect or the service call
                        // threw.
                        BtButtonSharedPreferenceRepository.setBtButtonAction("");

                        BtButtonSharedPreferenceRepository.setPanicButtonConfigured(false);

                        BtButtonSharedPreferenceRepository.setBtButtonActionUuid("");
                        BtButtonSharedPreferenceRepository.setBtButtonName("");
                        BtButtonSharedPreferenceRepository.setBtButtonServerId("");
                        finish();
                    }

                    }else{
                    // No finalizar si no se eliminó el botón del servidor

                    new ReadWriteLog().writeOnLog("Error DELETE rest/p_SpRemoteBtn", ValrtScanActivity.date.substring(0, 8), ValrtScanActivity.date.substring(8, 14), "", "", "");

                    // The screen and the stored fields are left as they are, so the user can try
                    // deleting again.
                    loading.dismiss();
                    Toast.makeText(ButtonHomeActivity.this, "No se pudo desemparejar el dispositivo.", Toast.LENGTH_SHORT).show();


                }


            }

            @Override
            public void error() {
                // A transport failure only closes the dialog and informs the user; nothing stored
                // is changed.
                if(loading != null && loading.isShowing()) loading.dismiss();
                Toast.makeText(ButtonHomeActivity.this, "No se pudo desemparejar el dispositivo.", Toast.LENGTH_SHORT).show();
            }
        }, RenvaTroApplication.getAppServerData().getIp(), RenvaTroApplication.getAppServerData().getPort(), "", BtButtonSharedPreferenceRepository.getBtButtonServerId());


    }

    private void hasPanicButtonActionConfigured() {

        if(loading != null) loading.show();

        // On error the listener dismisses the loading dialog shown above and tells the user.
        new ButtonActionImpl().getActionByImei(new ServiceFinishedListener() {
            @Override
            public void finished(Object response) {

                JSONObject jsonObject = null;
                // A non-String response or invalid JSON leaves `jsonObject` null, and the else
                // branch below only dismisses the dialog.
                try {jsonObject = new JSONObject((String) response);} catch (Exception e) {e.printStackTrace();}

                if(jsonObject != null) {

                    try {

                        // A missing "total" key throws a `JSONException`, which the outer catch
                        // handles by dismissing the dialog.
                        if (jsonObject.getInt("total") > 0) {

                            try {
                                // Only the first row is read, even when "total" is greater than
                                // one.
                                JSONObject row = (JSONObject) jsonObject.getJSONArray("rows").get(0);

                                String action = row.getString("srb_action");
                                String idServer = row.getString("Id");

                                // An empty action leaves the stored values and the label
                                // unchanged.
                                if (action != null && !action.equals("")) {

                                    BtButtonSharedPreferenceRepository.setBtButtonServerId(idServer);
                                    BtButtonSharedPreferenceRepository.setBtButtonAction(action);
                                    // With an action stored, the label offers to change it; a
                                    // total of zero sets the "assign" text instead.
                                    textViewAction.setText(getResources().getString(R.string.bt_btn_change_action_associated));

                                    loading.dismiss();
                                }

                            } catch (Exception e) {
                                loading.dismiss();
                                Toast.makeText(ButtonHomeActivity.this, "Error al obtener accion asociada.", Toast.LENGTH_SHORT).show();

                                // The screen closes when the first row cannot be read.
                                finish();
                            }

                        } else {
                            textViewAction.setText(getResources().getString(R.string.bt_btn_assign_action));
                            loading.dismiss();
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                        loading.dismiss();
                    }

                }else
                    loading.dismiss();
            }

            @Override
            public void error() {
                if(loading != null && loading.isShowing()) loading.dismiss();
                Toast.makeText(ButtonHomeActivity.this, "Error al obtener accion asociada.", Toast.LENGTH_SHORT).show();
            }
        }, RenvaTroApplication.getAppServerData().getIp(), RenvaTroApplication.getAppServerData().getPort(),ToolBox.getDeviceImei(this), "");



    }


    @Override
    protected void onResume() {
        super.onResume();

        // Sets the background again each time the screen returns to the foreground.
        setBackgroundImage();
    }

    @Override
    public void onBackPressed() {
        // Dismisses the dialog before finishing so it is not left attached to a closing window.
        if(loading != null && loading.isShowing()) loading.dismiss();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Closes only when the selection screen reports that an action was chosen.
        if(requestCode == REQUEST_SELECTION_CODE && resultCode == ACTION_SELECTED_CODE) {

            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Repeats the same guard for activities destroyed without going through `onBackPressed`.
        if(loading != null && loading.isShowing()) loading.dismiss();
    }
}

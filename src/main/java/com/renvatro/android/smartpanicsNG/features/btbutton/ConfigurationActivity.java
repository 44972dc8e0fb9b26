/*
 * Walks the user through pairing a Flic bluetooth button across three fragments in a ViewPager,
 * which moves only through the Next and Cancel buttons or the back key. Selecting the third page
 * forgets any buttons the Flic manager already knows and starts the Flic scan wizard, whose
 * callbacks rewrite the status text on that page. Once the wizard reports a paired button, the
 * server is asked, first by device IMEI and then if needed by button UUID, whether the pairing is
 * allowed. On acceptance the button details go into BtButtonSharedPreferenceRepository and
 * SelectActionBtActivity opens; on rejection or error the known buttons are forgotten again.
 * FlicButtonService is started on creation, and a stop request is sent to it when the user leaves
 * with no button configured.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.btbutton.adapters.ConfigurationPagerAdapter;
import com.renvatro.android.smartpanicsNG.features.btbutton.fragments.PairingFragment;
import com.renvatro.android.smartpanicsNG.features.btbutton.fragments.PrePairingFragment;
import com.renvatro.android.smartpanicsNG.features.btbutton.fragments.TermsConfigFragment;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.ButtonActionImpl;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.ButtonActionService;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.FlicButtonService;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.service.ServiceFinishedListener;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Constants;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import io.flic.poiclib.FlicButton;
import io.flic.poiclib.FlicManager;
import io.flic.poiclib.FlicScanWizard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity handling the configuration (pairing) of the bluetooth button.
 */
public class ConfigurationActivity extends RenvaTroActivity {


    /**
     * Log tag for the Logcat call in onCreate.
     */
    static final String TAG = "ConfigurationActivity";

    /**
     * Status text rewritten by every scan callback; it is looked up in scanNewButton, so it stays
     * null until the pairing page has started a scan.
     */
    private TextView estado;
    /**
     * Hint text that the discovery, connection and completion callbacks hide once the scan makes
     * progress.
     */
    private TextView pressOneTime;
    private AppCompatButton buttonNext;
    private AppCompatButton buttonCancel;

    /**
     * Pager holding the three configuration fragments; its current index drives setButtons and
     * onBackPressed.
     */
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    /**
     * Read once when the class is initialised and shared by every log call here; substring(0,8)
     * and substring(8,14) are passed as two separate log fields, so the string must be at least 14
     * characters long.
     */
    static String date = ToolBox.getLogDateString();




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Re-applies the language the application reports before setContentView inflates the
        // layout, so the strings loaded afterwards use that language.
        RenvaTroApplication.getAppContext().setLanguage(RenvaTroApplication.getAppContext().getLanguage());

        // Start flic service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 on, a service started this way is expected to call startForeground
            // shortly after it starts; older versions use a plain startService.
            startForegroundService(new Intent(getApplicationContext(), FlicButtonService.class));
        } else {
            startService(new Intent(getApplicationContext(), FlicButtonService.class));
        }

        setContentView(R.layout.activity_config_bt);
        setBackgroundImage();
        // Views and the pager can only be found once the layout above is set.
        findAndInitViews();
    }

    /**
     * Reached from setButtons when page 2 is selected, right after cleanSyncErrorButtons, so the
     * scan starts with no known buttons. The wizard callbacks below run later and report back
     * through estado, pressOneTime and the preferences.
     */
    public void scanNewButton(){

        new ReadWriteLog().writeOnLog("FLIC scanNewButton", date.substring(0,8), date.substring(8,14),"","","");
        buttonCancel.setEnabled(false);
        // Both text views are fetched here rather than in findAndInitViews and are then used by
        // the callbacks.
        estado = findViewById(R.id.textPairing);
        pressOneTime = findViewById(R.id.textViewPresioneUnaVez);
                //Comienzo busqueda
        FlicManager.getManager().getScanWizard().start(new FlicScanWizard.Callback() {
            // A button was seen. The flag b picks the instruction: when true (logged as private
            // mode) the bt_btn_press_seven_seconds text is shown, otherwise bt_btn_found.
            @Override
            public void onDiscovered(FlicScanWizard flicScanWizard, String s, int i, boolean b, int i1) {
                String est;
                new ReadWriteLog().writeOnLog("FLIC on Discovered", date.substring(0,8), date.substring(8,14),"","","");

                if (b){
                    new ReadWriteLog().writeOnLog("FLIC priv mode", date.substring(0,8), date.substring(8,14),"","","");
                    est = ConfigurationActivity.this.getResources().getString(R.string.bt_btn_press_seven_seconds);
                }else{
                    new ReadWriteLog().writeOnLog("FLIC not priv mde", date.substring(0,8), date.substring(8,14),"","","");
                    est = ConfigurationActivity.this.getResources().getString(R.string.bt_btn_found);
                }

                if(pressOneTime.getVisibility() == View.VISIBLE){
                    pressOneTime.setVisibility(View.GONE);
                }
                // The configured flag is cleared at each scan stage, so a pairing still in
                // progress is not reported as configured.
                BtButtonSharedPreferenceRepository.setPanicButtonConfigured(false);
                estado.setText(est);
            }

            // The button is connected over BLE but not yet verified; the status moves on and the
            // configured flag stays false.
            @Override
            public void onBLEConnected(FlicScanWizard flicScanWizard, String s) {
                new ReadWriteLog().writeOnLog("FLIC on ble connected", date.substring(0,8), date.substring(8,14),"","","");
                BtButtonSharedPreferenceRepository.setPanicButtonConfigured(false);
                if(pressOneTime.getVisibility() == View.VISIBLE){
                    pressOneTime.setVisibility(View.GONE);
                }
                estado.setText(ConfigurationActivity.this.getResources().getString(R.string.bt_btn_connected));
            }

            // The Flic side has finished pairing; the server now decides whether this pairing is
            // accepted. The first query asks for the button record tied to this device's IMEI.
            @Override
            public void onCompleted(FlicScanWizard flicScanWizard, FlicButton btnTemp) {

                new ReadWriteLog().writeOnLog("FLIC oncompleted", date.substring(0,8), date.substring(8,14),"","","");

                if(pressOneTime.getVisibility() == View.VISIBLE){
                    pressOneTime.setVisibility(View.GONE);
                }

                ButtonActionService btnService = new ButtonActionImpl();
                btnService.getActionByImei(new ServiceFinishedListener(){
                    @Override
                    public void finished(Object data) {

                        try{
                            JSONObject jData = new JSONObject((String)data);
                            // A total above zero means this device already has a button on record;
                            // only the first row is checked. Example: if that row's
                            // srb_button_uuid differs from the new button's UUID, the new button
                            // is forgotten and the activity closes; if it matches, the row's
                            // action and Id are reused.
                            if(jData.getInt("total") > 0){
                                JSONArray listData = jData.getJSONArray("rows");
                                JSONObject opt = (JSONObject) listData.get(0);

                                if(!opt.getString("srb_button_uuid").equals(btnTemp.getButtonUuid())){
                                    cleanSyncErrorButtons();
                                    Toast.makeText(ConfigurationActivity.this, "Ya tiene otro boton registrado anteriormente. Por favor, contacte al administrador.",
                                            Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {

                                    String action = opt.getString("srb_action");
                                    String id = String.valueOf(opt.getInt("Id"));

                                    // This path writes all five preference values, including the
                                    // action and the server Id taken from the row, before the
                                    // service is started again and the action screen opened.
                                    BtButtonSharedPreferenceRepository.setPanicButtonConfigured(true);
                                    BtButtonSharedPreferenceRepository.setBtButtonActionUuid(btnTemp.getButtonUuid());
                                    BtButtonSharedPreferenceRepository.setBtButtonName(btnTemp.getName());
                                    BtButtonSharedPreferenceRepository.setBtButtonAction(action);
                                    BtButtonSharedPreferenceRepository.setBtButtonServerId(id);

                                    estado.setText(ConfigurationActivity.this.getResources().getString(R.string.bt_btn_success_scan));
                                    // Calling startService on a service that is already running
                                    // delivers a new start command to it instead of creating a
                                    // second instance.
                                    ConfigurationActivity.this.startService(new Intent(ConfigurationActivity.this, FlicButtonService.class));
                                    Intent i = new Intent(ConfigurationActivity.this, SelectActionBtActivity.class);
                                    startActivity(i);
                                    finish();
                                }
                            } else {

                                // No record exists for this device, so the server is asked by
                                // button UUID whether the button already belongs to another
                                // device.
                                btnService.getButtonAssociation(new ServiceFinishedListener(){
                                    @Override
                                    public void finished(Object data) {
                                        // If parsing fails, jData stays null, which skips the
                                        // checks below and leaves correctConfig false.
                                        JSONObject jData = null;
                                        boolean correctConfig = false;
                                        try {
                                            jData = new JSONObject((String) data);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Toast.makeText(ConfigurationActivity.this,
                                                    "No se pudo obtener información del botón a emparejar. Reintente.", Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                        if(jData != null){
                                            try{
                                                // A total of zero means the button is registered
                                                // nowhere, so the pairing is accepted. Example:
                                                // total 1 with srb_spimei equal to this device's
                                                // IMEI is accepted; a different IMEI is rejected.
                                                if(jData.getInt("total") == 0){
                                                    correctConfig = true;

                                                } else if (jData.getInt("total") > 0){
                                                    String deviceImei;
                                                    JSONArray listData = jData.getJSONArray("rows");
                                                    JSONObject opt = (JSONObject) listData.get(0);

                                                    deviceImei = opt.getString("srb_spimei");
                                                    // An empty or null srb_spimei leaves correctConfig
                                                    // false, so such a row also rejects the pairing.
                                                    if(deviceImei != null && !deviceImei.equals("")){
                                                        correctConfig = deviceImei.equals(ToolBox.getDeviceImei(ConfigurationActivity.this));
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                Toast.makeText(ConfigurationActivity.this,
                                                        "No se pudo obtener información del botón a emparejar. Reintente.", Toast.LENGTH_SHORT).show();
                                                finish();
                                            }
                                        }
                                        if(correctConfig){
                                            // Unlike the IMEI path, only the flag, UUID and name
                                            // are written here; the action and server Id
                                            // preferences are not touched.
                                            BtButtonSharedPreferenceRepository.setPanicButtonConfigured(true);
                                            BtButtonSharedPreferenceRepository.setBtButtonActionUuid(btnTemp.getButtonUuid());
                                            BtButtonSharedPreferenceRepository.setBtButtonName(btnTemp.getName());

                                            estado.setText(ConfigurationActivity.this.getResources().getString(R.string.bt_btn_success_scan));
                                            ConfigurationActivity.this.startService(new Intent(ConfigurationActivity.this, FlicButtonService.class));

                                            Intent i = new Intent(ConfigurationActivity.this, SelectActionBtActivity.class);
                                            startActivity(i);
                                        } else {
                                            cleanSyncErrorButtons();
                                            Toast.makeText(ConfigurationActivity.this,
                                                    "El botón ya se encuentra emparejado a otro dispositivo.", Toast.LENGTH_LONG).show();
                                        }
                                        // finish runs for both outcomes, so this activity closes
                                        // whether the pairing was accepted or rejected.
                                        finish();
                                    }
                                    @Override
                                    public void error(){
                                        cleanSyncErrorButtons();
                                        Toast.makeText(ConfigurationActivity.this,
                                                "No se pudo obtener información del botón a emparejar. Reintente.", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                },RenvaTroApplication.getAppServerData().getIp(),
                                   RenvaTroApplication.getAppServerData().getPort(),
                                    btnTemp.getButtonUuid(),"");
                            }

                        } catch(Exception e){
                            // Any exception while handling the first response ends here, such as
                            // data not being a String, malformed JSON or a missing key; the button
                            // is forgotten and the activity closes.
                            Toast.makeText(ConfigurationActivity.this,
                                    "No se pudo obtener informacion de su dispositivo. Por favor, reintente.", Toast.LENGTH_SHORT).show();
                            cleanSyncErrorButtons();
                            finish();
                        }
                    }

                    @Override
                    public void error() {
                        // The IMEI lookup itself failed; the handling matches the exception path
                        // above.
                        Toast.makeText(ConfigurationActivity.this,
                                "No se pudo obtener informacion de su dispositivo. Por favor, reintente.", Toast.LENGTH_SHORT).show();
                        cleanSyncErrorButtons();
                        finish();
                    }
                },RenvaTroApplication.getAppServerData().getIp(),
                        RenvaTroApplication.getAppServerData().getPort(),
                        ToolBox.getDeviceImei(ConfigurationActivity.this),"");
            }

            // The scan failed. The code is turned into a label, logged, appended to the failure
            // text, and the known buttons are cleared, while the activity stays on the pairing
            // page. Example: code 1 shows the bt_btn_failed_scan text followed by "
            // (BLUETOOTH_OFF)".
            @Override
            public void onFailed(FlicScanWizard flicScanWizard, int i) {
                String qualif = getErrorDetail(i);
                new ReadWriteLog().writeOnLog("FLIC onfailed " + qualif, date.substring(0,8), date.substring(8,14),"","","");

                BtButtonSharedPreferenceRepository.setPanicButtonConfigured(false);
                estado.setText(ConfigurationActivity.this.getResources().getString(R.string.bt_btn_failed_scan) + " (" + qualif + ")");
                cleanSyncErrorButtons();
            }
        });

    }

    /**
     * Maps codes 0 to 9 to fixed labels used in the log and the status text; any other value gives
     * "UNKKOWN ERROR CODE " followed by the number, so 12 becomes "UNKKOWN ERROR CODE 12".
     */
    private String getErrorDetail(int errorCode){
        String err = "";
        switch (errorCode){
            case 0:
                err = "ALREADY_SCANNING";
                break;
            case 1:
                err = "BLUETOOTH_OFF";
                break;
            case 2:
                err = "NO_BUTTONS_FOUND_DURING_SCAN";
                break;
            case 3:
                err = "ONLY_PRIVATE_BUTTONS_FOUND";
                break;
            case 4:
                err = "BUTTON_CONNECTION_TIMEOUT";
                break;
            case 5:
                err = "BUTTON_VERIFY_TIMEOUT";
                break;
            case 6:
                err = "INTERNET_FAILURE";
                break;
            case 7:
                err = "INVALID_BUTTON_RESPONSE";
                break;
            case 8:
                err = "BLUETOOTH_ERROR";
                break;
            case 9:
                err = "CANCELLED";
                break;
            default:
                err = "UNKKOWN ERROR CODE "+errorCode;
                break;
        }
        return err;
    }

    /**
     * Wires the two buttons, builds the pager and blocks touch paging. The click listeners read
     * mPager only when clicked, so assigning mPager after them still works.
     */
    @Override
    protected void findAndInitViews() {

        buttonNext = findViewById(R.id.buttonSettingsNext);
        buttonCancel = findViewById(R.id.buttonSettingsCancel);

        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves forward one page; onPageSelected then calls setButtons for the new index.
                mPager.setCurrentItem(mPager.getCurrentItem()+1);
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stop request is sent only when no button is configured; with a configured
                // button the activity closes without it.
                if(!BtButtonSharedPreferenceRepository.isPanicButtonConfigured()){
                    Intent stopIntent = new Intent(ConfigurationActivity.this, FlicButtonService.class);
                    stopIntent.setAction(Constants.STOP_FOREGROUND_ACTION);
                    // startService delivers the intent carrying STOP_FOREGROUND_ACTION to
                    // FlicButtonService as a start command, which is how the stop request reaches
                    // it.
                    startService(stopIntent);
                }
                finish();
            }
        });

        // The list order fixes the page indexes that setButtons and onBackPressed rely on.
        List<Fragment> fragments = getFragments();

        mPager = findViewById(R.id.configPager);
        mPagerAdapter = new ConfigurationPagerAdapter(getSupportFragmentManager(), fragments);
        mPager.setAdapter(mPagerAdapter);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setButtons();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Swiping is disabled; pages change only through the buttons
        mPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true consumes every touch, so the ViewPager never receives swipe
                // gestures.
                return true;
            }
        });
    }

    /**
     * Sets the buttons for the current page. Page 2 hides and disables Next, forgets leftover
     * buttons and starts the scan. Pages 0 and 1 show Next as "Siguiente" and Cancel as
     * "Cancelar", which also restores Next after stepping back from page 2. Case 3 changes
     * nothing.
     */
    private void setButtons(){
        switch (mPager.getCurrentItem()){
            case 1:
                buttonNext.setVisibility(View.VISIBLE);
                buttonNext.setEnabled(true);
                buttonNext.setText("Siguiente");
                buttonCancel.setText("Cancelar");
            break;
            case 2:
                buttonNext.setVisibility(View.GONE);
                buttonNext.setEnabled(false);
                cleanSyncErrorButtons();
                scanNewButton();
            break;
            case 3:
            break;
            default:
                buttonNext.setVisibility(View.VISIBLE);
                buttonNext.setEnabled(true);
                buttonNext.setText("Siguiente");
                buttonCancel.setText("Cancelar");
            break;
        }
    }

    /**
     * Three fragments, so pager indexes run from 0 to 2: TermsConfigFragment at 0,
     * PrePairingFragment at 1 and PairingFragment at 2.
     */
    private List<Fragment> getFragments(){
        List<Fragment> fList = new ArrayList<Fragment>();

        fList.add(TermsConfigFragment.newInstance());
        fList.add(PrePairingFragment.newInstance());
        fList.add(PairingFragment.newInstance());

        return fList;
    }

    /**
     * Back steps the pager down one page and leaves the activity only from page 0, first sending
     * the stop request to FlicButtonService when no button is configured. Example: on page 2, back
     * returns to page 1 and setButtons shows Next again.
     */
    @Override
    public void onBackPressed() {

        if (mPager.getCurrentItem() == 0) {
            if(!BtButtonSharedPreferenceRepository.isPanicButtonConfigured()){
                Intent stopIntent = new Intent(this, FlicButtonService.class);
                stopIntent.setAction(Constants.STOP_FOREGROUND_ACTION);
                startService(stopIntent);
            }
            super.onBackPressed();
        } else {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    /**
     * Disconnects, forgets every button the Flic manager knows, resets the saved button
     * preferences and disconnects again. It runs before each scan and whenever a pairing fails or
     * is rejected.
     */
    private void cleanSyncErrorButtons() {
        new ReadWriteLog().writeOnLog("FLIC start clean", date.substring(0,8), date.substring(8,14),"","","");
        try{
            // A failure here is only logged, so forgetting the buttons still runs.
            FlicManager.getManager().disconnectAll();
        } catch (Exception e){
            new ReadWriteLog().writeOnLog("FLIC error clean disconnectall " + e.getMessage(), date.substring(0,8),date.substring(8,14),"","","");
        }
        // The outer loop re-reads the known list after each pass and exits only once it is empty.
        // With no known buttons the body never runs, so the saved preferences are left as they
        // are.
        while(FlicManager.getManager().getKnownButtons().size() > 0) {
            for (FlicButton button : FlicManager.getManager().getKnownButtons()) {
                try{
                    FlicManager.getManager().forgetButton(button);
                    // After each successful forget, the loading dialog is dismissed. The activity
                    // stays open, so the pairing page can scan after this cleanup.
                    loading.dismiss();
                } catch (Exception e){
                    new ReadWriteLog().writeOnLog("FLIC error clean forget " + e.getMessage(), date.substring(0,8),date.substring(8,14),"","","");
                    loading.dismiss();
                }
                // The preferences are reset once per button handled; each pass writes the same
                // empty and false values.
                BtButtonSharedPreferenceRepository.setBtButtonAction("");
                BtButtonSharedPreferenceRepository.setPanicButtonConfigured(false);
                BtButtonSharedPreferenceRepository.setBtButtonActionUuid("");
                BtButtonSharedPreferenceRepository.setBtButtonName("");
                BtButtonSharedPreferenceRepository.setBtButtonServerId("");
            }
        }
        try{
            // A second disconnect runs after the buttons have been forgotten; as before, a failure
            // is only logged.
            FlicManager.getManager().disconnectAll();
        } catch (Exception e){
            new ReadWriteLog().writeOnLog("FLIC error clean disconnectall " + e.getMessage(), date.substring(0,8),date.substring(8,14),"","","");
        }
    }
}

/*
 * Pairs a Bluetooth LE panic button through a two-page wizard: a terms page, then a scanning page
 * that lists nearby devices whose name contains "ALRT". Tapping a listed device stops the scan and
 * starts ValrtService with that device's name and address. When the service broadcasts
 * VALRT_CONNECTED, the registered receiver asks the server whether this phone's IMEI already owns
 * a button, and if not, whether the button is bound to another IMEI. Depending on the answers it
 * either saves the button in BtButtonSharedPreferenceRepository and opens SelectActionBtActivity,
 * or stops the service and closes. The Bluetooth adapter, list adapter and status views are only
 * set once the scanning page starts, and the lifecycle methods check them before use.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.btbutton.adapters.ConfigurationPagerAdapter;
import com.renvatro.android.smartpanicsNG.features.btbutton.adapters.ScannedDevice;
import com.renvatro.android.smartpanicsNG.features.btbutton.adapters.ScannedDeviceAdapter;
import com.renvatro.android.smartpanicsNG.features.btbutton.fragments.ScanningFragment;
import com.renvatro.android.smartpanicsNG.features.btbutton.fragments.TermsConfigFragment;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.ButtonActionImpl;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.ButtonActionService;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.service.ServiceFinishedListener;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ValrtScanActivity extends RenvaTroActivity {

    /**
     * Log tag built from the simple class name, used for the logcat message in onCreate.
     */
    static final String TAG = ValrtScanActivity.class.getSimpleName();
    /**
     * Computed once when the class loads, so every ReadWriteLog entry in this class carries that
     * same timestamp; each call splits it into its first eight characters and the next six, so it
     * must be at least 14 characters long.
     */
    static String date = ToolBox.getLogDateString();

    /**
     * Bound in startScanningProcess; shows the instruction text on the scanning page.
     */
    private TextView explanation;
    /**
     * Status line on the scanning page; it stays null until startScanningProcess runs, which is
     * why the disconnect branch of the receiver checks it before writing.
     */
    private TextView stateValrt;

    /**
     * Bound in startScanningProcess; holds the rows of scanned devices the user can tap.
     */
    private ListView scanningDeviceListView;

    /**
     * Created in startScanningProcess; onPause uses its null state to tell whether scanning was
     * ever started before stopping the scan and clearing the list.
     */
    private ScannedDeviceAdapter scannedDeviceAdapter;

    /**
     * Taken from BluetoothManager in startScanningProcess; while it is null, onResume neither asks
     * to enable Bluetooth nor starts a scan.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * True between startLeScan and the matching stop; the item click handler reads it so it only
     * calls stopLeScan on a scan still running.
     */
    private boolean mScanning;
    /**
     * Created in startScanningProcess on the UI thread; scanLeDevice posts the delayed scan stop
     * on it, so scanLeDevice must not run before it exists.
     */
    private Handler mHandler;

    /**
     * Request code that lets onActivityResult recognise the answer to the system enable-Bluetooth
     * dialog.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    // Stops scanning after 30 seconds.
    private static final long SCAN_PERIOD = 30000;


    /**
     * Device the user tapped in the list; the connection receiver and cleanSyncErrorButtons read
     * its address and name, so both depend on a tap having happened first.
     */
    private BluetoothDevice deviceSelected;
    /**
     * The pager widget, which handles animation between the wizard steps.
     */
    private ViewPager mPager;
    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private PagerAdapter mPagerAdapter;

    /**
     * Advances the wizard by one page; setButtons hides it on the scanning page.
     */
    private Button buttonNext;
    /**
     * Closes the wizard; its handler also stops ValrtService when no button has been saved yet.
     */
    private Button buttonCancel;
    /**
     * Kept as a field so onDestroy can unregister the same instance onCreate registered.
     */
    private BroadcastReceiver buttonStateReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Logs entry to onCreate with the date split into its eight- and six-character parts, the
        // same pattern used for every log entry here.
        new ReadWriteLog().writeOnLog("VSCAN onCreate", date.substring(0, 8), date.substring(8, 14), "", "", "");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_bt);
        Log.d(TAG, "onCreate");
        // Passes the application's current language back to setLanguage so that setting is applied
        // again for this screen.
        RenvaTroApplication.getAppContext().setLanguage(RenvaTroApplication.getAppContext().getLanguage());
        // Runs after setContentView because it looks up views from the inflated layout.
        setBackgroundImage();

        findAndInitViews();

        // Only the two custom actions sent about the button connection are accepted by the
        // receiver built below.
        IntentFilter filter = new IntentFilter();

        filter.addAction("VALRT_CONNECTED");
        filter.addAction("VALRT_DISCONNECTED");
        // Handles the connection broadcasts; on connect it runs the server checks that decide
        // whether the tapped button may be saved for this phone.
        buttonStateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                new ReadWriteLog().writeOnLog("VSCAN onReceivee", date.substring(0, 8), date.substring(8, 14), "", "", "");
                // A null intent is only logged, so the receiver does nothing else in that case.
                if (intent != null) {
                    // Reads stateValrt and deviceSelected, which stay null until the scanning page
                    // has run and a device is picked; until then the broadcast is ignored.
                    if (deviceSelected != null && intent.getAction() != null && intent.getAction().equals("VALRT_CONNECTED")) {
                        new ReadWriteLog().writeOnLog("VSCAN filter connected", date.substring(0, 8), date.substring(8, 14), "", "", "");
                        stateValrt.setText(getResources().getString(R.string.label_state) + getResources().getString(R.string.connected));

                        //TODO: refactor this.... COUPLING everywhere...............
                        ButtonActionService btnService = new ButtonActionImpl();
                        // Captured outer references used inside the nested server callbacks, which
                        // need both the activity, to finish it, and a Context, for toasts and
                        // stopping the service.
                        final ValrtScanActivity scanActivity = ValrtScanActivity.this;
                        final Context c = ValrtScanActivity.this;

                        // First server query, keyed by this phone's IMEI with the server IP and
                        // port from the application; it answers whether this phone already has a
                        // button registered.
                        btnService.getActionByImei(new ServiceFinishedListener() {
                            @Override
                            public void finished(Object response) {
                                try {
                                    // The response is cast to String and parsed as JSON; a cast or
                                    // parse failure falls to the outer catch, which shows an error
                                    // and stops the service but leaves the activity open.
                                    JSONObject responseJson = new JSONObject((String) response);
                                    // A positive total means this phone already has a registered
                                    // button; only the first row of rows is read.
                                    if (responseJson.getInt("total") > 0) {
                                        JSONObject row = (JSONObject) responseJson.getJSONArray("rows").get(0);
                                        String macAddress = row.getString("srb_button_uuid");

                                        // The registered button's MAC must match the tapped
                                        // device's address; for any other address the pairing is
                                        // refused, the service is stopped and the wizard closes.
                                        if (!macAddress.equals(deviceSelected.getAddress())) {
                                            cleanSyncErrorButtons();
                                            Toast.makeText(c, "Ya tiene otro boton registrado anteriormente. Por favor, contacte al administrador.",
                                                    Toast.LENGTH_SHORT).show();
                                            final Intent serviceIntent = new Intent(c, ValrtService.class);
                                            c.stopService(serviceIntent);
                                            scanActivity.finish();
                                            return;
                                        }

                                        String action = row.getString("srb_action");
                                        String id = row.getString("Id");

                                        // Same button as the one registered: the configured flag,
                                        // address, name, the server's action and its row Id are
                                        // all stored before moving on.
                                        BtButtonSharedPreferenceRepository.setPanicButtonConfigured(true);
                                        BtButtonSharedPreferenceRepository.setBtButtonActionUuid(deviceSelected.getAddress());
                                        BtButtonSharedPreferenceRepository.setBtButtonName(deviceSelected.getName());
                                        BtButtonSharedPreferenceRepository.setBtButtonAction(action);
                                        BtButtonSharedPreferenceRepository.setBtButtonServerId(id);
                                        stateValrt.setText(getResources()
                                                .getString(R.string.bt_btn_success_scan));
                                        // Opens the action selection screen and finishes this one
                                        // so the wizard is not left on the back stack.
                                        final Intent intent = new Intent(c, SelectActionBtActivity.class);
                                        scanActivity.startActivity(intent);
                                        scanActivity.finish();
                                    } else {
                                        // No button registered for this phone: the second query,
                                        // keyed by the button's MAC address, checks whether the
                                        // button is bound to a different phone's IMEI.
                                        btnService.getButtonAssociation(new ServiceFinishedListener() {
                                                                      @Override
                                                                      public void finished(Object response) {
                                                                          // Starts false so that every path that does not
                                                                          // explicitly allow association ends in the refusal
                                                                          // branch below.
                                                                          boolean canAssociate = false;
                                                                          JSONObject responseJson = null;
                                                                          try {
                                                                              // On a parse failure responseJson stays null, so the
                                                                              // check that follows skips the row lookup and
                                                                              // canAssociate stays false.
                                                                              responseJson = new JSONObject((String) response);
                                                                          } catch (JSONException e) {
                                                                              e.printStackTrace();
                                                                              Toast.makeText(c, "No se pudo obtener información del botón a emparejar. Reintente.", Toast.LENGTH_SHORT).show();
                                                                              scanActivity.finish();

                                                                              final Intent intent = new Intent(c, ValrtService.class);
                                                                              c.stopService(intent);
                                                                          }

                                                                          // Skipped when parsing failed, leaving canAssociate
                                                                          // false.
                                                                          if (responseJson != null) {
                                                                              try {
                                                                                  // Rows mean the button is known to the server; no
                                                                                  // rows means it is unbound and may be associated.
                                                                                  if (responseJson.getInt("total") > 0) {

                                                                                      JSONObject row = (JSONObject) responseJson.getJSONArray("rows").get(0);
                                                                                      // IMEI of the phone the button is bound to, taken
                                                                                      // from the first row.
                                                                                      String validImei = row.getString("srb_spimei");

                                                                                      // A null or empty IMEI is treated the same as a
                                                                                      // mismatch: the service is stopped and canAssociate
                                                                                      // stays false.
                                                                                      if (validImei != null && !validImei.equals("")) {
                                                                                          String myDeviceImei = ToolBox.getDeviceImei(c);
                                                                                          // Compares against this phone's IMEI from ToolBox;
                                                                                          // only an exact match sets canAssociate.
                                                                                          if (!validImei.equals(myDeviceImei)) {
                                                                                              //No puede asociar el boton
                                                                                              final Intent intent = new Intent(c, ValrtService.class);
                                                                                              c.stopService(intent);
                                                                                          } else {
                                                                                              canAssociate = true;
                                                                                          }
                                                                                      } else {
                                                                                          //No tiene un imei de device al cual asociar o ya esta asociado y bien
                                                                                          final Intent intent = new Intent(c, ValrtService.class);
                                                                                          c.stopService(intent);
                                                                                      }
                                                                                  } else {
                                                                                      //No tiene un imei de device al cual asociar.
                                                                                      canAssociate = true;
                                                                                  }
                                                                              } catch (JSONException e) {
                                                                                  final Intent intent = new Intent(c, ValrtService.class);
                                                                                  c.stopService(intent);
                                                                                  e.printStackTrace();
                                                                                  Toast.makeText(c, "No se pudo obtener información del botón a emparejar. Reintente.", Toast.LENGTH_SHORT).show();
                                                                                  scanActivity.finish();
                                                                              }
                                                                          }
                                                                          // Unlike the first path, this one stores only the
                                                                          // configured flag, address and name, not an action
                                                                          // or server id.
                                                                          if (canAssociate) {
                                                                              BtButtonSharedPreferenceRepository.setPanicButtonConfigured(true);
                                                                              BtButtonSharedPreferenceRepository.setBtButtonActionUuid(deviceSelected.getAddress());
                                                                              BtButtonSharedPreferenceRepository.setBtButtonName(deviceSelected.getName());
                                                                              stateValrt.setText(getResources()
                                                                                      .getString(R.string.bt_btn_success_scan));
                                                                              final Intent intent = new Intent(c, SelectActionBtActivity.class);
                                                                              scanActivity.startActivity(intent);
                                                                              scanActivity.finish();
                                                                          } else {
                                                                              // Refusal path: logs the address, shows the
                                                                              // already-paired message, stops the service and
                                                                              // closes the wizard.
                                                                              cleanSyncErrorButtons();
                                                                              Toast.makeText(c, "El botón ya se encuentra emparejado a otro dispositivo.", Toast.LENGTH_LONG).show();
                                                                              final Intent intent = new Intent(c, ValrtService.class);
                                                                              c.stopService(intent);
                                                                              scanActivity.finish();
                                                                          }
                                                                      }

                                                                      @Override
                                                                      public void error() {
                                                                          // Network or service failure on the association
                                                                          // query ends the wizard after stopping the service.
                                                                          cleanSyncErrorButtons();
                                                                          Toast.makeText(c, "No se pudo obtener información del botón a emparejar. Reintente.", Toast.LENGTH_SHORT).show();
                                                                          final Intent intent = new Intent(c, ValrtService.class);
                                                                          c.stopService(intent);
                                                                          scanActivity.finish();
                                                                      }
                                                                  }, RenvaTroApplication.getAppServerData().getIp(),
                                                RenvaTroApplication.getAppServerData().getPort(),
                                                deviceSelected.getAddress(), "");
                                    }
                                } catch (Exception e) {
                                    // Catches any failure in the first callback's handling,
                                    // including JSON and cast errors; the activity stays open so
                                    // the user can retry.
                                    cleanSyncErrorButtons();
                                    Toast.makeText(c, "No se pudo obtener informacion de su dispositivo. Por favor, reintente.",
                                            Toast.LENGTH_SHORT).show();
                                    final Intent serviceIntent = new Intent(c, ValrtService.class);
                                    c.stopService(serviceIntent);
                                }
                            }

                            @Override
                            public void error() {
                                // Failure of the IMEI query stops the service but keeps the wizard
                                // open.
                                cleanSyncErrorButtons();
                                Toast.makeText(c, "No se pudo obtener informacion de su dispositivo. Por favor, reintente.", Toast.LENGTH_SHORT).show();
                                final Intent serviceIntent = new Intent(c, ValrtService.class);
                                c.stopService(serviceIntent);
                            }
                        }, RenvaTroApplication.getAppServerData().getIp(),
                                RenvaTroApplication.getAppServerData().getPort(), ToolBox.getDeviceImei(c), "");
                    } else if (stateValrt != null && intent.getAction() != null && intent.getAction().equals("VALRT_DISCONNECTED")) {
                        // Disconnect only updates the status line; no preferences are changed.
                        new ReadWriteLog().writeOnLog("VSCAN filter disconnected", date.substring(0, 8), date.substring(8, 14), "", "", "");
                        stateValrt.setText(getResources().getString(R.string.label_state) + getResources().getString(R.string.disconnected));
                    }
                } else {
                    new ReadWriteLog().writeOnLog("VSCAN onReceive intent null", date.substring(0, 8), date.substring(8, 14), "", "", "");
                }
            }
        };

        // Registered as not exported, so only broadcasts from this app reach it; onDestroy
        // unregisters it.
        ContextCompat.registerReceiver(this, buttonStateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Writes a log entry with the selected device's address; it reads deviceSelected without a
     * null check, so it is only called after a device was tapped.
     */
    private void cleanSyncErrorButtons() {
        new ReadWriteLog().writeOnLog("VSCAN clean " + deviceSelected.getAddress(), date.substring(0, 8), date.substring(8, 14), "", "", "");
    }


    /**
     * On return to the screen, asks for Bluetooth to be turned on if it is off and restarts the
     * scan, but only once startScanningProcess has set the adapter.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                if (!mBluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                }
            }

            // Each call posts its own 30 second stop on mHandler, so repeated resumes queue
            // several delayed stops.
            scanLeDevice(true);
        }
    }

    /**
     * Wires the two wizard buttons and the pager; the pager's page changes drive setButtons, which
     * starts scanning.
     */
    @Override
    protected void findAndInitViews() {

        buttonNext = (Button) findViewById(R.id.buttonSettingsNext);
        buttonCancel = (Button) findViewById(R.id.buttonSettingsCancel);

        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving from page 0 to page 1 fires onPageSelected, which is how the scanning
                // page is started.
                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves ValrtService running only when a button has already been saved as
                // configured.
                if (!BtButtonSharedPreferenceRepository.isPanicButtonConfigured()) {
                    final Intent intent = new Intent(ValrtScanActivity.this, ValrtService.class);
                    stopService(intent);
                }
                ValrtScanActivity.this.finish();
            }
        });

        // Instantiate a ViewPager and a PagerAdapter.
        List<Fragment> fragments = getFragments();
        // Pages come from getFragments: page 0 is the terms fragment, page 1 the scanning
        // fragment.
        mPager = (ViewPager) findViewById(R.id.configPager);
        // Fragments are passed in a fixed order, and setButtons relies on that order by page
        // index.
        mPagerAdapter = new ConfigurationPagerAdapter(getSupportFragmentManager(), fragments);
        mPager.setAdapter(mPagerAdapter);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            // Each page selection refreshes button state, so entering page 1 triggers the overlay
            // check and the scan.
            @Override
            public void onPageSelected(int arg0) {
                setButtons();
            }


        });
        // Consumes every touch so the pages cannot be swiped; the Next button is the only way
        // forward.
        mPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Desabilitar la opcion de cambiar de pestanhia
                return true;
            }
        });

    }

    /**
     * Sets the wizard buttons for the current page; on page 1 it also starts scanning once overlay
     * permission is held.
     */
    private void setButtons() {

        switch (mPager.getCurrentItem()) {
            // Scanning page: Next is hidden because progress now comes from tapping a device.
            case 1:
                buttonNext.setVisibility(View.GONE);
                buttonNext.setEnabled(false);
                // Without the permission, checkPermission opens the system settings screen and
                // returns false, so the scan does not start yet.
                if (checkPermission()) {
                    startScanningProcess();
                }
                buttonCancel.setText("Cancelar");
                break;
            case 2:
                buttonNext.setVisibility(View.GONE);
                buttonNext.setEnabled(false);
                break;

            // Page 0, the terms page, shows an enabled Next button.
            default:
                buttonNext.setVisibility(View.VISIBLE);
                buttonNext.setEnabled(true);
                buttonNext.setText("Siguiente");
                buttonCancel.setText("Cancelar");
        }
    }

    /**
     * Hace un scan
     */
    private void startScanningProcess() {
        // Called when the scanning page is shown; binds that page's views and the Bluetooth
        // adapter and starts the first scan, so the other methods that use these fields work only
        // after it.
        new ReadWriteLog().writeOnLog("VSCAN startscanningprocess", date.substring(0, 8), date.substring(8, 14), "", "", "");
        // Views are looked up here rather than in findAndInitViews because they belong to the
        // scanning fragment's layout.
        explanation = (TextView) findViewById(R.id.textViewExplicacionPair);
        explanation.setText(R.string.bt_btn_press_ten_seconds);
        stateValrt = (TextView) findViewById(R.id.stateValrt);
        stateValrt.setText("-");
        // Bound to the UI thread, so the delayed stop in scanLeDevice runs there as well.
        mHandler = new Handler();


        scanningDeviceListView = (ListView) findViewById(R.id.managedevices_scanning_device_listview);


        // Use this check to determine whether BLE is supported on the device.  Then you can
        // selectively disable BLE-related features.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // Without the BLE system feature the user is told and the activity is asked to finish.
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }

        // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // BluetoothManager supplies the adapter; a null result means the device has no Bluetooth.
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // Returning here keeps scannedDeviceAdapter null, so onPause will not try to stop a scan.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Starts with an empty list that the scan callback fills.
        scannedDeviceAdapter = new ScannedDeviceAdapter(this, R.layout.listitem_device,
                new ArrayList<ScannedDevice>());

        scanningDeviceListView.setAdapter(scannedDeviceAdapter);

        /**
         * Si se clicamos el dispositivo pasamos a conectarnos
         */
        scanningDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, android.view.View v, int position, long id) {
                // A null row is ignored, so nothing is started for it.
                ScannedDevice selectedDevice = (ScannedDevice) scannedDeviceAdapter.getItem(position);
                if (selectedDevice != null) {
                    new ReadWriteLog().writeOnLog("VSCAN onclick " + selectedDevice.getDeviceMac(), date.substring(0, 8), date.substring(8, 14), "", "", "");
                    stateValrt.setText(R.string.bt_btn_establishing_connection);



                    /**
                     * Si se clicamos el dispositivo deseado nos conectamos con un service pues las cosas que debera realizar el valrt
                     * escaneador deberan seguir funcionando como el servicio
                     */
                    deviceSelected = selectedDevice.getDevice();
                    // The service gets the device name and address as extras so it can make the
                    // connection and keep it after this screen closes.
                    final Intent gattServiceIntent = new Intent(ValrtScanActivity.this, ValrtService.class);
                    gattServiceIntent.putExtra("DEVICE_NAME", deviceSelected.getName());
                    gattServiceIntent.putExtra("DEVICE_ADDRESS", deviceSelected.getAddress());

                    // Scanning is stopped before connecting, only if it is still running.
                    if (mScanning) {
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                        new ReadWriteLog().writeOnLog("VSCAN onitemclick stop scan", date.substring(0, 8), date.substring(8, 14), "", "", "");
                        mScanning = false;
                    }

                    // On Android O and later a background start needs startForegroundService;
                    // earlier versions use startService.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        new ReadWriteLog().writeOnLog("VSCAN onclick start foreground", date.substring(0, 8), date.substring(8, 14), "", "", "");
                        startForegroundService(gattServiceIntent);
                    } else {
                        new ReadWriteLog().writeOnLog("VSCAN onclick startservice", date.substring(0, 8), date.substring(8, 14), "", "", "");
                        startService(gattServiceIntent);
                    }
                }

            }
        });

        // Starts the first 30 second scan now that mHandler and mBluetoothAdapter exist.
        scanLeDevice(true);
    }


    /**
     * Fixed page order: the terms page at index 0, the scanning page at index 1.
     */
    private List<Fragment> getFragments() {

        List<Fragment> fList = new ArrayList<Fragment>();
        fList.add(TermsConfigFragment.newInstance());
        fList.add(ScanningFragment.newInstance());

        return fList;
    }

    /**
     * Request code matched in onActivityResult to recognise the return from the overlay settings
     * screen.
     */
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;

    /**
     * Returns true when the app may draw over other apps or the platform is older than M, where no
     * runtime check exists; otherwise opens the settings screen for this package and returns
     * false.
     */
    public boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                // The package URI makes the settings screen open on this app's entry.
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // User chose not to enable Bluetooth.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            // Refusing to turn on Bluetooth ends the wizard, since scanning needs it.
            finish();
            return;
        }

        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {

            // While the permission is still not granted, checkPermission opens the settings screen
            // again.
            if (!Settings.canDrawOverlays(this)) {
                checkPermission();
            } else {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stops a running scan and empties the list when leaving the screen, so stale devices are not
     * shown on return; onResume starts a fresh scan.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (scannedDeviceAdapter != null) {
            scanLeDevice(false);
            scannedDeviceAdapter.clear();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of onCreate.
        unregisterReceiver(buttonStateReceiver);
    }

    /**
     * Starts or stops the LE scan with the legacy callback API; a start also schedules a stop
     * after SCAN_PERIOD, 30000 ms, and shows the loading dialog while scanning.
     */
    private void scanLeDevice(final boolean enable) {
        // Every start and stop is written to the log file.
        new ReadWriteLog().writeOnLog("VSCAN scanLeDevice", date.substring(0, 8), date.substring(8, 14), "", "", "");
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    invalidateOptionsMenu();
                    if (loading != null && loading.isShowing())
                        loading.dismiss();
                }
            }, SCAN_PERIOD);

            // Set before startLeScan so a tap arriving during the scan sees it and stops the scan.
            mScanning = true;
            if (loading != null)
                loading.show();
            // Results arrive on mLeScanCallback.
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            // Explicit stop, used from onPause.
            new ReadWriteLog().writeOnLog("VSCAN stopping scan", date.substring(0, 8), date.substring(8, 14), "", "", "");
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            if (loading.isShowing())
                loading.dismiss();
        }
    }

    /**
     * Receives every advertisement seen during the scan, possibly on a non-UI thread, and passes
     * matching devices to the list.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                    // Posts to the UI thread because the list adapter and dialog may only be
                    // touched there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only devices whose advertised name contains "ALRT" are listed;
                            // unnamed devices are skipped.
                            if (device != null && device.getName() != null && device.getName().contains("ALRT")) {
                                new ReadWriteLog().writeOnLog("VSCAN encontro alrt " + device.getAddress(), date.substring(0, 8), date.substring(8, 14), "", "", "");
                                // The adapter's update takes the device, its signal strength and
                                // raw record; each call is followed by notifyDataSetChanged so the
                                // list redraws.
                                scannedDeviceAdapter.update(device, rssi, scanRecord);
                                scannedDeviceAdapter.notifyDataSetChanged();
                                // The loading dialog closes as soon as the first matching device
                                // appears.
                                if (loading.isShowing()) loading.dismiss();
                            }
                        }

                    });
                }
            };

    /**
     * Picks the screen background and logo from images held by the application, falling back to
     * bundled resources, and places the logo at the top of the layout.
     */
    @Override
    protected void setBackgroundImage() {
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.vieContentPage);
        header = (View) findViewById(R.id.header);

        if (mainLayout!=null && header!=null) {
            // When both application images exist, the second one set below replaces this one as
            // the background.
            BitmapDrawable backgroundDrawable = RenvaTroApplication.getAppContext().getBGImageBitmap();

            if (backgroundDrawable != null) {
                mainLayout.setBackgroundDrawable(backgroundDrawable);
            }

            BitmapDrawable backgroundImageDrawable = RenvaTroApplication.getAppContext().getBakgroundImageBitmap();

            if (backgroundImageDrawable != null) {
                mainLayout.setBackgroundDrawable(backgroundImageDrawable);
            }

            // The bundled background is used only when neither application image is available.
            if (backgroundDrawable == null && backgroundImageDrawable == null) {
                mainLayout.setBackgroundResource(R.drawable.app_background);
            }

            Bitmap logoImage;
            // The bundled logo goes with the bundled background; otherwise the application's logo
            // bitmap is used, and if it is null no logo is added.
            if (backgroundDrawable == null && backgroundImageDrawable == null)
                logoImage = ((BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.logo)).getBitmap();
            else
                logoImage = RenvaTroApplication.getAppContext().getLogoImageBitmap();

            // Any logo from an earlier call is removed first, so the layout never holds two.
            if (logo != null) {
                mainLayout.removeView(logo);
                logo = null;
            }
            if (logoImage != null) {
                logo = new ImageView(this);
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Decides between the fixed-size square layout and the density-scaled layout from
                // the display height and width.
                boolean isSquare = ToolBox.isSquareScreen(getWindowManager().getDefaultDisplay().getHeight(), getWindowManager().getDefaultDisplay().getWidth());

                // si el alto y el ancho son casi iguales es una pantalla cuadrada
                if (isSquare) {
                    // On square screens the logo has fixed pixel sizes, 180 by 100 with a 10 pixel
                    // top margin.
                    p.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    p.topMargin = 10;
                    p.width = 180;
                    p.height = 100;
                    if (header != null) {
                        RelativeLayout.LayoutParams layoutParamsHeader = (RelativeLayout.LayoutParams) header.getLayoutParams();
                        // The header is pushed down to 120 pixels so it sits below the 10 plus 100
                        // pixel logo.
                        layoutParamsHeader.topMargin = 120;
                        header.setLayoutParams(layoutParamsHeader);
                    }
                } else {
                    p.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    p.topMargin = 20;
                    // Converts 90 dp to pixels; at density 2.0 the logo is 180 pixels tall.
                    p.height = (int) (90.0f * getResources().getDisplayMetrics().density);
                }

                logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
                logo.setImageBitmap(logoImage);
                logo.setLayoutParams(p);
                // Inserted at index 0, so the logo is the first child and is drawn beneath the
                // other views.
                mainLayout.addView(logo, 0);
            }
        }
    }

}

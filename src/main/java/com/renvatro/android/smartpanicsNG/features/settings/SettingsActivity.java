/*
 * Builds the settings menu, where each row starts another screen and rows are shown or hidden from
 * settings held by the application object and shared preferences. onCreate inflates the layout and
 * calls findAndInitViews, which looks up every row, attaches its click handler, fills the version
 * label and applies the first visibility rules. onResume then reapplies the background, the
 * tracking row check and loadStrings. This means changes made in child screens show up when the
 * user comes back. loadStrings reads the fields that findAndInitViews assigns, so it only works
 * after that method has run.
 */
package com.renvatro.android.smartpanicsNG.features.settings;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.btbutton.ButtonHomeActivity;
import com.renvatro.android.smartpanicsNG.features.btbutton.ConfigurationActivity;
import com.renvatro.android.smartpanicsNG.features.btbutton.ValrtScanActivity;
import com.renvatro.android.smartpanicsNG.features.connection.ServerActivity;
import com.renvatro.android.smartpanicsNG.features.flowinit.TermsActivity;
import com.renvatro.android.smartpanicsNG.features.log.LogActivity;
import com.renvatro.android.smartpanicsNG.features.settings.myalarms.SettingsMyAlarmsActivity;
import com.renvatro.android.smartpanicsNG.features.settings.test.SettingsTestActivity;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.configuregrouppref.GroupConfigSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.trackingpref.TrackingSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Constants;

public class SettingsActivity extends RenvaTroActivity {

    private static final String TAG = "SettingsActivity";

    /**
     * Row labels are looked up in findAndInitViews and given their uppercase text in loadStrings
     * on every resume.
     */
    TextView textViewLanguage, textViewTest, textViewLog, textViewConnection, textViewAlarm, textViewSecurity, textViewTracking, textViewSuggestClient, textViewConfig, textViewTerms, textViewPanicBtn;
    /**
     * viewTest, viewConexion and viewAlarms are kept as fields because loadStrings resets their
     * visibility on each resume, while the other rows are locals inside findAndInitViews.
     */
    RelativeLayout viewTest;
    View viewConexion, viewAlarms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configuracion);
        findAndInitViews();
    }

    /**
     * Uppercases each label with String.toUpperCase(), which uses the default locale. It then sets
     * row visibility through getVisibility, where 0 hides a row and any other value shows it. The
     * login response and its config must be available here, because the chain dereferences them
     * with no check.
     */
    private void loadStrings() {
        textViewLanguage.setText(getString(R.string.language).toUpperCase());
        textViewTest.setText(getString(R.string.test).toUpperCase());
        textViewLog.setText(getString(R.string.log).toUpperCase());
        textViewConnection.setText(getString(R.string.connection).toUpperCase());
        textViewAlarm.setText(getString(R.string.my_alarms).toUpperCase());
        textViewSecurity.setText(getString(R.string.security).toUpperCase());
        textViewTracking.setText(getString(R.string.tracking).toUpperCase());
        textViewSuggestClient.setText(getString(R.string.suggest_client_android).toUpperCase());
        textViewConfig.setText(getString(R.string.settings).toUpperCase());
        textViewTerms.setText(getString(R.string.license_agreement).toUpperCase());
        textViewPanicBtn.setText(getString(R.string.bt_btn).toUpperCase());

        // The test row is forced visible on every resume, whatever it was before.
        viewTest.setVisibility(View.VISIBLE);
        viewConexion.setVisibility(getVisibility(RenvaTroApplication.getmAppLoginResponse().getConfig().getBtnConfigConexion()));
        viewAlarms.setVisibility(getVisibility(RenvaTroApplication.getmAppLoginResponse().getConfig().getBtnConfigMisAlarmas()));
    }

    @Override
    protected void findAndInitViews() {
        textViewLanguage = (TextView) findViewById(R.id.textViewLanguage);
        textViewTest = (TextView) findViewById(R.id.textViewTest);
        textViewLog = (TextView) findViewById(R.id.textViewLog);
        textViewConnection = (TextView) findViewById(R.id.textViewConnection);
        textViewAlarm = (TextView) findViewById(R.id.textViewAlarms);
        textViewSecurity = (TextView) findViewById(R.id.textViewSecurity);
        textViewTracking = (TextView) findViewById(R.id.textViewTracking);
        textViewSuggestClient = (TextView) findViewById(R.id.textViewSuggestClient);
        textViewConfig = (TextView) findViewById(R.id.textViewConfig);
        textViewTerms = (TextView) findViewById(R.id.textViewTerms);
        textViewPanicBtn = (TextView) findViewById(R.id.textViewPanicBtn);

        try {
            // Looks up this app's own package with no extra flags. If the lookup throws, the stack
            // trace is printed and the version label keeps its layout text.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The label is the package versionName, a hyphen and the fixed number 239.
            String version = pInfo.versionName + "-" + 239;
            TextView textVersonNumber = (TextView) findViewById(R.id.textVersionNumber);
            textVersonNumber.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        RelativeLayout viewLanguage = (RelativeLayout) findViewById(R.id.viewLenguaje);
        viewLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(SettingsActivity.this, IdiomaActivity.class);
                startActivity(myIntent);
            }
        });

        // A language mode of exactly 0 hides the row, and any other value leaves the layout's own
        // visibility in place.
        if (RenvaTroApplication.getAppConfigData().getModoBtnIdioma() == 0) {
            viewLanguage.setVisibility(View.GONE);
        }

        // The field is typed as View, but the row is a RelativeLayout. Its visibility is
        // overwritten later by loadStrings from the login config.
        viewAlarms = (RelativeLayout) findViewById(R.id.viewAlarms);
        viewAlarms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(SettingsActivity.this, SettingsMyAlarmsActivity.class);
                startActivity(myIntent);
            }
        });

        viewTest = (RelativeLayout) findViewById(R.id.viewTest);
        viewTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(SettingsActivity.this, SettingsTestActivity.class);
                startActivity(myIntent);
            }
        });

        RelativeLayout viewLog = (RelativeLayout) findViewById(R.id.viewLog);
        viewLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(SettingsActivity.this, LogActivity.class);
                startActivity(myIntent);
            }
        });

        // Like the alarms row, the connection row's visibility is decided in loadStrings on each
        // resume, not here.
        viewConexion = (RelativeLayout) findViewById(R.id.viewConexion);
        viewConexion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(SettingsActivity.this, ServerActivity.class);
                startActivity(myIntent);
            }
        });

        RelativeLayout viewSecurity = (RelativeLayout) findViewById(R.id.viewSeguridad);
        viewSecurity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(SettingsActivity.this, SeguridadActivity.class);
                startActivity(myIntent);
            }
        });

        RelativeLayout viewSuggestClient = (RelativeLayout) findViewById(R.id.viewSuggestClient);
        viewSuggestClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(SettingsActivity.this, SuggestClientActivity.class);
                startActivity(myIntent);
            }
        });

        // Same rule as the language row: a suggest mode of 0 hides the suggest-client row.
        if (RenvaTroApplication.getAppConfigData().getModoBtnSugerir() == 0) {
            viewSuggestClient.setVisibility(View.GONE);
        }

        RelativeLayout viewTerms = (RelativeLayout) findViewById(R.id.viewTerms);
        viewTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(SettingsActivity.this, TermsActivity.class);
                startActivity(myIntent);
            }
        });

        RelativeLayout viewPanicBtn = (RelativeLayout) findViewById(R.id.viewPanicBtn);
        viewPanicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts as null so that the tap does nothing if no branch below picks a screen.
                Intent myIntent = null;
                // A configured button always goes to the button home screen. Only an unconfigured
                // one uses the Bluetooth mode to choose a setup screen.
                if (BtButtonSharedPreferenceRepository.isPanicButtonConfigured()) {
                    myIntent = new Intent(SettingsActivity.this, ButtonHomeActivity.class);
                } else { // Si no está configurada abarca ambos casos para Flic y VA
                    if (RenvaTroApplication.getAppConfigData().getModoFuncBtnBluetooth() == Constants.BT_FLIC) {
                        myIntent = new Intent(SettingsActivity.this, ConfigurationActivity.class);
                    } else if (RenvaTroApplication.getAppConfigData().getModoFuncBtnBluetooth() == Constants.BT_VALRT) {
                        myIntent = new Intent(SettingsActivity.this, ValrtScanActivity.class);
                    }
                }
                // Reached with null when the button is unconfigured and the mode is nonzero but
                // neither BT_FLIC nor BT_VALRT. In that case the tap is ignored.
                if (myIntent != null) {
                    startActivity(myIntent);
                }
            }
        });
        // Mode 0 hides the row, so its listener can only fire for nonzero modes.
        if (RenvaTroApplication.getAppConfigData().getModoFuncBtnBluetooth() == 0) {
            viewPanicBtn.setVisibility(View.GONE);
        }

        viewTerms.setVisibility(View.VISIBLE);
        // Runs once here, and again from onResume.
        checkTrackingConfiguration();
    }

    /**
     * Shows the tracking row only when all three checks pass: a non-null server IP, a tracking
     * flag above 0, and a group-config flag of exactly 1. For example, a group flag of 2 hides the
     * row. A new listener is attached on each visible pass, replacing the previous one.
     */
    private void checkTrackingConfiguration() {
        RelativeLayout viewTracking = (RelativeLayout) findViewById(R.id.viewSeguimiento);

        /**
         * Check the tracking mode configured and the tracking enabled option
         */
        if (RenvaTroApplication.getAppServerData().getIp() != null &&
                TrackingSharedPreferenceRepository.getTrackingEnabled() > 0 &&
                GroupConfigSharedPreferenceRepository.getConfigureGroupEnabled() == 1) {
            viewTracking.setVisibility(View.VISIBLE);
            viewTracking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent myIntent = new Intent(SettingsActivity.this, SeguimientoActivity.class);
                    startActivity(myIntent);
                }
            });
        } else {
            viewTracking.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Background first, then the tracking row, then labels and remaining visibility. Every
        // resume redoes the full state, so nothing depends on the previous pass.
        setBackgroundImage();
        checkTrackingConfiguration();
        loadStrings();
    }

    @Override
    public void onBackPressed() {
        // Closes this screen directly with finish().
        finish();
    }

    /**
     * Maps a config flag to a visibility: 0 gives GONE, and any other value, such as 1 or -1,
     * gives VISIBLE.
     */
    private int getVisibility(int config) {
        return config == 0 ? View.GONE : View.VISIBLE;
    }
}

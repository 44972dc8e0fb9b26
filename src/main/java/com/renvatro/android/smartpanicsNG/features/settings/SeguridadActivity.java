/*
 * Loads the stored PIN into both fields and sets the four PIN switches from the app context; save
 * then checks two rules in turn: the two fields must match, and any switch that is on needs a PIN.
 * Either failure shows a toast, keeps the screen open and writes nothing. Only when both rules
 * pass are the PIN and the four flags stored, through two separate calls to the application,
 * before the screen closes.
 */
package com.renvatro.android.smartpanicsNG.features.settings;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.SwitchCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.AppGlobalData;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

/**
 * Security settings: the PIN and when it is asked for (at app start, to start an alarm, to cancel
 * an alarm, to open the settings). The PIN is kept with the alarm configuration, the other alarm
 * values unchanged; an empty PIN turns every check off.
 */
public class SeguridadActivity extends RenvaTroActivity {

    private static final String TAG = SeguridadActivity.class.getSimpleName();

    /**
     * Two fields so that a typo in the PIN is caught by the match check in save; on load both hold
     * the stored PIN.
     */
    private AppCompatEditText inputPin, inputPinConfirm;
    private SwitchCompat switchAppStarts, switchAlarmStarts, switchAlarmRestoration, switchConfiguration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seguridad);
        Log.d(TAG, "onCreate");
        findAndInitViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBackgroundImage();
    }

    @Override
    protected void findAndInitViews() {
        ((TextView) findViewById(R.id.textViewTitle)).setText(getString(R.string.security).toUpperCase());
        inputPin = (AppCompatEditText) findViewById(R.id.inputPin);
        inputPinConfirm = (AppCompatEditText) findViewById(R.id.inputPinConfirm);
        switchAppStarts = (SwitchCompat) findViewById(R.id.switchPinAppStarts);
        switchAlarmStarts = (SwitchCompat) findViewById(R.id.switchPinAlarmStarts);
        switchAlarmRestoration = (SwitchCompat) findViewById(R.id.switchPinAlarmRestoration);
        switchConfiguration = (SwitchCompat) findViewById(R.id.switchPinConfiguration);

        // With no stored PIN both fields stay empty, so saving without typing one passes the match
        // check with an empty PIN, which the next rule then allows only if every switch is off.
        String pin = RenvaTroApplication.getAppGlobalData().getPin();
        if (pin != null) {
            inputPin.setText(pin);
            inputPinConfirm.setText(pin);
        }
        // Each flag is stored as an int; only 1 shows as on, so 0 or any other stored value shows
        // as off.
        switchAppStarts.setChecked(RenvaTroApplication.getAppContext().getPinApplicationStarts() == 1);
        switchAlarmStarts.setChecked(RenvaTroApplication.getAppContext().getPinAlarmStarts() == 1);
        switchAlarmRestoration.setChecked(RenvaTroApplication.getAppContext().getPinAlarmRestoration() == 1);
        switchConfiguration.setChecked(RenvaTroApplication.getAppContext().getPinConfiguration() == 1);

        ((AppCompatButton) findViewById(R.id.buttonSave)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        String pin = inputPin.getText().toString();
        // The comparison is exact, so a trailing space in only one field counts as a mismatch.
        if (!pin.equals(inputPinConfirm.getText().toString())) {
            Toast.makeText(this, R.string.pin_mismatch, Toast.LENGTH_LONG).show();
            return;
        }
        boolean anyCheck = switchAppStarts.isChecked() || switchAlarmStarts.isChecked()
                || switchAlarmRestoration.isChecked() || switchConfiguration.isChecked();
        // A check without a PIN would ask for nothing, so it is refused.
        if (pin.isEmpty() && anyCheck) {
            Toast.makeText(this, R.string.pin_required, Toast.LENGTH_LONG).show();
            return;
        }

        AppGlobalData globalData = RenvaTroApplication.getAppGlobalData();
        // Every other alarm value is read back from global data and passed on as it is, so only
        // the PIN changes here; the alarm settings screen saves the stored PIN back through the
        // same call.
        RenvaTroApplication.getAppContext().setAlarmConfiguration(pin, globalData.getTimer(), globalData.getBackground(),
                globalData.getSound(), globalData.getSosOnPowerButton(), globalData.getRepeatSound());
        // The flags go in the same order as the switches (app start, alarm start, alarm cancel,
        // settings), each 1 when on and 0 when off.
        RenvaTroApplication.getAppContext().setPinConfiguration(
                switchAppStarts.isChecked() ? 1 : 0,
                switchAlarmStarts.isChecked() ? 1 : 0,
                switchAlarmRestoration.isChecked() ? 1 : 0,
                switchConfiguration.isChecked() ? 1 : 0);

        Toast.makeText(this, R.string.data_saved_ok, Toast.LENGTH_LONG).show();
        finish();
    }
}

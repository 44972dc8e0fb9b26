/*
 * Loads the five home button states, from the login response or from the stored config, into
 * fields that save needs again to keep a button's exact state. Each setting is shown as a switch,
 * seek bar or spinner whose position maps back to a stored value: the countdown bar counts seconds
 * while the stored value is in milliseconds, the timer bar is offset by one minute, and spinner
 * positions index fixed arrays. Save writes the home buttons, the alarm settings (keeping the
 * PIN), the timer alarm, then updates the power button listener, and closes the screen.
 */
package com.renvatro.android.smartpanicsNG.features.settings.myalarms;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.AppConfigData;
import com.renvatro.android.smartpanicsNG.application.AppGlobalData;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.TimerAlarmConfiguration;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;

/**
 * "My alarms" settings: which alarm buttons the home screen shows, the countdown before an alarm
 * is sent, its sound and how often it repeats, the hidden alarm screen, SOS by the power button,
 * and the "on my way" timer alarm (default time, sound, hidden screen).
 */
public class SettingsMyAlarmsActivity extends RenvaTroActivity {

    private static final String TAG = SettingsMyAlarmsActivity.class.getSimpleName();

    /**
     * The countdown bar runs from 0 to 30 seconds; a stored value above that is shown, and saved
     * back, as 30.
     */
    private static final int MAX_COUNTDOWN_SECONDS = 30;
    /**
     * The timer bar runs from progress 0 to 359, shown and saved as 1 to 360 minutes.
     */
    private static final int MAX_TIMER_MINUTES = 360;
    /**
     * Spinner position i means repeating the sound every REPEAT_MINUTES[i] minutes; position 0,
     * with the value 0, means no repeat.
     */
    private static final int[] REPEAT_MINUTES = {0, 1, 2, 5, 10};
    /**
     * Raw sounds the timer alarm can play, after the "no sound" choice at position 0.
     */
    private static final String[] TIMER_SOUNDS = {"ambulance", "fire_truck_siren"};

    private SwitchCompat switchSos, switchFire, switchAssistance, switchOnMyWay, switchIamHere;
    private SwitchCompat switchSound, switchHidden, switchPowerButton, switchTimerHidden;
    private AppCompatSeekBar seekCountdown, seekTimerMinutes;
    private AppCompatSpinner spinnerRepeatSound, spinnerTimerSound;

    /**
     * Home button states as configured: 0 hidden, 1 shown, 2 shown disabled.
     */
    private int sosState, fireState, assistanceState, onMyWayState, iAmHereState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_my_alarms);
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
        ((TextView) findViewById(R.id.textViewTitle)).setText(getString(R.string.my_alarms).toUpperCase());
        AppConfigData data = RenvaTroApplication.getAppConfigData();
        AppGlobalData globalData = RenvaTroApplication.getAppGlobalData();

        // Same source as the home alarm grid: the login response first, the stored config without one.
        LoginResponse loginResponse = RenvaTroApplication.getmAppLoginResponse();
        if (loginResponse != null) {
            sosState = loginResponse.getBtnHomePanico();
            fireState = loginResponse.getBtnHomeFuego();
            assistanceState = loginResponse.getBtnHomeAsistencia();
            onMyWayState = loginResponse.getBtnHomeEnCamino();
            iAmHereState = loginResponse.getBtnEstoyAqui();
        } else {
            sosState = data.getBtnHomePanicoVisible();
            fireState = data.getBtnHomeFuegoVisible();
            assistanceState = data.getBtnHomeAsistenciaVisible();
            onMyWayState = data.getBtnHomeEnCaminoVisible();
            iAmHereState = data.getBtnHomeEstoyAquiVisible();
        }
        // initSwitch turns each switch on unless the state is 0, so buttons shown as enabled and
        // shown as disabled both appear on.
        switchSos = initSwitch(R.id.switchHomeSos, data.getBtnHomePanicoNombre(), R.string.panic, sosState);
        switchFire = initSwitch(R.id.switchHomeFire, data.getBtnHomeFuegoNombre(), R.string.fire, fireState);
        switchAssistance = initSwitch(R.id.switchHomeAssistance, data.getBtnHomeAsistenciaNombre(), R.string.assistance, assistanceState);
        switchOnMyWay = initSwitch(R.id.switchHomeOnMyWay, data.getBtnHomeEnCaminoNombre(), R.string.on_my_way_android, onMyWayState);
        switchIamHere = initSwitch(R.id.switchHomeIamHere, data.getBtnHomeEstoyAquiNombre(), R.string.here_i_am, iAmHereState);

        final TextView labelCountdown = (TextView) findViewById(R.id.labelCountdown);
        seekCountdown = (AppCompatSeekBar) findViewById(R.id.seekCountdown);
        seekCountdown.setMax(MAX_COUNTDOWN_SECONDS);
        seekCountdown.setOnSeekBarChangeListener(new Label(labelCountdown, R.string.my_alarms_countdown, 0));
        // getTimer is in milliseconds and the integer division drops the remainder: 7500 gives 7
        // seconds, 45000 gives 45 and is cut to 30.
        seekCountdown.setProgress(Math.min(MAX_COUNTDOWN_SECONDS, globalData.getTimer() / 1000));
        // Set by hand because setProgress does not call the listener when the value equals the
        // bar's current progress, as a stored 0 does.
        labelCountdown.setText(getString(R.string.my_alarms_countdown, seekCountdown.getProgress()));

        switchSound = (SwitchCompat) findViewById(R.id.switchSound);
        switchSound.setChecked(globalData.getSound() == 1);
        spinnerRepeatSound = (AppCompatSpinner) findViewById(R.id.spinnerRepeatSound);
        String[] repeatLabels = new String[REPEAT_MINUTES.length];
        repeatLabels[0] = getString(R.string.my_alarms_no_repeat);
        // Starts at 1 because position 0 has its own "no repeat" label.
        for (int i = 1; i < REPEAT_MINUTES.length; i++) {
            repeatLabels[i] = getString(R.string.my_alarms_repeat_every, REPEAT_MINUTES[i]);
        }
        spinnerRepeatSound.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, repeatLabels));
        // A stored value missing from REPEAT_MINUTES selects nothing here, so the spinner stays on
        // its first item and save writes 0.
        for (int i = 0; i < REPEAT_MINUTES.length; i++) {
            if (REPEAT_MINUTES[i] == globalData.getRepeatSound()) {
                spinnerRepeatSound.setSelection(i);
            }
        }
        switchHidden = (SwitchCompat) findViewById(R.id.switchHidden);
        switchHidden.setChecked(globalData.getBackground() == 1);
        switchPowerButton = (SwitchCompat) findViewById(R.id.switchSosPowerButton);
        switchPowerButton.setChecked(globalData.getSosOnPowerButton() == 1);

        // Timer alarm; without a stored configuration it starts at 30 minutes, as the timer dialog does.
        TimerAlarmConfiguration timer = globalData.getTimerAlarmConfiguration();
        final TextView labelTimerMinutes = (TextView) findViewById(R.id.labelTimerMinutes);
        seekTimerMinutes = (AppCompatSeekBar) findViewById(R.id.seekTimerMinutes);
        seekTimerMinutes.setMax(MAX_TIMER_MINUTES - 1);
        seekTimerMinutes.setOnSeekBarChangeListener(new Label(labelTimerMinutes, R.string.my_alarms_timer, 1));
        // The stored value, which save writes in minutes, is clamped to 1..360 and shifted down by
        // one: 45 gives progress 44 and the label 45; 0 gives progress 0 and the label 1; no
        // configuration gives progress 29 and the label 30.
        seekTimerMinutes.setProgress((timer != null ? Math.max(1, Math.min(MAX_TIMER_MINUTES, timer.getSecons())) : 30) - 1);
        labelTimerMinutes.setText(getString(R.string.my_alarms_timer, seekTimerMinutes.getProgress() + 1));

        spinnerTimerSound = (AppCompatSpinner) findViewById(R.id.spinnerTimerSound);
        // Labels after the first must stay in the order of TIMER_SOUNDS, since position i + 1
        // stands for TIMER_SOUNDS[i].
        String[] soundLabels = {getString(R.string.no_sound), getString(R.string.sound_ambulance), getString(R.string.sound_fire_truck_siren)};
        spinnerTimerSound.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, soundLabels));
        // Names match case-insensitively; a null or unknown sound matches nothing and leaves "no
        // sound" at position 0.
        for (int i = 0; i < TIMER_SOUNDS.length; i++) {
            if (timer != null && TIMER_SOUNDS[i].equalsIgnoreCase(timer.getSound())) {
                spinnerTimerSound.setSelection(i + 1);
            }
        }
        switchTimerHidden = (SwitchCompat) findViewById(R.id.switchTimerHidden);
        // Only a stored background of 1 turns the switch on; with no timer configuration it starts
        // off.
        switchTimerHidden.setChecked(timer != null && timer.getBackground() == 1);

        ((AppCompatButton) findViewById(R.id.buttonSave)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * A button hidden by configuration (state 0) starts off; the label is the configured name,
     * or the default one when none is set.
     */
    private SwitchCompat initSwitch(int id, String name, int defaultName, int state) {
        SwitchCompat item = (SwitchCompat) findViewById(id);
        item.setText(name != null && !name.isEmpty() ? name : getString(defaultName));
        item.setChecked(state != 0);
        return item;
    }

    /**
     * A switched-on button keeps its configured state (a disabled one stays disabled); one
     * switched on from hidden is shown.
     */
    private static int stateOf(SwitchCompat item, int configured) {
        // Examples: configured 2 and on gives 2; configured 0 and on gives 1; off gives 0 whatever
        // was configured.
        return item.isChecked() ? (configured != 0 ? configured : 1) : 0;
    }

    private void save() {
        RenvaTroApplication app = RenvaTroApplication.getAppContext();
        AppGlobalData globalData = RenvaTroApplication.getAppGlobalData();

        app.setHomeConfiguration(stateOf(switchSos, sosState), stateOf(switchFire, fireState),
                stateOf(switchAssistance, assistanceState), stateOf(switchOnMyWay, onMyWayState),
                stateOf(switchIamHere, iAmHereState));
        // Countdown seconds go back to milliseconds (12 becomes 12000); the PIN is passed back
        // unchanged from global data.
        app.setAlarmConfiguration(globalData.getPin(), seekCountdown.getProgress() * 1000,
                switchHidden.isChecked() ? 1 : 0, switchSound.isChecked() ? 1 : 0,
                switchPowerButton.isChecked() ? 1 : 0, REPEAT_MINUTES[spinnerRepeatSound.getSelectedItemPosition()]);
        // getSelectedItemPosition returns -1 when nothing is selected, which the check below
        // treats like position 0, no sound.
        int soundPosition = spinnerTimerSound.getSelectedItemPosition();
        // The minutes go in at progress + 1, the inverse of the mapping used on load, so a screen
        // saved untouched keeps its minutes.
        app.setTimerAlarmConfiguration(new TimerAlarmConfiguration(seekTimerMinutes.getProgress() + 1,
                soundPosition > 0 ? TIMER_SOUNDS[soundPosition - 1] : null,
                switchTimerHidden.isChecked() ? 1 : 0));
        // Starts or stops the power button listener to match the new choice.
        app.checkSosOnPowerButton();

        Toast.makeText(this, R.string.data_saved_ok, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Shows a seek bar's value, offset by the bar's minimum, in its label.
     */
    private class Label implements SeekBar.OnSeekBarChangeListener {
        private final TextView label;
        private final int format;
        private final int offset;

        Label(TextView label, int format, int offset) {
            this.label = label;
            this.format = format;
            this.offset = offset;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Called for both user drags and setProgress calls, so the label follows every change
            // after the listener is set.
            label.setText(getString(format, progress + offset));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}

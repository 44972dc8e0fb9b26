/*
 * Gates entry to the home screen behind a PIN and passes a pending alarm on to it. An alarm
 * arrives as an "alarm_to_send" extra, either on the launching intent or through a widget
 * broadcast registered here. handleIntent accepts it only while the application-wide
 * event-processed flag is false. When "no_countdown" is true the screen is skipped and the alarm
 * goes straight to HomeActivity. Otherwise the alarm is held until the typed PIN matches the
 * stored one. Cancel and Back both ask before ending the process.
 */
package com.renvatro.android.smartpanicsNG.features.pin;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;

public class LoginActivity extends RenvaTroActivity {

	private static final String TAG = LoginActivity.class.getSimpleName();
	
	/**
	 * Forwarded to HomeActivity as "no_countdown"; stays false unless an accepted intent carries
	 * that extra.
	 */
	boolean noCountDown = false;

    /**
     * Alarm from the last accepted intent; null when none was accepted, and then the PIN path
     * sends no alarm extra.
     */
    String alarm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // Re-applies the language already stored in the application context before the UI is
        // built.
        RenvaTroApplication.getAppContext()
                .setLanguage(RenvaTroApplication.getAppContext().getLanguage());
        // Widget alarm broadcasts that arrive while this screen is alive take the same
        // handleIntent path as the launching intent.
        widgetAlarmReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleIntent(intent);
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.smartpanics.android.conecta2.WIDGET_ALARM_BROADCAST");
        // Not exported, so only broadcasts sent from inside this app reach the receiver; it is
        // unregistered in onDestroy.
        ContextCompat.registerReceiver(this, widgetAlarmReceiver, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);

        // The launching intent may itself carry an alarm, and it goes through the same checks as a
        // later broadcast.
        handleIntent(getIntent());
    }

    private BroadcastReceiver widgetAlarmReceiver;

    void handleIntent(Intent intent) {
        // An alarm is accepted only when the extra is present and the shared flag is false; while
        // the flag is true, further alarm intents are ignored and the alarm held earlier is kept.
        if(intent.getExtras() != null && intent.getExtras().getString("alarm_to_send") != null
            && !RenvaTroApplication.getAppContext().getEventProcessed()) {
            alarm = intent.getExtras().getString("alarm_to_send");
            if(intent.getExtras().containsKey("no_countdown")) {
                noCountDown = intent.getExtras().getBoolean("no_countdown");
                // With no_countdown true the PIN is bypassed: the flag is cleared again and the
                // alarm is forwarded at once.
                if(noCountDown) {
                    RenvaTroApplication.getAppContext().setEventProcessed(false);
                    Intent homeIntent = new Intent(this, HomeActivity.class);
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    if (alarm != null) {
                        homeIntent.putExtra("alarm_to_send", alarm);
                    }
                    homeIntent.putExtra("no_countdown", noCountDown);
                    startActivity(homeIntent);
                    // finish plus return keep this screen off the back stack and skip marking the
                    // event processed.
                    finish();
                    return;
                }
            }
            // Marks the alarm as taken so repeated deliveries are ignored until the PIN path
            // clears the flag.
            RenvaTroApplication.getAppContext().setEventProcessed(true);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(widgetAlarmReceiver);
        super.onDestroy();
    }

    @Override
    protected void findAndInitViews() {
        // Looked up again on every resume because onResume reinflates the layout; inputPin is
        // final so the click listener can read it.
        final AppCompatEditText inputPin = (AppCompatEditText) findViewById(R.id.inputPin);
        AppCompatButton buttonIngresar = (AppCompatButton) findViewById(R.id.buttonIngresar);
        buttonIngresar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String pin = RenvaTroApplication.getAppGlobalData().getPin();
                // String.equals returns false for a null argument, so a null stored PIN always
                // leads to the error label.
                if (inputPin.getText().toString().equals(pin)) {
                    Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //Clear activities above Home in the stack
                    // The flag is cleared only when an alarm is handed on, so a later alarm intent
                    // can be accepted again.
                    if (LoginActivity.this.alarm != null) {
                        intent.putExtra("alarm_to_send", LoginActivity.this.alarm);
                        RenvaTroApplication.getAppContext().setEventProcessed(false);
                    }
                    // Sent even without an alarm; it is false unless an accepted intent set it.
                    intent.putExtra("no_countdown", LoginActivity.this.noCountDown);
                    startActivity(intent);

                    LoginActivity.this.finish();
                } else {
                    TextView labelClaveError = (TextView) findViewById(R.id.labelClaveError);
                    labelClaveError.setVisibility(View.VISIBLE);
                }
            }
        });
		AppCompatButton buttonCancelar = (AppCompatButton) findViewById(R.id.buttonCancelar);
		buttonCancelar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                closeApp();
            }
        });
	}

    /**
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed()
    {
        // Back does not simply close the screen; it shows the same confirmation as Cancel.
        closeApp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The layout is set here rather than in onCreate, so each resume starts with a fresh view
        // tree: the typed PIN is cleared and the error label returns to its layout state.
        setContentView(R.layout.login);
        setBackgroundImage();
        findAndInitViews();
    }

    private void closeApp(){
        // The dialog cannot be dismissed by tapping outside it or by Back. No does nothing, and
        // Yes ends the whole process with System.exit(0), not just this activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setMessage(R.string.quit_alert);
        builder.setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {}
                        });
        builder.setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                System.exit(0);
                            }
                        });
                builder.create().show();
    }

}

/*
 * Test screen where the user presses the paired Bluetooth button to confirm it reaches the app. It
 * sets static TEST_MODE flags on FlicButtonService and ValrtService and listens for the local
 * broadcasts "PANIC_BUTTON_CLIKED" and "VALRT_TEST_CLICKED". Either broadcast enables the Next
 * button and swaps the image to a checked box. The instruction text depends on the config value
 * getFuncBtnBluetooth. The flags are reset and the receiver unregistered on back press and in
 * onDestroy.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.FlicButtonService;

public class TestButtonActivity extends RenvaTroActivity {

    private AppCompatButton buttonNext, buttonCancel;
    private ImageView buttonSimulacion;
    private TextView instruciones;
    static final String TAG = TestButtonActivity.class.getSimpleName();
    private IntentFilter filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        RenvaTroApplication.getAppContext().setLanguage(RenvaTroApplication.getAppContext().getLanguage());
        setContentView(R.layout.activity_test_bt);

        setBackgroundImage();
        findAndInitViews();
    }

    @Override
    protected void findAndInitViews() {
        buttonSimulacion = findViewById(R.id.buttonSimulationTest);

        // Static flags shared with the services. They stay set while this screen is open and are
        // cleared in onBackPressed and onDestroy.
        FlicButtonService.TEST_MODE = true;
        ValrtService.TEST_MODE = true;

        instruciones = findViewById(R.id.textViewExplicacionPair);

        // Any value other than 1 or 2 leaves the layout's default instruction text.
        if(RenvaTroApplication.getAppConfigData().getFuncBtnBluetooth() == 1) {
            instruciones.setText(getResources().getString(R.string.bt_btn_test_instructions));
        } else if(RenvaTroApplication.getAppConfigData().getFuncBtnBluetooth() == 2) {
            instruciones.setText(getResources().getString(R.string.bt_btn_valrt_test_instructions));
        }

        filter = new IntentFilter();
        filter.addAction("PANIC_BUTTON_CLIKED");
        filter.addAction("VALRT_TEST_CLICKED");

        // Listens for both click actions through the app-local broadcast manager; onResume
        // registers the same receiver again.
        LocalBroadcastManager.getInstance(TestButtonActivity.this).registerReceiver(clickedReceiver, new IntentFilter(filter));

        buttonNext = findViewById(R.id.buttonTestNext);
        buttonCancel = findViewById(R.id.buttonTestCancel);

        // Next stays disabled until a click broadcast reaches updateUI, so the user cannot
        // continue without a successful press.
        buttonNext.setEnabled(false);

        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private BroadcastReceiver clickedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two actions in the filter are handled; a null intent or a null action is
            // ignored.
            if(intent != null) {
                if(intent.getAction()!= null && intent.getAction().equals("PANIC_BUTTON_CLIKED")) {
                    FlicButtonService.TEST_MODE = true;
                    updateUI();
                } else if(intent.getAction()!= null && intent.getAction().equals("VALRT_TEST_CLICKED")) {
                    ValrtService.TEST_MODE = true;
                    // For the V.ALRT click, ALARM_RUNNING is also set, and it stays set until the
                    // screen is left.
                    ValrtService.ALARM_RUNNING = true;
                    updateUI();
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the shared flags and stops listening when the user backs out.
        FlicButtonService.TEST_MODE = false;
        ValrtService.TEST_MODE = false;
        ValrtService.ALARM_RUNNING = false;
        LocalBroadcastManager.getInstance(TestButtonActivity.this).unregisterReceiver(clickedReceiver);

    }

    @Override
    protected void onDestroy() {
        // Resets the shared static flags before the activity goes away, then unregisters the
        // receiver.
        FlicButtonService.TEST_MODE = false;
        ValrtService.TEST_MODE = false;
        ValrtService.ALARM_RUNNING = false;
        LocalBroadcastManager.getInstance(TestButtonActivity.this).unregisterReceiver(clickedReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Registered before super.onResume(), with a copy of the same two-action filter used in
        // findAndInitViews.
        LocalBroadcastManager.getInstance(TestButtonActivity.this).registerReceiver(clickedReceiver, new IntentFilter(filter));
        super.onResume();
    }

    /**
     * Marks the test as passed: it enables Next, and shows the check_square_on image in place of
     * the simulation icon.
     */
    private void updateUI() {
        buttonNext.setEnabled(true);
        buttonSimulacion.setImageDrawable(getResources().getDrawable(R.drawable.check_square_on));
    }
}

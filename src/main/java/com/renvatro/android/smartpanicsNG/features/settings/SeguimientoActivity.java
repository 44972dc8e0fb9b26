package com.renvatro.android.smartpanicsNG.features.settings;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.tgroup.tracking.SeguimientoFragment;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

/**
 * Tracking settings of this phone: hosts the group member tracking screen (SeguimientoFragment)
 * for the phone's own device, so it reads and writes its own configuration and starts or stops
 * the location reports to match.
 */
public class SeguimientoActivity extends RenvaTroActivity {

    private static final String TAG = SeguimientoActivity.class.getSimpleName();

    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seguimiento);
        Log.d(TAG, "onCreate");
        findAndInitViews();
        setBackgroundImage();

        // Only on first creation. After a configuration change, the fragment manager restores the
        // fragment and its arguments, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            SeguimientoFragment fragment = new SeguimientoFragment();
            Bundle args = new Bundle();
            // The device id is the one the inbox lookup found for this phone's IMEI among the
            // group's devices (rest/smartpanic/), the same id the tracking calls use.
            args.putString(SeguimientoFragment.ID_USUARIO, RenvaTroApplication.getAppGlobalData().getUserIdInboxMessage());
            args.putString(SeguimientoFragment.IMEI, ToolBox.getDeviceImei(this));
            // The fragment takes its identity from these three arguments alone, so all of them are
            // read here at creation.
            args.putString(SeguimientoFragment.PUSH_TOKEN, RenvaTroApplication.getAppGlobalData().getPushToken());
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment).commit();
        }
    }

    @Override
    protected void findAndInitViews() {
        title = (TextView) findViewById(R.id.text_title);
        title.setText(getString(R.string.tracking).toUpperCase());
    }
}

/*
 * Shows a menu of four service-request categories and routes each tap to the next screen. onCreate
 * inflates the layout and binds views and click handlers once, and onResume reapplies the
 * background and the upper-cased labels each time the screen returns. The fixed, mobile and video
 * rows open RequesServiceSelectActivity with a "typeAcount" extra of "fixes", "mobiles" or
 * "video". The SmartPanics row opens RequestServiceFormActivity with the configured account id.
 * Each of the first three rows is made visible only when its module flag in
 * ModulesSharedPreferenceRepository equals 1.
 */
package com.renvatro.android.smartpanicsNG.features.requestservice;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.sharedpreferences.modulespref.ModulesSharedPreferenceRepository;

public class RequestServiceActivity extends RenvaTroActivity {

    private static final String TAG = RequestServiceActivity.class.getSimpleName();

    TextView textViewComptesFixes;
    TextView textViewVideo;
    TextView textViewComptesMobiles;
    TextView textViewSmartPanics;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.request_service);

        findAndInitViews();
    }

    /**
     * Needs the four label fields bound by findAndInitViews, which onCreate runs before onResume
     * calls this; each label is upper-cased in the device locale.
     */
    private void loadStrings() {
        textViewComptesFixes.setText(getString(R.string.awcc_technical_service_accounts_fixes_label_txt).toUpperCase());
        textViewVideo.setText(getString(R.string.multi_video).toUpperCase());
        textViewComptesMobiles.setText(getString(R.string.awcc_technical_service_accounts_mobiles_label_txt).toUpperCase());
        textViewSmartPanics.setText(getString(R.string.awcc_technical_service_smartpanics_label_text).toUpperCase());
    }

    @Override
    protected void findAndInitViews() {

        textViewComptesFixes = findViewById(R.id.textViewComptesFixes);
        textViewVideo = findViewById(R.id.textViewVideo);
        textViewComptesMobiles = findViewById(R.id.textViewComptesMobiles);
        textViewSmartPanics = findViewById(R.id.textViewSmartPanics);

        RelativeLayout viewComptesFixes = findViewById(R.id.viewComptesFixes);
        viewComptesFixes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RequestServiceActivity.this, RequesServiceSelectActivity.class);
                // The receiving activity has to read this exact key, spelled "typeAcount", to
                // learn which account category was chosen.
                intent.putExtra("typeAcount","fixes");
                startActivity(intent);
            }
        });
        // Only a flag value of 1 changes visibility; any other value leaves the row as the layout
        // declares it. The mobile and video rows below follow the same rule.
        if (ModulesSharedPreferenceRepository.getAwccEnabled() == 1)
            viewComptesFixes.setVisibility(View.VISIBLE);

        RelativeLayout viewComptesMobiles = findViewById(R.id.viewComptesMobiles);
        viewComptesMobiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RequestServiceActivity.this, RequesServiceSelectActivity.class);
                intent.putExtra("typeAcount","mobiles");
                startActivity(intent);
            }
        });
        if (ModulesSharedPreferenceRepository.getMovilesModuleEnabled() == 1)
            viewComptesMobiles.setVisibility(View.VISIBLE);

        RelativeLayout viewVideo = findViewById(R.id.viewVideo);
        viewVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RequestServiceActivity.this, RequesServiceSelectActivity.class);
                intent.putExtra("typeAcount","video");
                startActivity(intent);
            }
        });
        if (ModulesSharedPreferenceRepository.getVideoModuleEnabled() == 1)
            viewVideo.setVisibility(View.VISIBLE);

        // This row has no module check, so its visibility always comes from the layout.
        RelativeLayout viewSmartPanics = findViewById(R.id.viewSmartPanics);
        viewSmartPanics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RequestServiceActivity.this, RequestServiceFormActivity.class);
                // Passed as "idCuenta", which RequestServiceFormActivity reads in onCreate and
                // sends as stc_iid_cuenta.
                intent.putExtra("idCuenta",RenvaTroApplication.getAppConfigData().getAccountId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so label text is refreshed after returning from
        // either target screen.
        setBackgroundImage();
        loadStrings();
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }
}

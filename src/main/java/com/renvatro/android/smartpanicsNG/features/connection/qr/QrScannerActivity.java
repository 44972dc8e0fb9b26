/*
 * Camera screen that scans only QR codes and hands the decoded text back to the activity that
 * started it. onCreate adds a ZXingScannerView to the content frame. onResume either closes at
 * once when the "CONFIG" preferences say configuration is finished, or starts the camera with this
 * activity as the result handler, and onPause stops the camera. inScanMode records whether the
 * camera was started, so the Back key can choose between leaving and restarting. A scan is
 * returned two seconds later as the "code" extra with RESULT_OK.
 */
package com.renvatro.android.smartpanicsNG.features.connection.qr;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.renvatro.android.smartpanicsNG.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QrScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    /**
     * Created once in onCreate and started and stopped across resume and pause.
     */
    private ZXingScannerView mScannerView;
    /**
     * True only from the camera start in onResume until the next onPause.
     */
    private boolean inScanMode;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_qr_scanner);
        List<BarcodeFormat> formats = new ArrayList<>(Collections.singletonList(BarcodeFormat.QR_CODE));
        mScannerView = new ZXingScannerView(this);
        mScannerView.setFormats(formats);
        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.fl_content_frame);
        contentFrame.addView(mScannerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences shared = this.getSharedPreferences("CONFIG", 0);
        // When configuration is already finished, the activity closes without starting the camera,
        // so inScanMode is not set.
        if(shared.getBoolean("CONFIG_FINISHED", false)) {
            finish();
        } else {

            // Huawei devices get a looser aspect tolerance
            if(Build.MANUFACTURER.toLowerCase().contains("huawei")) {
                mScannerView.setAspectTolerance((float) 0.5);
            } else {
                mScannerView.setAspectTolerance(0.2f);
            }
            // The handler is set before startCamera so that every decode reaches handleResult.
            mScannerView.setResultHandler(this);
            // Start camera
            mScannerView.setAutoFocus(true);
            mScannerView.startCamera();
            inScanMode = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        inScanMode = false;
        mScannerView.stopCamera();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back while scanning closes the activity without setting a result. Otherwise onResume
            // runs again, which restarts the camera or closes the activity if configuration is
            // finished. The key is consumed in both cases.
            case KeyEvent.KEYCODE_BACK :
                if(inScanMode) {
                    finish();
                } else {

                    onResume();
                }
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void handleResult(final Result rawResult) {
        // Return the scanned text to the caller after a 2s delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String productID = rawResult.getText();
                final Bundle bundleID = new Bundle();
                bundleID.putString("code", productID);
                Intent resultIntent = new Intent();
                resultIntent.putExtras(bundleID);
                // The caller reads the scanned text from the "code" extra of this intent.
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        }, 2000);
    }
}

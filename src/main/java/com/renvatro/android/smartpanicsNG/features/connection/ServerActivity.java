/*
 * Lets the user enter or scan a server's IP, port, name and phone, test them with a login, and
 * then save them to the application. Every onResume inflates the layout again and reruns
 * findAndInitViews, so the aux strings, fed by text watchers, carry typed values across rebuilds.
 * When server data with an IP is already stored, the fields are filled from it and locked, and
 * only the share-QR action responds; otherwise only the scan action does. A scanned code fills all
 * four fields and runs the same test login as the Test button. The Save button gets its handler
 * only after a login response arrives.
 */
package com.renvatro.android.smartpanicsNG.features.connection;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.common.login.LoginUseCase;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body.LoginBody;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.features.common.usecase.GetGeofencesUseCase;
import com.renvatro.android.smartpanicsNG.features.common.usecase.GetMailSenderUseCase;
import com.renvatro.android.smartpanicsNG.features.common.usecase.GetModulesUseCase;
import com.renvatro.android.smartpanicsNG.features.connection.qr.QREncoderActivity;
import com.renvatro.android.smartpanicsNG.features.connection.qr.QrScannerActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.features.pin.LoginActivity;
import com.renvatro.android.smartpanicsNG.utils.ImageDownloadAsyncTaskListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class ServerActivity extends RenvaTroActivity implements ImageDownloadAsyncTaskListener {

    /**
     * Tag for this screen's log calls.
     */
    static final String TAG = ServerActivity.class.getSimpleName();

    /**
     * Request code that onActivityResult matches to recognise the scanner's result.
     */
    private static final int QRCODE_REQUEST = 1;

    private AppCompatEditText inputIp, inputPuerto, inputName, inputTelefono;
    private String auxIp = "", auxPuerto = "", auxName = "", auxTelefono = "";
    private AppCompatButton btnShareQR, btnReadQR, btnNext, btnSave;

    /**
     * Only logs and calls the base class's buildGoogleApiClient; the views are set up in onResume,
     * not here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        buildGoogleApiClient();
    }

    /**
     * Called from onResume right after setContentView, so it runs on each resume and always binds
     * to freshly inflated views.
     */
    @Override
    protected void findAndInitViews() {

        inputIp = findViewById(R.id.inputIp);
        inputIp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text is ignored, so a field being cleared never overwrites the remembered
                // value.
                if (!s.toString().equals(""))
                    auxIp = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The watcher is attached before this call, so restoring the text also fires it and writes
        // the same value back into auxIp.
        inputIp.setText(auxIp);

        inputPuerto = findViewById(R.id.inputPuerto);
        inputPuerto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equals(""))
                    auxPuerto = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        inputPuerto.setText(auxPuerto);

        inputName = findViewById(R.id.inputName);
        inputName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equals(""))
                    auxName = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        inputName.setText(auxName);

        inputTelefono = findViewById(R.id.inputTelefono);
        inputTelefono.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equals(""))
                    auxTelefono = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        inputTelefono.setText(auxTelefono);

        // Stored server data takes precedence over restored typed values, and removing the key
        // listeners stops keyboard editing of all four fields. These setText calls fire the
        // watchers too, so the aux strings take on the stored values.
        if (RenvaTroApplication.getAppServerData().getIp() != null) {
            inputIp.setText(RenvaTroApplication.getAppServerData().getIp());
            inputPuerto.setText(String.valueOf(RenvaTroApplication.getAppServerData().getPort()));
            inputName.setText(String.valueOf(RenvaTroApplication.getAppServerData().getName()));
            inputTelefono.setText(String.valueOf(RenvaTroApplication.getAppServerData().getPhone()));
            inputIp.setKeyListener(null);
            inputPuerto.setKeyListener(null);
            inputName.setKeyListener(null);
            inputTelefono.setKeyListener(null);
        }

        btnSave = findViewById(R.id.buttonSave);

        // Test runs the login with whatever the four fields hold at click time.
        AppCompatButton btnTest = findViewById(R.id.buttonTest);
        btnTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAlarmData();
            }
        });

        btnShareQR = findViewById(R.id.buttonShareQR);
        btnShareQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing works only when server data is stored; the extras come from stored data,
                // not from the fields, and the port is converted to text.
                if (RenvaTroApplication.getAppServerData().getIp() != null) {
                    Intent intent = new Intent(ServerActivity.this, QREncoderActivity.class);
                    intent.putExtra("ip", RenvaTroApplication.getAppServerData().getIp());
                    intent.putExtra("port", String.valueOf(RenvaTroApplication.getAppServerData().getPort()));
                    intent.putExtra("name", RenvaTroApplication.getAppServerData().getName());
                    intent.putExtra("phone", RenvaTroApplication.getAppServerData().getPhone());
                    startActivity(intent);
                }
            }
        });

        btnReadQR = findViewById(R.id.buttonReadQR);
        btnReadQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scanning works only when no server IP is stored; the result comes back through
                // onActivityResult with QRCODE_REQUEST.
                if (RenvaTroApplication.getAppServerData().getIp() == null) {
                    Intent intent = new Intent(ServerActivity.this, QrScannerActivity.class);
                    startActivityForResult(intent, QRCODE_REQUEST);
                }
            }
        });

        // Black text marks whichever QR action currently responds to clicks.
        if (RenvaTroApplication.getAppServerData().getIp() != null)
            btnShareQR.setTextColor(getResources().getColor(R.color.black));
        else
            btnReadQR.setTextColor(getResources().getColor(R.color.black));

        // The Next layout appears only when the launching intent sets the "config" extra to true;
        // its absence defaults to false.
        if (getIntent().getBooleanExtra("config", false)) {
            RelativeLayout layoutConfig = findViewById(R.id.layoutConfig);
            layoutConfig.setVisibility(View.VISIBLE);
            btnNext = findViewById(R.id.buttonServerNext);
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Goes to the PIN login screen only when a non-empty PIN exists and
                    // getPinApplicationStarts() returns 1; in every other case it goes to Home.
                    // Both branches clear the task above the target and finish this screen.
                    if (RenvaTroApplication.getAppGlobalData().getPin() != null && !RenvaTroApplication.getAppGlobalData().getPin().equals("") && RenvaTroApplication.getAppContext().getPinApplicationStarts() == 1) {
                        Intent intent = new Intent(ServerActivity.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(ServerActivity.this, HomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        }

    }


    /**
     * Runs only when all four fields are non-empty; otherwise it does nothing, with no message.
     * The login body itself is built from the name and phone fields.
     */
    private void setAlarmData() {
        if (!inputIp.getText().toString().equals("") && !inputPuerto.getText().toString().equals("") && !inputName.getText().toString().equals("") && !inputTelefono.getText().toString().equals("")) {

            // The loading view shown here is hidden again in both onNext and onError.
            loading.show();
            DisposableObserver<LoginResponse> observer = new DisposableObserver<LoginResponse>() {
                @Override
                public void onNext(LoginResponse response) {
                    if (loading != null)
                        loading.hide();

                    // After any response the share and save actions are shown as active and the
                    // scan action greyed.
                    btnShareQR.setTextColor(getResources().getColor(R.color.black));
                    btnReadQR.setTextColor(getResources().getColor(R.color.grayLine));
                    btnSave.setTextColor(getResources().getColor(R.color.black));

                    // The fields are checked again at click time because this handler saves the
                    // current text, which may differ from what was used in the test login. Since
                    // onResume inflates new views, this handler is gone after the next resume
                    // until another login succeeds.
                    btnSave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!inputIp.getText().toString().equals("") && !inputPuerto.getText().toString().equals("") && !inputName.getText().toString().equals("") && !inputTelefono.getText().toString().equals("")) {
                                RenvaTroApplication.getAppContext().setIpPort(inputIp.getText().toString(), inputPuerto.getText().toString(), inputName.getText().toString(), inputTelefono.getText().toString());
                                Toast.makeText(ServerActivity.this, getResources().getString(R.string.data_saved_ok), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(ServerActivity.this, getResources().getString(R.string.complete_all_data), Toast.LENGTH_LONG).show();
                            }
                        }
                    });


                    // A null SmartPanic means the server has no account for this name and phone:
                    // the result is logged, geofences are unregistered, stored application data is
                    // cleared, and a non-cancelable dialog is shown whose accept button sends the
                    // NAK broadcast.
                    if( response.getSmartPanic() == null) {
                        new ReadWriteLog().writeOnLog(getResources().getString(R.string.no_account));
                        Toast.makeText(ServerActivity.this, getResources().getString(R.string.no_account), Toast.LENGTH_LONG).show();

                        unregisterGeofences();

                        RenvaTroApplication.getAppContext().clearData();

                        AlertDialog.Builder builder = new AlertDialog.Builder(ServerActivity.this);
                        builder.setMessage( R.string.nak_message );
                        builder.setCancelable(false).setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent dialogIntent = new Intent("com.smartpanics.android.conecta2.NAK_BROADCAST");
                                sendBroadcast(dialogIntent);
                            }
                        });

                        // A failure while creating or showing the dialog is only printed; the
                        // clearing steps above have already run.
                        try {
                            AlertDialog alert = builder.create();
                            alert.setCanceledOnTouchOutside(false);
                            alert.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else {

                        // Stores the response before the follow-up calls below, which run after
                        // this step.
                        RenvaTroApplication.getAppContext().setLoginResponse(response , false);

                        // Passes this screen as the listener, so onDownloadImageFinished refreshes
                        // the background when the images arrive.
                        RenvaTroApplication.getAppContext().downloadAppImages(ServerActivity.this);

                        RenvaTroApplication.getAppContext().checkStartGeoLocationReportService();

                        // we directly execute this use case, the response is managed
                        // on the use case class
                        new GetMailSenderUseCase().execute( null );

                        // we directly execute this use case, the response is managed
                        // on the use case class
                        new GetModulesUseCase().execute( null );

                        // we directly execute this use case, the response is managed
                        // on the use case class
                        new GetGeofencesUseCase().getGeofences(null);

                        Toast.makeText(ServerActivity.this, getResources().getString(R.string.login_ok), Toast.LENGTH_LONG).show();
                    }
                }

                // On failure the loading view is hidden, a fixed message is logged and an error
                // toast shown; the Save button stays without a handler.
                @Override
                public void onError(Throwable e) {

                    if (loading != null)
                        loading.hide();

                    new ReadWriteLog().writeOnLog("Unable to connect to the server, contact your provider.");
                    Toast.makeText(ServerActivity.this, getResources().getString(R.string.login_error), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onComplete() {

                }
            };

            // The login work is scheduled on the io scheduler and the observer on the main thread,
            // so the callbacks above can touch views directly.
            LoginUseCase luc = new LoginUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
            luc.setLoginBody( new LoginBody( inputName.getText().toString() , inputTelefono.getText().toString() ) );
            luc.execute(observer);
        }
    }

    /**
     * The layout is inflated again on every resume, so all views, watchers and click handlers are
     * rebuilt and earlier view state is lost except what the aux strings and stored data restore.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setContentView(R.layout.server);
        setBackgroundImage();
        findAndInitViews();
    }

    /**
     * Callback from downloadAppImages; redraws the background with the downloaded images.
     */
    @Override
    public void onDownloadImageFinished() {
        setBackgroundImage();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Applies the saved language again before the returned result is handled.
        RenvaTroApplication.getAppContext().setLanguage(RenvaTroApplication.getAppContext().getLanguage());

        if (requestCode == QRCODE_REQUEST) {
            if (resultCode == RESULT_OK) {
                // Reads the scanned text from the "code" extra and splits it on "|", escaped
                // because split takes a regular expression.
                String qrCode = data.getStringExtra("code");
                String[] split = qrCode.split("\\|");

                Log.d("QRCode", qrCode);

                if (split.length == 4) {
                    inputIp.setText(split[0]);
                    inputPuerto.setText(split[1]);
                    inputName.setText(split[2]);
                    inputTelefono.setText(split[3]);
                    // A valid scan starts the test login at once, the same as pressing Test.
                    setAlarmData();
                }
            }
        }
    }
}

package com.renvatro.android.smartpanicsNG.features.connection;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.LoginParams;
import com.renvatro.android.smartpanicsNG.features.connection.qr.QrScannerActivity;
import com.renvatro.android.smartpanicsNG.networking.retrofit.RetrofitClient;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;
import com.renvatro.android.smartpanicsNG.utils.ImageDownloadAsyncTaskListener;

/*
   INSTRUCCIONES PARA EL LANDING:
   1) Colocar el URL del landing en una cadena llamada landing_url en el archivo values de traducción (por ejemplo: res/values/strings.xml)
   2) Llamar a esta actividad pasándole la URL del landing
   3) Esta actividad tambien se encarga de activar el lector QR
*/

public class ConnectionChooseQRLandingActivity extends RenvaTroActivity implements ImageDownloadAsyncTaskListener {
    private static final String TAG = "@-ConnChooseQRLand";

    private static final int QRCODE_REQUEST = 1;
    private String landingUrl; // La URL del Landing de la empresa

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra("landingUrl")) {
            landingUrl = getIntent().getStringExtra("landingUrl");

            if (!getString(R.string.landing_url).contentEquals("not_set")) {

                int paramsStart = landingUrl.indexOf("?");

                String params = "";
                if (paramsStart > 0) {
                    // existe la cadena "?"
                    params = landingUrl.substring(paramsStart);
                }

                // En este punto ya sea que haya cadena de params o no, construyo la cadena final concatenando lo que haya
                landingUrl = getString(R.string.landing_url) + params;
            }
        } else {
            landingUrl = "about:blank";
        }

        Log.d(TAG, "landing url: " + landingUrl);


        findAndInitViews();
    } // -------------------------------------- fin onCreate ----------------------------------------------------------


    @Override
    protected void onResume() {
        super.onResume();
        setBackgroundImage();
    }


    @Override
    protected void findAndInitViews() {
        setContentView(R.layout.activity_connection_choose_qrlanding);
        findViewById(R.id.btnReadQR).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchQrCodeReader();
            }
        });

        findViewById(R.id.btnForm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchLandingLogin(landingUrl);
            }
        });

    } // -------------------------------------- fin findAndInitViews --------------------------------------------------


    @Override
    public void onDownloadImageFinished() {
        setBackgroundImage();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //noinspection SwitchStatementWithoutDefaultBranch
        switch (requestCode) { // según que activity regresó el resultado
            case QRCODE_REQUEST: {// el resultado del lector QR

                if (resultCode == RESULT_OK) {

                    String scannedCode = data.getStringExtra("code");
                    LoginParams loginParams = LoginParams.parseCode(scannedCode);

                    // Only in the signature mode is the raw scanned text checked with isValidQr;
                    // an invalid code shows a dialog that sends the user on to the landing login
                    // instead.
                    if (RenvaTroApplication.getAppGlobalData().isSignature()) {
                        if (!LoginParams.isValidQr(scannedCode)) {
                            String appName = getString(R.string.app_name);
                            String textoAlerta = String.format(getString(R.string.alert_body_qr_invalido), appName);
                            // Saco el dialogo del error
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(R.string.connection).
                                    setPositiveButton(R.string.ok_android, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            launchLandingLogin(landingUrl);
                                        }
                                    }).
                                    setMessage(textoAlerta);
                            // show() creates its own dialog, so the create() call on the line
                            // above has no effect on what is shown.
                            builder.create();
                            builder.show();
                            return;
                        }
                    }

                    // Even a code that passes validation is dropped silently if its IP or port is
                    // empty.
                    if (loginParams.getIp().isEmpty() || loginParams.getPort().isEmpty()) {
                        // no son cadenas válidas, esto puede pasar si pongo un qr que no es de smartPanics.
                        return; // rompo y ya
                    }

                    // Si llegué aquí es porque existen y no están vacías
                    // todas las variables de login.
                    Intent intent = new Intent(this, ConnectionFirstStepShowDataActivity.class);
                    // CLEAR_TOP together with finish() keeps this chooser out of the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("protocol", loginParams.getProtocol());
                    intent.putExtra("ip", loginParams.getIp());
                    intent.putExtra("port", loginParams.getPort());
                    intent.putExtra("name", loginParams.getName());
                    intent.putExtra("phone", loginParams.getPhone());
                    intent.putExtra("accountId", loginParams.getAccountId());
                    intent.putExtra("grupoId", loginParams.getGroupId());

                    // Se indica la pantalla de origen
                    intent.putExtra("from_activity", "act_chooser_landing");
                    // Se pasa la URL del landing a la siguiente pantalla
                    intent.putExtra("landingUrl", landingUrl);

                    // The Retrofit client and services are rebuilt before the next screen starts
                    // so that it talks to the scanned server.
                    RetrofitClient.restartRetrofit();
                    ServiceGenerator.restartServices();

                    startActivity(intent);
                    finish();
                }
            }
        }
    } // -------------------------------------- fin onActivityResult --------------------------------------------------


    //QUIERO ACTIVAR EL LECTOR QR
    public void launchQrCodeReader() {
        // Permission is checked but never requested; when it is missing the scanner is not opened.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Intent qrScannerIntent = new Intent(ConnectionChooseQRLandingActivity.this, QrScannerActivity.class);
            startActivityForResult(qrScannerIntent, QRCODE_REQUEST); // para le dispongo la actividad que
            // va a obtener el QR en QRCODE_REQUEST
        } else {
            Toast.makeText(this, R.string.permission_denied_android, Toast.LENGTH_LONG).show();
        }
    } // -------------------------------------- fin launchQrCodeReader ------------------------------------------------


    // Al clicar "Login form" mando llamar a la vista ConnectionLanding y termino esta.
    private void launchLandingLogin(String landingUrl) {
        Intent intent = new Intent(this, ConnectionLandingActivity.class);
        intent.putExtra("landingUrl", landingUrl);
        startActivity(intent);

        finish();
    } // -------------------------------------- fin launchLandingLogin ------------------------------------------------

} // ----------------------------------------------- fin de la clase ----------------------------------------------------------

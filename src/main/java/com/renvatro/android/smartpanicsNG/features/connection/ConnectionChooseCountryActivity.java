package com.renvatro.android.smartpanicsNG.features.connection;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.renvatro.android.smartpanicsNG.R;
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

public class ConnectionChooseCountryActivity extends RenvaTroActivity implements ImageDownloadAsyncTaskListener {
    private static final String TAG = "@-ConnChooseQRLand";

    private static final int QRCODE_REQUEST = 1;
    private String landingUrl; // La URL del Landing de la empresa

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra("landingUrl")) {
            landingUrl = getIntent().getStringExtra("landingUrl");

            // When landing_url is configured, i.e. not "not_set", it replaces the host of the
            // received URL while keeping its query string. For example, "x.com/a?id=3" becomes
            // landing_url + "?id=3".
            if (!getString(R.string.landing_url).contentEquals("not_set")) {

                int paramsStart = landingUrl.indexOf("?");

                String params = "";
                // A "?" at index 0 is not treated as a query string, so nothing is kept in that
                // case.
                if (paramsStart > 0) {
                    // existe la cadena "?"
                    params = landingUrl.substring(paramsStart);
                }

                // En este punto ya sea que haya cadena de params o no, construyo la cadena final concatenando lo que haya
                landingUrl = getString(R.string.landing_url) + params;
            }
        } else {
            // With no landingUrl extra, the form button opens a blank page.
            landingUrl = "about:blank";
        }

        Log.d(TAG, "landing url: " + landingUrl);


        findAndInitViews();
    } // -------------------------------------- fin onCreate ----------------------------------------------------------


    @Override
    protected void onResume() {
        super.onResume();
        // The background is refreshed on every resume and again when the image download finishes,
        // so a late download still shows.
        setBackgroundImage();
    }


    @Override
    protected void findAndInitViews() {
        setContentView(R.layout.activity_connection_choose_country);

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
        switch (requestCode) { // según que activity regresó el resultado
            case QRCODE_REQUEST: {// el resultado del lector QR


                if (resultCode == RESULT_OK) {
                    // data is read without a null check; a RESULT_OK without an intent would throw
                    // here.
                    LoginParams loginParams = LoginParams.parseCode(data.getStringExtra("code"));

                    // A QR code missing the IP or port leaves the user on this screen without any
                    // message.
                    if (loginParams.getIp().isEmpty() || loginParams.getPort().isEmpty()) {
                        // no son cadenas válidas, esto puede pasar si pongo un qr que no es de smartPanics.
                        return; // rompo y ya
                    }

                    // Si llegué aquí es porque existen y no están vacías
                    // todas las variables de login.
                    Intent intent = new Intent(this, ConnectionFirstStepShowDataActivity.class);
                    // CLEAR_TOP together with finish() stops the user from going back to this
                    // chooser after connecting.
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

                    // The network clients are rebuilt so that later requests use the newly scanned
                    // server address.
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
        // Camera permission is only checked here, never requested; without it the user just sees a
        // toast.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Intent qrScannerIntent = new Intent(ConnectionChooseCountryActivity.this, QrScannerActivity.class);
            startActivityForResult(qrScannerIntent, QRCODE_REQUEST); // para le dispongo la actividad que
            // va a obtener el QR en QRCODE_REQUEST
        } else {
            Toast.makeText(this, R.string.permission_denied_android, Toast.LENGTH_LONG).show();
        }
    } // -------------------------------------- fin launchQrCodeReader ------------------------------------------------


    // Al clicar "Login form" mando llamar a la vista ConnectionLanding y termino esta.
    private void launchLandingLogin(String landingUrl) {
        // This activity is finished so that Back does not return to the chooser.
        Intent intent = new Intent(this, ConnectionLandingActivity.class);
        intent.putExtra("landingUrl", landingUrl);
        startActivity(intent);

        finish();
    } // -------------------------------------- fin launchLandingLogin ------------------------------------------------



} // ----------------------------------------------- fin de la clase ----------------------------------------------------------

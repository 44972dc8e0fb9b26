/*
 * Collects a name and phone number, sends them as a login request through LoginUseCase, and routes
 * to the terms, PIN or home screen depending on the response. The fields are filled from intent
 * extras in findAndInitViews, which also lock them, or otherwise from saved login preferences in
 * onStart; onStop saves the current input back. A second path scans a QR code and hands the parsed
 * connection values to ConnectionFirstStepShowDataActivity. Two flags shape the flow:
 * isFirstAccess lets onResume replay a stored response only after a login attempt, and
 * isFirstTried allows one automatic retry. EventBus registration between onStart and onStop lets
 * posted LoginResponse events reach onEventLogin.
 */
package com.renvatro.android.smartpanicsNG.features.connection;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.app.ActivityCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.common.login.LoginUseCase;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.LoginParams;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body.LoginBody;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.features.common.usecase.GetMailSenderUseCase;
import com.renvatro.android.smartpanicsNG.features.connection.connectionfirststep.ConnectionFirstStepActivity;
import com.renvatro.android.smartpanicsNG.features.connection.qr.QrScannerActivity;
import com.renvatro.android.smartpanicsNG.features.flowinit.TermsActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.features.pin.LoginActivity;
import com.renvatro.android.smartpanicsNG.networking.retrofit.RetrofitClient;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;
import com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref.FirstConfigSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.loginpref.LoginSharedPreferenceManager;
import com.renvatro.android.smartpanicsNG.sharedpreferences.loginpref.LoginSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.parameterspref.ParametersSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.ImageDownloadAsyncTaskListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements ImageDownloadAsyncTaskListener so the background can be redrawn once
 * downloadAppImages, started in onEventLogin, reports completion.
 */
public class ConnectionSecondStepActivity extends RenvaTroActivity implements ImageDownloadAsyncTaskListener {
    private static final String TAG = ConnectionSecondStepActivity.class.getSimpleName();
    /**
     * Request code passed to startActivityForResult for the scanner; onActivityResult acts only on
     * this code.
     */
    private static final int QRCODE_REQUEST = 1;

    private AppCompatEditText inputName, inputTelefono;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private RelativeLayout layLoading;
    /**
     * Starts true and becomes false on the first press of the login button, so onResume never
     * replays a stored response before the user has tried to log in here.
     */
    private boolean isFirstAccess = true;
    private View txNoAccount;
    /**
     * Allows a single automatic retry per activity instance; it is never set back to true, so
     * after one failed request every later failure, even from a new button press, shows the error
     * at once.
     */
    private boolean isFirstTried = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connection_second_step);
        Log.d(TAG, "onCreate");
        setBackgroundImage();
        findAndInitViews();
        // The returned instance is discarded; the call runs before onStart reads
        // LoginSharedPreferenceRepository.
        LoginSharedPreferenceManager.getInstance(this);
        checkUserPermissions();
    }

    @Override
    public void onBackPressed() {
        // Outside signature mode, back reopens the first connection step; in both modes this
        // screen then finishes.
        if (!RenvaTroApplication.getAppGlobalData().isSignature()) {
            Intent mainIntent = new Intent(ConnectionSecondStepActivity.this, ConnectionFirstStepActivity.class);
            startActivity(mainIntent);
        }
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        LoginResponse loginResponse = ParametersSharedPreferenceRepository.getLoginResponse();
        // Replays the saved response, e.g. when the user pressed login earlier and then came back
        // to this screen, so routing happens without a new request.
        if (loginResponse != null && !isFirstAccess) {
            onEventLogin(loginResponse);
        }
    }

    public void onStart() {
        String user = LoginSharedPreferenceRepository.getUser();
        String number = LoginSharedPreferenceRepository.getNumber();
        // Only enabled fields take the saved values, so fields locked by extras in
        // findAndInitViews keep the extras even though onStart runs after onCreate.
        if (!user.isEmpty() && inputName.isEnabled())
            inputName.setText(user);
        if (!number.isEmpty() && inputTelefono.isEnabled())
            inputTelefono.setText(number);
        // Paired with the unregister in onStop, so posted login events are handled only while the
        // screen is started.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    public void onStop() {
        // Persists the current input, normalised the same way as saveData, so the next onStart can
        // restore it.
        saveData(inputName.getText().toString().trim(), inputTelefono.getText().toString().replaceAll("[^0-9]", ""));
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void findAndInitViews() {

        layLoading = (RelativeLayout) findViewById(R.id.view_loading);
        inputName = (AppCompatEditText) findViewById(R.id.inputName);
        inputTelefono = (AppCompatEditText) findViewById(R.id.inputTelefono);
        txNoAccount = findViewById(R.id.txNoAccount);
        AppCompatButton button = (AppCompatButton) findViewById(R.id.buttonTest);
        AppCompatButton buttonReadQR = (AppCompatButton) findViewById(R.id.buttonReadQR);

        // The QR scanning block is shown only in signature mode.
        if (RenvaTroApplication.getAppGlobalData().isSignature()) {
            findViewById(R.id.llQrSignature).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.llQrSignature).setVisibility(View.GONE);
        }

        String name = null;
        String phone = null;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            name = getIntent().getExtras().getString("name");
            phone = getIntent().getExtras().getString("phone");
        }

        // A non-empty extra both fills the field and disables it, which also stops onStart from
        // overwriting it.
        if ((name != null) && (!name.equals(""))) {
            inputName.setText(name);
            inputName.setEnabled(false);
        }

        if ((phone != null) && (!phone.equals(""))) {
            inputTelefono.setText(phone);
            inputTelefono.setEnabled(false);
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isFirstAccess = false;
                txNoAccount.setVisibility(View.GONE);
                // Login needs READ_PHONE_STATE; without it only a toast is shown and nothing is
                // saved.
                if (ActivityCompat.checkSelfPermission(ConnectionSecondStepActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    String name = inputName.getText().toString();
                    String phone = inputTelefono.getText().toString();

                    // Saves the trimmed name and digits-only phone, but the request below gets the
                    // raw text: " Ana " and "+34 600-11" are stored as "Ana" and "3460011" yet
                    // sent unchanged.
                    saveData(name, phone);

                    // The emptiness check uses the untrimmed text, so a name of only spaces still
                    // reaches login.
                    if (!name.equals("") && !phone.equals("")) {
                        login(name, phone);
                    }else{
                        Toast.makeText(ConnectionSecondStepActivity.this, R.string.check_fields, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ConnectionSecondStepActivity.this, R.string.permission_denied_sim_android, Toast.LENGTH_LONG).show();
                }
            }
        });

        buttonReadQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Camera permission is required before launching the scanner; the scanned code
                // comes back through onActivityResult.
                if (ActivityCompat.checkSelfPermission(ConnectionSecondStepActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(ConnectionSecondStepActivity.this, QrScannerActivity.class);
                    startActivityForResult(intent, QRCODE_REQUEST);
                } else {
                    Toast.makeText(ConnectionSecondStepActivity.this, R.string.permission_denied_android, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Normalises before storing: the name is trimmed and every non-digit is removed from the
     * phone, so "(600) 11-22" becomes "6001122".
     */
    private void saveData(String name, String phone) {
        name = name.trim();
        phone = phone.replaceAll("[^0-9]", "");

        LoginSharedPreferenceRepository.setUser(name);
        LoginSharedPreferenceRepository.setNumber(phone);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on a successful scan; a cancelled scan or any other request code leaves the
        // screen unchanged.
        if (requestCode == QRCODE_REQUEST && resultCode == Activity.RESULT_OK) {
            String qrCode = data.getStringExtra("code");
            LoginParams login = LoginParams.parseCode(qrCode);
            // Navigation happens only when the parsed code has both an ip and a port; otherwise
            // the scan is silently ignored and the user stays here.
            if (!login.getIp().isEmpty() && !login.getPort().isEmpty()) {
                Intent intent = new Intent(ConnectionSecondStepActivity.this, ConnectionFirstStepShowDataActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("protocol", login.getProtocol());
                intent.putExtra("ip", login.getIp());
                intent.putExtra("port", login.getPort());
                intent.putExtra("name", login.getName());
                intent.putExtra("phone", login.getPhone());
                intent.putExtra("accountId", login.getAccountId());
                intent.putExtra("grupoId", login.getGroupId());
                intent.putExtra("from_activity", "act_second_step");
                // Retrofit and the generated services are restarted before moving to the screen
                // that receives the scanned ip, port and protocol.
                RetrofitClient.restartRetrofit();
                ServiceGenerator.restartServices();
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Toggles the loading overlay; login shows it and every outcome path hides it.
     */
    private void showLoading(boolean showLoading) {
        if (showLoading) {
            layLoading.setVisibility(View.VISIBLE);
        } else {
            layLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the request on the io scheduler and delivers results on the main thread. onNext hides
     * the overlay and routes through onEventLogin; onError either retries once or reports failure.
     */
    private void login(String name, String phone ) {
        showLoading(true);

        DisposableObserver<LoginResponse> loginResponseDisposableObserver = new DisposableObserver<LoginResponse>() {
            @Override
            public void onNext(@NonNull LoginResponse loginResponse) {
                Log.d(TAG, "loginResponse: " + loginResponse.toString());
                showLoading(false);
                onEventLogin(loginResponse);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // On the first failure, logs the retry and calls login again with the same values,
                // which builds a new observer; the overlay stays visible, and a failure of that
                // second call hits the else branch and shows the error.
                if (isFirstTried) {
                    new ReadWriteLog().writeOnLog("Retried to connect because first tried fail.");
                    isFirstTried = false;
                    login(name, phone);
                } else {
                    showLoading(false);
                    Toast.makeText(ConnectionSecondStepActivity.this, getResources().getString(R.string.login_error), Toast.LENGTH_LONG).show();
                }
            }

            // Nothing is needed here because onNext already does all routing.
            @Override
            public void onComplete() {

            }
        };
        LoginUseCase loginUseCase = new LoginUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
        loginUseCase.setLoginBody(new LoginBody( name, phone ));
        loginUseCase.execute(loginResponseDisposableObserver);
    }

    /**
     * Reached three ways: from onNext, from onResume replaying the stored response, and from
     * EventBus posts while the screen is started.
     */
    @Subscribe
    public void onEventLogin(LoginResponse loginResponse) {
        // A response without a smart panic entry means no account: the message is logged, the
        // no-account text shown and a toast raised, and the user stays on this screen.
        if (loginResponse.getSmartPanic() == null) {
            new ReadWriteLog().writeOnLog(getResources().getString(R.string.no_account));
            txNoAccount.setVisibility(View.VISIBLE);
            Toast.makeText(ConnectionSecondStepActivity.this, getResources().getString(R.string.no_account), Toast.LENGTH_LONG).show();
        } else {
            // Stores the response before the image download, the mail sender request and the
            // routing, which all follow in this order.
            RenvaTroApplication.getAppContext().setLoginResponse(loginResponse, false);

            RenvaTroApplication.getAppContext().downloadAppImages(this);

            new GetMailSenderUseCase().execute(null);

            checkLoginStatus(loginResponse);
        }
    }

    private void checkLoginStatus(LoginResponse loginResponse) {
        // A non-blank agreement sends the user to TermsActivity with TERMS set to true; a null or
        // blank one, e.g. "  ", marks configuration finished and skips terms.
        if ((loginResponse.getConfig().getAGREEMENT() != null) && (!loginResponse.getConfig().getAGREEMENT().trim().equals(""))) {
            SharedPreferences.Editor editor = getSharedPreferences("CONFIG", MODE_PRIVATE).edit();
            editor.putBoolean("TERMS", true);
            editor.apply();
            Log.d(TAG, "Intent to TermsActivity");
            Intent toMain = new Intent(ConnectionSecondStepActivity.this, TermsActivity.class);
            toMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            toMain.putExtra("config", true);
            startActivity(toMain);
            finish();
        } else {
            SharedPreferences.Editor editor = getSharedPreferences("CONFIG", MODE_PRIVATE).edit();
            editor.putBoolean("TERMS", false);
            editor.putBoolean("CONFIG_FINISHED", true);
            editor.apply();

            // The PIN screen is chosen only when a non-empty PIN exists and
            // getPinApplicationStarts() returns exactly 1; any other value goes to home.
            if (RenvaTroApplication.getAppGlobalData().getPin() != null && !RenvaTroApplication.getAppGlobalData().getPin().equals("") && RenvaTroApplication.getAppContext().getPinApplicationStarts()==1) {
                Log.d(TAG, "Intent to loginActivity");
                Intent intent = new Intent(ConnectionSecondStepActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                // Only the home branch marks the app language as set.
                FirstConfigSharedPreferenceRepository.setLanguageAppSetted(true);
                Log.d(TAG, "Intent to HomeActivity");
                Intent intent = new Intent(ConnectionSecondStepActivity.this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
            // Checked after navigation starts and only in the no-agreement branch, so the terms
            // path does not reach this call.
            RenvaTroApplication.getAppContext().checkStartGeoLocationReportService();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the composite after the base class has torn down.
        mCompositeDisposable.dispose();
    }

    @Override
    public void onDownloadImageFinished() {
        setBackgroundImage();
    }
}

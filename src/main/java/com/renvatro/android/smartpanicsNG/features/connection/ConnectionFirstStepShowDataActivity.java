/*
 * Shows the server address, and the user name and phone when they are set, all taken from intent
 * extras, then lets the user either test the server or log in with them. onResume reads the
 * extras. In signature mode with provider id 0 it swaps ip and port for the application's server
 * data. It stores the address in app server data and login preferences, fills the screen, and logs
 * in by itself when a login response is already stored. The test button picks loginQR when account
 * and group ids are both set, login when only name and phone are set, and testServer otherwise. A
 * successful login leads to terms, PIN login or home, and every observer is held in one
 * CompositeDisposable that onDestroy disposes.
 */
package com.renvatro.android.smartpanicsNG.features.connection;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.common.login.LoginQRUseCase;
import com.renvatro.android.smartpanicsNG.features.common.login.LoginUseCase;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body.LoginBody;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body.LoginBodyQR;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.features.common.usecase.GetMailSenderUseCase;
import com.renvatro.android.smartpanicsNG.features.connection.connectionfirststep.ConnectionFirstStepActivity;
import com.renvatro.android.smartpanicsNG.features.connection.connectionfirststep.TestServerUseCase;
import com.renvatro.android.smartpanicsNG.features.flowinit.TermsActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.features.pin.LoginActivity;
import com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref.FirstConfigSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.loginpref.LoginSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.parameterspref.ParametersSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.ImageDownloadAsyncTaskListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ConnectionFirstStepShowDataActivity
        extends RenvaTroActivity
        implements ImageDownloadAsyncTaskListener {
    static final String TAG = "@-ConnFirstStepShowData";
    /**
     * Holds the observers of testServer, login, loginQR and loginQRRetry so that onDestroy can
     * dispose them together, after which late results are no longer delivered to them.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private TextView textIp, textPuerto, textName, textPhone;
    private RelativeLayout layLoading;
    private View txNoAccount;
    private String protocol;
    private String ip;
    private String port;
    private String name;
    /**
     * Starts as an empty string, so onBackPressed and the landing dialog pass "" rather than null
     * when no landingUrl extra arrived.
     */
    private String landing="";
    private String phone;
    /**
     * When both are non-empty, the QR login path is chosen everywhere a login starts; onCreate
     * sets both to "" so the null checks pass before any extra is read.
     */
    private String accountId,groupId;
    /**
     * Selects which screen onBackPressed opens; null means the activity simply finishes.
     */
    private String fromAct;
    /**
     * Read from the extras but used here only in the debug log.
     */
    private int partsSize = 0;
    /**
     * Never set back to true, so a single retry is shared by the automatic, button and
     * event-driven loginQR calls made during this activity's life.
     */
    private boolean isFirstTried = true; // Controla el reintento del login QR

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connection_first_step_qr);
        Log.d(TAG, "onCreate");
        accountId = "";
        groupId = "";
        // Drawn before the views are bound; onDownloadImageFinished calls it again once new images
        // are downloaded.
        setBackgroundImage();
        findAndInitViews();
        // The test button later does nothing but show a toast unless READ_PHONE_STATE has been
        // granted.
        this.checkUserPermissions();
    }

    @Override
    protected void onResume(){
        super.onResume();

        // Extras are read again on every resume; a missing extra keeps the field's previous value,
        // which is null for fields with no initializer.
        Intent intent = getIntent();
        if(intent.hasExtra("protocol"))
            this.protocol = intent.getStringExtra("protocol");

        if(intent.hasExtra("name"))
            this.name = intent.getStringExtra("name");

        if(intent.hasExtra("phone"))
            this.phone = intent.getStringExtra("phone");

        if(intent.hasExtra("accountId"))
            this.accountId = intent.getStringExtra("accountId");

        if(intent.hasExtra("grupoId"))
            this.groupId = intent.getStringExtra("grupoId");

        if(intent.hasExtra("from_activity"))
            this.fromAct = intent.getStringExtra("from_activity");

        if(intent.hasExtra("landingUrl"))
            this.landing = getIntent().getStringExtra("landingUrl");

        if(intent.hasExtra("ip"))
            this.ip = getIntent().getStringExtra("ip");

        if(intent.hasExtra("port"))
            this.port = getIntent().getStringExtra("port");

        // The default 3 applies only when the extra exists but is not stored as an int, because
        // hasExtra has already been checked.
        if(intent.hasExtra("partsSize"))
            this.partsSize = intent.getIntExtra("partsSize",3);

        if(RenvaTroApplication.getAppGlobalData().isSignature()
                && Integer.parseInt(getString(R.string.id_provider)) == 0) {
            ip = RenvaTroApplication.getAppServerData().getIp();
            port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        } else if( !this.name.isEmpty()
                && !this.phone.isEmpty()
                && !this.ip.isEmpty()
                && !this.port.isEmpty()) {
            if (this.protocol.isEmpty()) {
                this.protocol = "http";
                RenvaTroApplication.getAppServerData().setIp(ip);
            } else {
                RenvaTroApplication.getAppServerData().setIp(protocol + "://" + ip);
            }
            // Integer.valueOf throws NumberFormatException when the port text is not a whole
            // number.
            RenvaTroApplication.getAppServerData().setPort(Integer.valueOf(port));
            saveData(protocol+"://"+ip,port);
        }

        Log.d(TAG, "landing url: "+this.landing);
        Log.d(TAG, "parts: "+this.partsSize
                +" /name: "+this.name
                +" /phone: "+this.phone
                +" /CuentaId: "+ this.accountId
                +" /GrupoId: "+ this.groupId);
        // Runs after the extras are read, so the address shown uses the current protocol, ip and
        // port.
        setParametersTextOnScreen();

        // A login starts automatically only when a login response is already stored in the
        // parameter preferences; the QR body is used when both ids are set.
        if(ParametersSharedPreferenceRepository.getLoginResponse() != null) {
            if (this.groupId != null
                    && !this.groupId.isEmpty()
                    && this.accountId != null
                    && !this.accountId.isEmpty())
                loginQR();
            else
                login();
        }
    }

    @Override
    protected void findAndInitViews() {
        textIp=findViewById(R.id.textIp);
        textPuerto =findViewById(R.id.textPuerto);

        layLoading = findViewById(R.id.view_loading);
        AppCompatButton buttonTest = findViewById(R.id.buttonTest);
        AppCompatButton buttonCancel = findViewById(R.id.buttonCancel);
        textName = findViewById(R.id.textName);
        textPhone = findViewById(R.id.textPhone);
        txNoAccount = findViewById(R.id.txNoAccount);

        buttonTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the no-account message left by an earlier attempt before a new one starts.
                txNoAccount.setVisibility(View.GONE);
                // Only this permission is checked; without it no request is sent.
                if (ActivityCompat.checkSelfPermission(ConnectionFirstStepShowDataActivity.this,
                        Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED) {
                    // With name and phone present the button logs in; without them it only tests
                    // the server, whose success opens the second connection step.
                    if (name != null && !name.isEmpty() && phone != null && !phone.isEmpty()) {
                        if (groupId != null && !groupId.isEmpty() && accountId != null && !accountId.isEmpty())
                            loginQR();
                        else
                            login();
                    } else if(RenvaTroApplication.getAppGlobalData().isSignature()){
                        // In signature mode ip may already include the scheme from app server
                        // data; a bare ip from the QR gets its protocol, as in loginQR.
                        testServer(ip.contains("http") ? ip : protocol + "://" + ip,port);
                    }else{
                        testServer(protocol + "://" + ip,port);
                    }
                }else{
                    Toast.makeText(ConnectionFirstStepShowDataActivity.this, R.string.permission_denied_sim_android, Toast.LENGTH_LONG).show();
                }
            }
        });
        // Cancel behaves exactly like the back button, including the from_activity routing.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Keeps the address as it was last shown on screen.
     */
    String ipAux;
    private void setParametersTextOnScreen() {
        if(this.protocol.isEmpty()||
                (RenvaTroApplication.getAppGlobalData().isSignature()
                        && Integer.parseInt(getString(R.string.id_provider)) == 0))
            ipAux = ip;
        else
            ipAux = protocol+"://"+ip;

        textIp.setText(ipAux);
        textPuerto.setText(port);
        // The name and phone rows stay hidden unless both values are set; when they are, the
        // values are also written to login preferences for a later login.
        if(this.name != null && !this.name.isEmpty() &&
            this.phone != null && !this.phone.isEmpty()) {
            findViewById(R.id.layoutName).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutPhone).setVisibility(View.VISIBLE);
            textName.setText(this.name);
            textPhone.setText(this.phone);

            // Preparo valores para el login
            LoginSharedPreferenceRepository.setUser(this.name);
            LoginSharedPreferenceRepository.setNumber(this.phone);
        }
    }

    /**
     * The screen it returns to depends on from_activity. Any other non-null value returns to the
     * QR landing chooser and carries landingUrl with it. With no from_activity, the activity just
     * finishes.
     */
    @Override
    public void onBackPressed() {
        Intent intent;
        if (fromAct != null){
            intent = new Intent();
            if(fromAct.equals("act_second_step")){
                intent.setClass(this, ConnectionSecondStepActivity.class);
            }else if (fromAct.equals("act_first_step")){
                intent.setClass(this, ConnectionFirstStepActivity.class);
            }else{
                intent.setClass(this, ConnectionChooseQRLandingActivity.class);
                intent.putExtra("landingUrl",this.landing);
            }
            this.startActivity(intent);
        }
        // Runs in every case, so this screen never stays under the one it opened.
        finish();
    }

    @Override
    public void onStart() {
        // Registered only between onStart and onStop, so LoginResponse events posted while the
        // screen is stopped do not reach onEventLogin.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void showLoading(boolean show) {
        if (show)
            layLoading.setVisibility(View.VISIBLE);
        else
            layLoading.setVisibility(View.GONE);
    }

    /**
     * With no thread mode given, this runs on the posting thread. Any LoginResponse posted to the
     * default bus starts a new login using the current fields, choosing QR or plain login the same
     * way onResume does.
     */
    @Subscribe
    public void onEventLogin(LoginResponse loginResponse){
        if (this.groupId != null && !this.groupId.isEmpty() && this.accountId != null && !this.accountId.isEmpty())
            loginQR();
        else
            login();
    }

    /**
     * Here ip is expected to carry its scheme already, since callers build it. The address is
     * saved to preferences before the test, so it stays there even if the test fails. App server
     * data is updated only on success.
     */
    public void testServer(String ip, String port) {
        showLoading(true);
        saveData(ip, port);
        DisposableSingleObserver testServerObserver =
                new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                        showLoading(false);
                        RenvaTroApplication.getAppServerData().setIp(ip);
                        RenvaTroApplication.getAppServerData().setPort(Integer.valueOf(port));

                        Intent intent = new Intent(ConnectionFirstStepShowDataActivity.this, ConnectionSecondStepActivity.class);
                        // CLEAR_TOP together with finish means a back press from the second step
                        // does not come back to this screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();// Al volver hacia atrás, cerrarla
                    }

                    @Override
                    public void onError(Throwable e) {
                        showLoading(false);
                        Toast.makeText(ConnectionFirstStepShowDataActivity.this,getResources().getString(R.string.login_error),Toast.LENGTH_LONG).show();
                    }
                };

        String address = ip+":"+port;
        // Added before execute so that a request still running when the activity is destroyed is
        // disposed with the rest.
        mCompositeDisposable.add(testServerObserver);
        TestServerUseCase.execute(address, testServerObserver);
    }

    private void login() {
        // If any of the four fields is empty, the method does nothing: no loading indicator and no
        // message.
        if(!ip.equals("") && !port.equals("") && !name.equals("") && !phone.equals("")) {
            // The scheme is always prefixed here, whereas loginQR keeps an ip that already
            // contains "http".
            saveData(protocol+"://"+ip,port);
            showLoading(true);
            DisposableObserver loginUseCaseObserver =
                    new DisposableObserver<LoginResponse>() {
                        @Override
                        public void onNext(LoginResponse loginResponse) {
                            showLoading(false);
                            // A response with no SmartPanic section counts as no account, so the
                            // message is shown and the user stays on this screen.
                            if (loginResponse.getSmartPanic() == null) {
                                txNoAccount.setVisibility(View.VISIBLE);
                                (new ReadWriteLog()).writeOnLog(getResources().getString(R.string.no_account));
                                Toast.makeText(ConnectionFirstStepShowDataActivity.this, getResources().getString(R.string.no_account), Toast.LENGTH_LONG).show();
                            } else if (RenvaTroApplication.getAppGlobalData().isSignature()) {
                                processSignatureLoginResponse(loginResponse);
                            } else {
                                processLoginResponse(loginResponse);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The plain login gets no retry; one failure ends with the error
                            // toast.
                            showLoading(false);
                            (new ReadWriteLog()).writeOnLog("Unable to connect to the server, contact your provider.");
                            Toast.makeText(ConnectionFirstStepShowDataActivity.this, getResources().getString(R.string.login_error), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onComplete() {

                        }
                    };

            mCompositeDisposable.add(loginUseCaseObserver);
            LoginUseCase loginUseCase = new LoginUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
            // The plain body carries only name and phone, with no account or group id.
            LoginBody lb = new LoginBody(name, phone);
            Log.d(TAG, "login body2:\n" + lb.toString());
            loginUseCase.setLoginBody(lb);
            loginUseCase.execute(loginUseCaseObserver);
        }
    }

    /**
     * Writes both values to login preferences as given; callers decide whether the ip includes a
     * scheme.
     */
    private void saveData( String ip, String port) {
        LoginSharedPreferenceRepository.setIp(ip);
        LoginSharedPreferenceRepository.setPort(port);
    }

    private void loginQR() {
        if(!ip.equals("") && !port.equals("") && !name.equals("") && !phone.equals("")) {
            showLoading(true);
            saveData(ip.contains("http") ? ip : protocol + "://" + ip,port);
            DisposableObserver loginUseCaseObserver = new DisposableObserver<LoginResponse>() {
                @Override
                public void onNext(LoginResponse loginResponse) {
                    showLoading(false);
                    if(loginResponse.getSmartPanic()==null) {
                        txNoAccount.setVisibility(View.VISIBLE);
                        (new ReadWriteLog()).writeOnLog(getResources().getString(R.string.no_account));
                        Toast.makeText(ConnectionFirstStepShowDataActivity.this, getResources().getString(R.string.no_account), Toast.LENGTH_LONG).show();
                    } else if(RenvaTroApplication.getAppGlobalData().isSignature()){
                        processSignatureLoginResponse(loginResponse);
                    } else {
                        processLoginResponse(loginResponse);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if(isFirstTried){ //Primer fallo: se reintenta
                        (new ReadWriteLog()).writeOnLog("Retried to connect because first tried fail.");
                        isFirstTried = false;
                        // The loading indicator stays visible through the retry because it is
                        // hidden only when the retry finishes.
                        loginQRRetry();
                    }else {//Ya se reintentó: en modo firma se muestra el dialog de landing
                        showLoading(false);
                        (new ReadWriteLog()).writeOnLog("Unable to connect to the server, contact your provider.");
                        if(RenvaTroApplication.getAppGlobalData().isSignature())
                            showDialogLanding();
                        else
                            Toast.makeText(ConnectionFirstStepShowDataActivity.this,getResources().getString(R.string.login_error), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onComplete() {

                }
            };

            mCompositeDisposable.add(loginUseCaseObserver);
            LoginQRUseCase loginUseCase = new LoginQRUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
            // Account and group ids go in the body alongside name and phone; the same body is
            // rebuilt by loginQRRetry.
            LoginBodyQR lbQR = new LoginBodyQR(name, phone, accountId, groupId);
            Log.d(TAG, "login body1:\n" + lbQR.toString());
            loginUseCase.setLoginBody(lbQR);
            loginUseCase.execute(loginUseCaseObserver);
        }
    }

    /**
     * Sends the same QR body again without re-checking the fields. A second failure here hides the
     * loading indicator and offers the landing page (signature mode) or shows a toast. The error
     * branch in loginQR is reached only if loginQR itself is called again.
     */
    private void loginQRRetry() {
        DisposableObserver loginUseCaseObserver = new DisposableObserver<LoginResponse>() {
            @Override
            public void onNext(LoginResponse loginResponse) {
                showLoading(false);
                if(loginResponse.getSmartPanic()==null) {
                    txNoAccount.setVisibility(View.VISIBLE);
                    (new ReadWriteLog()).writeOnLog(getResources().getString(R.string.no_account));
                    Toast.makeText(ConnectionFirstStepShowDataActivity.this, getResources().getString(R.string.no_account), Toast.LENGTH_LONG).show();
                } else if(RenvaTroApplication.getAppGlobalData().isSignature()){
                        processSignatureLoginResponse(loginResponse);
                } else {
                    processLoginResponse(loginResponse);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Ends the retry chain: no further attempt is made from here.
                showLoading(false);
                (new ReadWriteLog()).writeOnLog("Unable to connect to the server, contact your provider.");
                if(RenvaTroApplication.getAppGlobalData().isSignature())
                    showDialogLanding();
                else
                    Toast.makeText(ConnectionFirstStepShowDataActivity.this,getResources().getString(R.string.login_error), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete() { }
        };

        mCompositeDisposable.add(loginUseCaseObserver);
        LoginQRUseCase loginUseCase = new LoginQRUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
        LoginBodyQR lbQR = new LoginBodyQR(name, phone, accountId, groupId);
        Log.d(TAG, "login body1:\n" + lbQR.toString());
        loginUseCase.setLoginBody(lbQR);
        loginUseCase.execute(loginUseCaseObserver);
    }

    private void showDialogLanding(){
        String title;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String appName = getString(R.string.app_name);
        String body;
        Resources res = getResources();

        // The app name is placed into the localized body through String.format.
        body = String.format(getString(R.string.alert_body_qr_invalido),appName);
        title = res.getString(R.string.read_qr);

        builder.setTitle(title)
                .setPositiveButton(R.string.ok_android, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        launchLandingLogin(landing);
                    }
                })
                .setMessage(body);
        builder.create();
        builder.show();
    }

    /**
     * The landing URL is passed on, and this activity finishes so back does not return to it.
     */
    private void launchLandingLogin(String landing){
        Intent qrLandingIntent = new Intent(this, ConnectionLandingActivity.class);
        qrLandingIntent.putExtra("landingUrl",landing);
        startActivity(qrLandingIntent);
        finish();
    }

    /**
     * Stores the response and starts the image download with this activity as listener, then runs
     * the mail sender use case. An AGREEMENT that trims to "" (for example "  ") skips terms: the
     * CONFIG preferences get TERMS false and CONFIG_FINISHED true. The user then goes to PIN login
     * when a PIN is set and the pin start count equals 1, and to home otherwise. Any other
     * AGREEMENT sets TERMS true and opens terms with the config extra.
     */
    private void processSignatureLoginResponse(LoginResponse loginResponse) {
        RenvaTroApplication.getAppContext().setLoginResponse(loginResponse, false);
        RenvaTroApplication.getAppContext().downloadAppImages(this);
        GetMailSenderUseCase getMailSenderUseCase = new GetMailSenderUseCase();
        getMailSenderUseCase.execute(null);
        if(loginResponse.getConfig().getAGREEMENT().trim().equals("")){
            SharedPreferences sharedPreferences = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("TERMS", false);
            editor.putBoolean("CONFIG_FINISHED", true);
            editor.apply();
            if (RenvaTroApplication.getAppGlobalData().getPin() != null && !RenvaTroApplication.getAppGlobalData().getPin().equals("") && RenvaTroApplication.getAppContext().getPinApplicationStarts() == 1) {
                Intent intent = new Intent(ConnectionFirstStepShowDataActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(ConnectionFirstStepShowDataActivity.this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
            // finish() does not stop this method, so the geolocation service check still runs
            // after the navigation has started.
            RenvaTroApplication.getAppContext().checkStartGeoLocationReportService();
        } else {
            SharedPreferences sharedPreferences = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("TERMS", true);
            editor.apply();
            Intent intent = new Intent(ConnectionFirstStepShowDataActivity.this, TermsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("config", true);

            startActivity(intent);
            finish();
        }
    }

    /**
     * Stores the response, starts the image download and saves the AGREEMENT text in CONFIG
     * preferences before the outcome toast. An AGREEMENT that trims to "" marks terms as not
     * needed and first config as finished. The user then goes to PIN login when a PIN is set and
     * the pin start count is 1, and otherwise to home, where the language is marked as set. Any
     * other AGREEMENT marks terms pending and opens the terms screen with no config extra.
     */
    private void processLoginResponse(LoginResponse loginResponse) {
        RenvaTroApplication.getAppContext().setLoginResponse(loginResponse, false);
        RenvaTroApplication.getAppContext().downloadAppImages(this);
        SharedPreferences sharedPreferences = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("AGREEMENT", loginResponse.getConfig().getAGREEMENT());
        editor.apply();
        Toast.makeText(this, getResources().getString(R.string.login_ok), Toast.LENGTH_LONG).show();
        if (loginResponse.getConfig().getAGREEMENT().trim().equals("")) {
            FirstConfigSharedPreferenceRepository.setTermsAppNotSetted(false);
            FirstConfigSharedPreferenceRepository.setFirstConfigAppFinished(true);
            if (RenvaTroApplication.getAppGlobalData().getPin() != null && !RenvaTroApplication.getAppGlobalData().getPin().equals("") && RenvaTroApplication.getAppContext().getPinApplicationStarts() == 1) {
                Intent intent = new Intent(ConnectionFirstStepShowDataActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                FirstConfigSharedPreferenceRepository.setLanguageAppSetted(true);
                Intent intent = new Intent(ConnectionFirstStepShowDataActivity.this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
            // Runs after either navigation branch, because finish() only schedules the close.
            RenvaTroApplication.getAppContext().checkStartGeoLocationReportService();
        } else {
            FirstConfigSharedPreferenceRepository.setTermsAppNotSetted(true);
            Intent intent = new Intent(ConnectionFirstStepShowDataActivity.this, TermsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onDownloadImageFinished() {
        setBackgroundImage();
    }

    @Override
    protected void onDestroy() {
        // Disposed before super.onDestroy so that no observer touches this activity's views after
        // it is destroyed.
        mCompositeDisposable.dispose();
        super.onDestroy();
    }
}

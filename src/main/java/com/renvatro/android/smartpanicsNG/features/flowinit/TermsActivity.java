/*
 * Fetches the agreement text from the server and records the user's acceptance or refusal.
 * onCreate binds the views, wires the buttons, builds a LoginUseCase that works on the io
 * scheduler and delivers on the main thread, then calls getTerms. getTerms logs in with the stored
 * name and phone and either shows the config's AGREEMENT or shows a retry panel. Accepting sets
 * the first-configuration flags and opens LoginActivity or HomeActivity. Declining clears app data
 * and returns to SplashActivity. The use case is disposed in onDestroy.
 */
package com.renvatro.android.smartpanicsNG.features.flowinit;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.MyBaseActivity;
import com.renvatro.android.smartpanicsNG.features.common.login.LoginUseCase;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body.LoginBody;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.features.pin.LoginActivity;
import com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref.FirstConfigSharedPreferenceRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class TermsActivity extends MyBaseActivity {

    static final String TAG = TermsActivity.class.getSimpleName();

    /**
     * VIEWS
     */
    private TextView mTxtTerms;
    private AppCompatButton mBtnNext;
    private AppCompatButton mBtnDecline;
    private LinearLayout mLayBtns;
    private ScrollView mLayTerms;
    /**
     * Shown only after a failed request; its button calls getTerms again.
     */
    private RelativeLayout mLayRetry;
    private AppCompatButton mBtnRetry;

    /**
     * Built in onCreate after attachEvents, and used by getTerms and onDestroy.
     */
    private LoginUseCase mLoginUseCase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.activity_terms);
        setBackgroundImage();
        findAndInitViews();
        attachEvents();

        mLoginUseCase = new LoginUseCase(
                Schedulers.io(),
                AndroidSchedulers.mainThread()
        );

        getTerms();
    }

    protected void findAndInitViews() {
        mTxtTerms = findViewById(R.id.terms);
        mBtnNext = findViewById(R.id.act_terms_btn_accept);
        mBtnDecline = findViewById(R.id.act_terms_btn_decline);
        mBtnNext = findViewById(R.id.act_terms_btn_accept);
        mBtnRetry = findViewById(R.id.btn_retry);
        mLayRetry = findViewById(R.id.view_retry);
        mLayTerms = findViewById(R.id.act_terms_view_terms);
        mLayBtns = findViewById(R.id.act_terms_lay_btns);

        // Accept and decline appear only while the terms are still marked as not set. On later
        // visits the agreement text is shown with both buttons gone, even when showTerms makes
        // their container visible.
        if (FirstConfigSharedPreferenceRepository.isTermsAppNotSetted()) {
            mBtnNext.setVisibility(View.VISIBLE);
            mBtnDecline.setVisibility(View.VISIBLE);
        } else {
            mBtnNext.setVisibility(View.GONE);
            mBtnDecline.setVisibility(View.GONE);
        }
    }

    private void attachEvents() {
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference flags are written before navigating away, so the next screen
                // already sees the first configuration as finished.
                FirstConfigSharedPreferenceRepository.setTermsAppNotSetted(false);
                FirstConfigSharedPreferenceRepository.setFirstConfigAppFinished(true);
                FirstConfigSharedPreferenceRepository.setLanguageAppSetted(true);
                // The accepted license version is stored only when the config reports a non-empty
                // one.
                if (!RenvaTroApplication.getAppConfigData().getLicenseVersion().isEmpty()) {
                    FirstConfigSharedPreferenceRepository.setLicenseVersionAccepted(RenvaTroApplication.getAppConfigData().getLicenseVersion());
                }
                ReadWriteLog reader = new ReadWriteLog();
                reader.writeOnLog("AGREEMENT ACCEPTED");
                // A non-null, non-empty PIN together with getPinApplicationStarts() == 1 routes to
                // LoginActivity. Every other case goes to HomeActivity. Both routes clear the
                // activities above the target and close this one.
                if (RenvaTroApplication.getAppGlobalData().getPin() != null && !RenvaTroApplication.getAppGlobalData().getPin().equals("") && RenvaTroApplication.getAppContext().getPinApplicationStarts() == 1) {
                    Intent intent = new Intent(TermsActivity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(TermsActivity.this, HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                // finish only schedules the close, so these calls still run after the activity
                // switch is requested. They record the acceptance time as the current time in
                // milliseconds.
                RenvaTroApplication.getAppContext().checkStartGeoLocationReportService();
                RenvaTroApplication.getAppContext().checkSosOnPowerButton();
                RenvaTroApplication.getAppContext().setLasttimeTermsChecked(System.currentTimeMillis());
            }
        });

        mBtnDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadWriteLog reader = new ReadWriteLog();
                reader.writeOnLog("AGREEMENT DECLINED");
                // App data is cleared before SplashActivity starts, so the splash screen begins
                // from an empty state.
                RenvaTroApplication.getAppContext().clearData();
                Intent intent = new Intent(TermsActivity.this, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTerms();
            }
        });
    }

    /**
     * The agreement text and the button row are always shown or hidden together.
     */
    private void showTerms(boolean isVisible) {
        if (isVisible) {
            mLayTerms.setVisibility(View.VISIBLE);
            mLayBtns.setVisibility(View.VISIBLE);
        } else {
            mLayTerms.setVisibility(View.GONE);
            mLayBtns.setVisibility(View.GONE);
        }
    }

    private void showRetry(boolean isVisible) {
        if (isVisible) {
            mLayRetry.setVisibility(View.VISIBLE);
        } else {
            mLayRetry.setVisibility(View.GONE);
        }
    }

    protected void getTerms() {
        // When the server ip is null, nothing happens: no loading indicator, no retry panel and no
        // request.
        if (RenvaTroApplication.getAppServerData().getIp() != null) {
            // The retry panel is hidden and loading is shown before the request, and both onNext
            // and onError hide the loading indicator again.
            showRetry(false);
            showLoading();

            DisposableObserver<LoginResponse> observer = new DisposableObserver<LoginResponse>() {
                @Override
                public void onNext(LoginResponse data) {
                    hideLoading();
                    // A response with a null getSmartPanic is treated as no account: the message
                    // is logged and shown in a toast, and the terms stay hidden.
                    if (data.getSmartPanic() == null) {
                        ReadWriteLog reader = new ReadWriteLog();
                        reader.writeOnLog(getResources().getString(R.string.no_account));
                        Toast.makeText(
                                TermsActivity.this,
                                getResources().getString(R.string.no_account),
                                Toast.LENGTH_LONG
                        ).show();
                    } else {
                        mTxtTerms.setText(data.getConfig().getAGREEMENT());
                        showTerms(true);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    hideLoading();
                    showRetry(true);
                    Toast.makeText(
                            TermsActivity.this,
                            getResources().getString(R.string.login_error),
                            Toast.LENGTH_LONG
                    ).show();
                }

                @Override
                public void onComplete() {
                }
            };

            // The login body must be set before execute, and it takes the name and phone from the
            // stored server data.
            mLoginUseCase.setLoginBody(new LoginBody(
                    RenvaTroApplication.getAppServerData().getName(),
                    RenvaTroApplication.getAppServerData().getPhone()
            ));

            mLoginUseCase.execute(observer);
        }
    }

    @Override
    protected void onDestroy() {
        // Disposed before super.onDestroy, while the activity's fields are still in place.
        mLoginUseCase.dispose();

        super.onDestroy();
    }
}

/*
 * Shows a web page in an embedded WebView, taking the address from the launching intent's
 * EXTRA_URL extra and giving it a screen title chosen by the from_activity extra. onCreate reads
 * the URL, and findAndInitViews builds the views, sets the title and hands the URL, with a
 * timestamp parameter added, to launchUrl. launchUrl fills placeholders from stored login data,
 * stored parameters and the device, then keeps the result in mURL. When the URL has both location
 * placeholders, loading waits for callbackTime to get a location. If GPS is off, a dialog either
 * loads the page without location or sends the user to location settings and sets onResumeUrl, so
 * onResume runs launchUrl again on return.
 */
package com.renvatro.android.smartpanicsNG.features.talerts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.MyBaseActivity;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.features.webview.WebViewBase;
import com.renvatro.android.smartpanicsNG.helper.CurrentLocationHelper;
import com.renvatro.android.smartpanicsNG.sharedpreferences.parameterspref.ParametersSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.lang.reflect.Method;

public class ShowWebViewActivity extends MyBaseActivity {

    private static final String TAG = ShowWebViewActivity.class.getSimpleName();

    private RelativeLayout mLayWeb;

    private Button mBtnCloseWebView;
    private WebViewBase mWebViewBase;

    private String mURL;

    /**
     * Source screen tag; starts as "act_my_alerts" and is replaced by the from_activity extra when
     * one is present.
     */
    private String fromAct;

    /**
     * Set only by the GPS dialog's settings button; onResume reads it once and clears it, so the
     * URL is relaunched only after that detour.
     */
    private Boolean onResumeUrl = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_web_view);
        Log.d(TAG, "onCreate");

        fromAct = "act_my_alerts";

        // Without extras mURL stays null, and the later contains("?") calls need a non-null URL.
        if (getIntent().getExtras() != null) {
            mURL = getIntent().getExtras().getString("EXTRA_URL");
        }

        findAndInitViews();
        setBackgroundImage();
    }

    @Override
    protected void onResume() {

        if(onResumeUrl){
            // mURL already has its placeholders filled here, apart from any location placeholders,
            // so launchUrl mainly repeats the GPS check. The flag passed is true only when the
            // stored URL has no '?'.
            launchUrl(mURL + Util.getTimeStampParam(!mURL.contains("?")));
            onResumeUrl = false;
        }

        super.onResume();
    }

    private void findAndInitViews() {
        mBtnCloseWebView = (Button) findViewById(R.id.fra_alerts_btn_close_webview);
        mLayWeb = (RelativeLayout) findViewById(R.id.fra_alerts_view_web);
        final WebView webView = (WebView) findViewById(R.id.fra_alerts_webview);

        // Enable mixed content (HTTP in HTTPS) through reflection
        try {
            Method setMixedContentModeMethod = WebSettings.class.getMethod(
                "setMixedContentMode",
                int.class
            );
            if (setMixedContentModeMethod != null) {
                setMixedContentModeMethod.invoke(
                    webView.getSettings(),
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                );
                android.util.Log.i("WebSettings", "Successfully set MIXED_CONTENT_COMPATIBILITY_MODE");
            } else {
                android.util.Log.e("WebSettings", "Error getting setMixedContentMode method");
            }
        } catch (Exception e) {
            android.util.Log.e("WebSettings", "Error calling setMixedContentMode: " + e.getMessage(), e);
        }

        // BOTON FLOTANTE PARA CERRAR
        TextView txtTitle = (TextView) findViewById(R.id.act_event_estaqui_txt_title);
        mBtnCloseWebView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Must exist before launchUrl, because every page load below, including those from the
        // dialog and the location callback, goes through this wrapper.
        mWebViewBase = new WebViewBase(webView);

        //TITULO DE ACUERDO A DONDE VIENES
        if(getIntent().hasExtra("from_activity")){
            fromAct = getIntent().getStringExtra("from_activity");

            // Both poll sources get the polls title and my_alarms gets its own. Any other tag uses
            // the configured extras button name as it is, or the uppercased alerts string when
            // that name is null or empty.
            if(fromAct.equals("act_polls")){
                txtTitle.setText(getString(R.string.encuestas).toUpperCase());
            }else if(fromAct.equals("act_notification_poll")){
                txtTitle.setText(getString(R.string.encuestas).toUpperCase());
            }else if(fromAct.equals("act_my_alarms")){
                txtTitle.setText(getString(R.string.my_alarms).toUpperCase());
            }else {
                String btnExtrasNombre = RenvaTroApplication.getAppConfigData().getBtnExtrasNombre();
                if ( btnExtrasNombre != null && !btnExtrasNombre.isEmpty()) {
                    txtTitle.setText(RenvaTroApplication.getAppConfigData().getBtnExtrasNombre());
                } else {
                    txtTitle.setText(getString(R.string.alerts).toUpperCase());
                }
            }

        }else {
            // With no from_activity extra the configured name is uppercased with no null check.
            txtTitle.setText(RenvaTroApplication.getAppConfigData().getBtnExtrasNombre().toUpperCase());
        }

        //OPEN URL
        launchUrl(mURL + Util.getTimeStampParam(!mURL.contains("?")));
    }

    private void launchUrl(String url) {

        // Each placeholder below is replaced only when its data exists. With no stored login,
        // {iduenta}, {username} and {token} stay in the URL as literal text, and {tel_idKey} stays
        // when the stored key is empty. {imei} is always replaced.
        LoginResponse loginResponse = ParametersSharedPreferenceRepository.getLoginResponse();

        if (url.contains("{imei}")) {
            url = url.replace("{imei}", ToolBox.getDeviceImei(ShowWebViewActivity.this));
        }

        if (url.contains("{iduenta}")) {
            if (loginResponse != null) {
                url = url.replace("{iduenta}", String.valueOf(loginResponse.getSmartPanic().getIdcuenta()));
            }
        }

        if (url.contains("{username}")) {
            if (loginResponse != null) {
                url = url.replace("{username}", loginResponse.getSmartPanic().getNombre());
            }
        }

        if (url.contains("{token}")) {
            if (loginResponse != null) {
                url = url.replace("{token}", loginResponse.getSmartPanic().getAwccusertoken());
            }
        }

        if (url.contains("{tel_idKey}")) {
            if (!ParametersSharedPreferenceRepository.getTelIdKey().isEmpty()) {
                url = url.replace("{tel_idKey}", ParametersSharedPreferenceRepository.getTelIdKey());
            }
        }

        boolean launch = true;

        // URLs with location placeholders are loaded once the location is known
        if (url.contains("{latitud}") && url.contains("{longitud}")) {
            CurrentLocationHelper currentLocationHelper = new CurrentLocationHelper(this, 30000L, false, callbackTime);

            if (currentLocationHelper.isGPSEnabled()) {
                Toast.makeText(this, R.string.getting_location_android, Toast.LENGTH_LONG).show();
                // The page is loaded later by callbackTime, not here.
                currentLocationHelper.checkPermissionsAndStartLocationUpdates();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getText(R.string.title_gps));
                builder.setMessage(getText(R.string.message_gps));
                builder.setPositiveButton(getText(R.string.configuration_gps_android), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Set before leaving for settings so that returning to this screen
                        // relaunches the URL.
                        onResumeUrl = true;
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // By now mURL holds the filled URL (it was set further down in launchUrl
                        // before any button can be tapped), so only the coordinates are blanked;
                        // "lat={latitud}" becomes "lat=".
                        String urlNoLocation = mURL.replace("{latitud}", "").replace("{longitud}", "");
                        mWebViewBase.loadUrl(urlNoLocation);
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
            launch = false;
        }

        // Stored even when loading is deferred, because the callback and the dialog buttons work
        // from this filled URL.
        mURL = url;

        if (launch) {
            new ReadWriteLog().writeOnLog("OPEN URL: " + hideToken(url));
            mWebViewBase.loadUrl(url);
        }
    }

    // Masks the user token before a URL is written to a log
    private String hideToken(String url) {
        LoginResponse loginResponse = ParametersSharedPreferenceRepository.getLoginResponse();
        if (url != null && loginResponse != null && loginResponse.getSmartPanic() != null) {
            String token = loginResponse.getSmartPanic().getAwccusertoken();
            if (token != null && !token.isEmpty()) {
                return url.replace(token, "***");
            }
        }
        return url;
    }

    /**
     * A field initializer, so it exists before onCreate and can be passed to CurrentLocationHelper
     * in launchUrl. It fills both placeholders with the coordinates in decimal form, so a latitude
     * of -12.5 becomes "-12.5", and then loads the page.
     */
    CurrentLocationHelper.MyLocationCallback callbackTime = new CurrentLocationHelper.MyLocationCallback() {

        @Override
        public void onLocationResult(Location location) {
            new ReadWriteLog().writeOnLog("TrackingService triggered by time");

            String urlWithLocation = mURL.replace("{latitud}", String.valueOf(location.getLatitude())).replace("{longitud}", String.valueOf(location.getLongitude()));
            new ReadWriteLog().writeOnLog("OPEN URL: " + hideToken(urlWithLocation));

            Log.i(TAG, "Opern URL: " + hideToken(urlWithLocation));
            mWebViewBase.loadUrl(urlWithLocation);
        }
    };

}

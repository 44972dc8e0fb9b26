/*
 * Shows a landing web page in a WebView and lets the user ask again whether the connection has
 * been authorised. The page URL comes from the intent, plus a language fragment for the page
 * translator, and a loading overlay is shown while pages load and while the request is in flight.
 * Pressing the retry button sends a login config request on the IO scheduler and receives the
 * result on the main thread. The raw response is stored, then routed: a LANDING status either
 * reloads the web view with the URL from the response or shows an alert asking the user to finish
 * the form. Any other status moves on to the second connection step, the terms screen, PIN login
 * or home. The background and logo are rebuilt on every resume and whenever an image download
 * reports it has finished.
 */
package com.renvatro.android.smartpanicsNG.features.connection;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Language;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.common.login.LoginConfigUseCase;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body.LoginConfig;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.features.flowinit.TermsActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.pin.LoginActivity;
import com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref.FirstConfigSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.ImageDownloadAsyncTaskListener;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;

/**
 * Activity de registros en la app para que autorice conexión a la plataforma
 */

public class ConnectionLandingActivity extends RenvaTroActivity implements ImageDownloadAsyncTaskListener {
    private static final String TAG = "@-" + ConnectionLandingActivity.class.getSimpleName();
    private WebView wv;
    /**
     * Holds the page currently loaded in the web view, including any language fragment;
     * processLanding compares it with the URL sent back by the server to decide between reloading
     * and warning.
     */
    private String landingUrl;
    private RelativeLayout layLoading;
    /**
     * Collects the observers created by tryConn so that onDestroy can dispose any request still
     * running when the screen goes away.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra("landingUrl")) {
            landingUrl = getIntent().getStringExtra("landingUrl");
        } else {
            // With no extra the view opens an empty page, but the retry button still works.
            landingUrl = "about:blank";
        }

        String lang_suffix = null;
        try {
            lang_suffix = getLangSuffix(RenvaTroApplication.getAppContext().getLanguage());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Adds the translation fragment after the base URL, so the page loads the same but the
        // in-page translator picks up the app language.
        landingUrl = landingUrl + lang_suffix;
        Log.d(TAG, "landing url: " + landingUrl);
        findAndInitViews();
    }

    /**
     * Keeps only the part of the language code before the first hyphen and repeats it as both
     * source and target, e.g. "es-AR" gives "#googtrans(es|es)"; a null language gives an empty
     * suffix.
     */
    private String getLangSuffix(Language lang) throws UnsupportedEncodingException {
        String su = "";
        if (lang != null) { // google language fix
            String[] surl = lang.getCode().split("-");
            su = String.format("#googtrans(%1$s|%1$s)", surl[0]);
        }
        return su;
    }

    @Override
    protected void findAndInitViews() {
        // The layout must be set before any findViewById call, and setWebView needs wv already
        // assigned, which this ordering provides.
        setContentView(R.layout.connection_landing_page);
        layLoading = findViewById(R.id.view_loading);
        wv = findViewById(R.id.webView);
        findViewById(R.id.btnTryConn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryConn();
            }
        });
        setWebView();
    }

    private void showLoading(boolean show) {
        // Guards against calls made before the views have been looked up.
        if (layLoading != null) {
            if (show) {
                layLoading.setVisibility(View.VISIBLE);
            } else {
                layLoading.setVisibility(View.GONE);
            }
        }
    }

    private void setWebView() {
        // Scripts, DOM storage, database storage and file and content access are all turned on
        // before the first load so the landing page can run its own form logic.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setAllowContentAccess(true);
        wv.getSettings().setDatabaseEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setAllowFileAccess(true);
        // The custom client must be installed before loadUrl so that its page start and finish
        // callbacks drive the loading overlay from the very first page.
        wv.setWebViewClient(new MyAppWebViewClient());
        wv.setWebChromeClient(new WebChromeClient());

        // Hardware layers are used from KitKat up, and software rendering is used below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads landingUrl when the runnable runs, so the page loaded is the field's
                // current value.
                wv.loadUrl(landingUrl);
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Back only steps through the web view's history; when there is none, the press does
        // nothing and the activity stays open.
        if (wv.canGoBack()) {
            wv.goBack();
        }
    }

    public class MyAppWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler sslHandler, SslError error) {
            // Asks the user what to do with a certificate problem: the message starts from a
            // generic text, is replaced by a specific one for the four known error kinds, and
            // always ends with a question. Continue and Cancel then tell the WebView to go on with
            // the load or abort it.
            AlertDialog.Builder builder = new AlertDialog.Builder(ConnectionLandingActivity.this);
            String mes = getString(R.string.ssl_error);
            // Error codes not listed here keep the generic message.
            switch (error.getPrimaryError()) {
                case SslError.SSL_NOTYETVALID:
                    mes = getString(R.string.ssl_not_yet_valid);
                    break;
                case SslError.SSL_EXPIRED:
                    mes = getString(R.string.ssl_expired);
                    break;
                case SslError.SSL_IDMISMATCH:
                    mes = getString(R.string.ssl_id_mismatch);
                    break;
                case SslError.SSL_UNTRUSTED:
                    mes = getString(R.string.ssl_untrusted);
                    break;
            }
            mes += getString(R.string.ssl_question);
            builder.setTitle(getString(R.string.ssl_error));
            builder.setMessage(mes);
            builder.setPositiveButton(getString(R.string.continue_txt), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sslHandler.proceed();
                        }
                    }
            );
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sslHandler.cancel();
                        }
                    }
            );
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Paired with onPageFinished, this toggles the same overlay that tryConn uses, so a
            // page finishing can hide it while a request is still running.
            showLoading(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            showLoading(false);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            // Returning false lets the WebView load every link itself, so navigation stays inside
            // this screen instead of opening a browser.
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redone on every resume so that images downloaded while the screen was hidden are picked
        // up.
        setBackgroundImage();
    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCompositeDisposable.dispose();
    }

    @Override
    public void onDownloadImageFinished() {
        // Called when a background image download finishes, so the new images appear without
        // waiting for the next resume.
        setBackgroundImage();
    }

    @Override
    protected void setBackgroundImage() {
        // header and logo are fields of the base activity; the method returns early when the
        // layout does not contain the content view or the header.
        RelativeLayout layout = findViewById(R.id.vieContentPage);
        header = findViewById(R.id.header);
        if (layout == null || header == null) {
            return;
        }
        Bitmap bitmapHeader = null;
        BitmapDrawable hader_image = RenvaTroApplication.getAppContext().getBGImageBitmap();
        if (hader_image != null) {
            layout.setBackgroundDrawable(hader_image);
        }

        BitmapDrawable background_image = RenvaTroApplication.getAppContext().getBakgroundImageBitmap();
        if (background_image != null) {
            // Applied after the header image, so when both exist the background image is the one
            // that stays.
            layout.setBackgroundDrawable(background_image);
        }

        if (hader_image == null && background_image == null) {
            layout.setBackgroundResource(R.drawable.app_background);
        }

        if (hader_image == null && background_image == null) {
            // With neither image available the bundled logo is used; otherwise the app's logo
            // bitmap is used, and if that is null no logo is shown.
            bitmapHeader = ((BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.logo)).getBitmap();
        } else {
            Bitmap logo_bitmap = RenvaTroApplication.getAppContext().getLogoImageBitmap();
            bitmapHeader = logo_bitmap;
        }
        if (logo != null) {
            // Removes the logo added by an earlier call, so repeated calls from onResume and
            // download callbacks do not stack several logos.
            layout.removeView(logo);
            logo = null;
        }
        if (bitmapHeader != null) {
            logo = new ImageView(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
            // On square screens fixed pixel sizes are used: a 180 by 100 logo 10 px from the top,
            // with the header pushed down to 120 px so the two do not overlap.
            if (ToolBox.isSquareScreen(size.y, size.x)) {
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.topMargin = 10;
                params.width = 180;
                params.height = 100;
                if (header != null) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) header.getLayoutParams();
                    layoutParams.topMargin = 120;
                    header.setLayoutParams(layoutParams);
                }
            } else {
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.topMargin = 20;
                // logo height of 90dp converted to pixels
                float scale = getResources().getDisplayMetrics().density;
                // For example, a density of 2.0 gives a 180 px logo height.
                int dpAsPixels = (int) (scale * 90.0F);
                params.height = dpAsPixels;
            }
            logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            logo.setImageBitmap(bitmapHeader);
            logo.setLayoutParams(params);
            // Index 0 puts the logo first among the layout's children, so it is drawn beneath the
            // others.
            layout.addView(logo, 0);
        }
    }

    private void tryConn() {
        showLoading(true);
        // Each press builds a new observer; onNext hides the overlay and routes on the response
        // status, and onError hides it and shows a toast.
        DisposableObserver<LoginResponse> observer = new DisposableObserver<LoginResponse>() {
            @Override
            public void onNext(LoginResponse obj) {
                showLoading(false);
                // The raw response is stored before routing, so every screen launched from here
                // can read it.
                RenvaTroApplication.getAppConfigData().setmLoginResponseRaw(obj);
                if (obj.getStatus() != null && obj.getStatus().equals("LANDING")) {
                    processLanding(obj);
                } else {
                    processLogin(obj);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                showLoading(false);
                Toast.makeText(ConnectionLandingActivity.this, getResources().getString(R.string.login_error), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete() {
            }
        };
        // Registered before execute so that onDestroy can dispose the observer even while the
        // request is still running.
        mCompositeDisposable.add(observer);
        LoginConfigUseCase mLoginUseCase = new LoginConfigUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
        // A freshly built LoginConfig is sent as the request body.
        LoginConfig lb = new LoginConfig();
        Log.d(TAG, "login body2:\n" + lb.toString());
        mLoginUseCase.setLoginBody(lb);
        mLoginUseCase.execute(observer);
    }

    private void processLogin(LoginResponse obj) {
        // A response goes straight on only when it carries a SmartPanic with a non-empty name and
        // phone; otherwise the user is sent to the second connection step.
        if (obj.getSmartPanic() != null) {
            if (obj.getSmartPanic().getNombre().isEmpty() || obj.getSmartPanic().getTelefono().isEmpty()) {
                launchSignatureLogin();
            } else {
                // The second argument is the inverse of the global signature flag.
                RenvaTroApplication.getAppContext().setLoginResponse(obj, !RenvaTroApplication.getAppGlobalData().isSignature());
                // Before login make sure to approve terms and conditions
                if (FirstConfigSharedPreferenceRepository.isTermsAppNotSetted()) {
                    launchTermsAndConditions();
                } else {
                    launchHomeOrPin();
                }
            }
        } else {
            launchSignatureLogin();
        }
    }

    private void processLanding(LoginResponse obj) {
        // A LANDING response without a mobile landing URL falls back to the second connection
        // step.
        if (obj.getConfig().getLandingMobileUrl() != null && !obj.getConfig().getLandingMobileUrl().isEmpty()) {
            String landingUrl_Resp = obj.getConfig().getLandingMobileUrl();
            // When the landing_url resource holds anything other than "not_set", the URL from the
            // response is ignored and only the warning is shown.
            if (!getString(R.string.landing_url).contentEquals("not_set")) {
                showAlertCompleteForm();
            } else {
                // landingUrl may still carry the language fragment, so a first retry with URL U
                // usually differs from "U#googtrans(es|es)" and reloads U. A later retry then
                // matches U and shows the warning instead.
                if ((!landingUrl.equals(landingUrl_Resp)) && wv != null) {
                    landingUrl = landingUrl_Resp;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wv.loadUrl(landingUrl);
                        }
                    });
                } else {
                    showAlertCompleteForm();
                }
            }
        } else {
            launchSignatureLogin();
        }
    }

    private void launchTermsAndConditions() {
        Intent intent = new Intent(this, TermsActivity.class);
        // Opened with config set to true; CLEAR_TOP plus finish drop this screen from the back
        // stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("config", true);
        startActivity(intent);
        finish();
    }


    // launch pin or home depends on application config
    private void launchHomeOrPin() {
        //First time, it should go through a pin input
        if (RenvaTroApplication.getAppGlobalData().getPin() != null && !RenvaTroApplication.getAppGlobalData().getPin().equals("") && RenvaTroApplication.getAppContext().getPinApplicationStarts() == 1) {
            // The PIN screen is chosen only when a non-empty PIN is stored and the PIN start
            // setting equals 1; any other case goes to home.
            Log.d(TAG, "Intent to loginActivity");
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            //First time, the language should be set
            FirstConfigSharedPreferenceRepository.setLanguageAppSetted(true);

            Log.d(TAG, "Intent to HomeActivity");
            Intent intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    // launch the second connection step
    private void launchSignatureLogin() {
        // Like the other exits, this clears activities above the target and finishes this screen,
        // so back does not return to the landing page.
        Intent intent = new Intent(this, ConnectionSecondStepActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void showAlertCompleteForm() {
        // The only button just dismisses the dialog, leaving the user on the landing page to
        // complete the form and press retry again.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.warning);
        builder.setMessage(R.string.alert_body_form_landing_complete);
        builder.setIcon(R.drawable.icon_warning);
        builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // User clicked OK button
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}

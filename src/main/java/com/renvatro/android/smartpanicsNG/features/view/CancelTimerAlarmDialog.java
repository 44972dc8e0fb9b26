/*
 * Shows a full-screen panel for a delayed alarm whose countdown runs elsewhere; the dialog only
 * displays what it is told and turns button presses into broadcasts. Each action sends an Intent
 * with the same action string and an EVENT extra naming the request (TIMER NOW, TIMER_MIN,
 * TIMER_CANCEL, CANCEL_IMAGE, DESTINATION_TRACKING). The receiving side updates the dialog back
 * through setRemainingTime, setTrackingDestination and processImageIntent. The camera and gallery
 * buttons call into HomeActivity, so the context must be that activity. Cancelling may require the
 * PIN first.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;

public class CancelTimerAlarmDialog extends Dialog {

    PinDialog pinDialog;

    DialogListener listener;

    TextView labelTimer;
    AppCompatButton buttonTracking;

    TextView alarmNameLabel;

    /**
     * Mirrors the tracking state last pushed through setTrackingDestination; the tracking button
     * acts only while it is true.
     */
    boolean trackingDestination = false;

    /**
     * Upload progress bar and its container, both updated from processImageIntent.
     */
    private ProgressBar progress;
    private View progressStatusLayout;

    private Context context;

    public CancelTimerAlarmDialog(Context context, DialogListener listener){
        super(context, R.style.CustomDialogTheme);
        setContentView(R.layout.cancel_delayed_alarm);
        this.listener = listener;
        this.context = context;
        // Keeps the screen on, hides the status bar and, with the MATCH_PARENT size below, fills
        // the whole screen.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(layoutParams);

        // Views are bound here in the constructor, so the setters below work even before the
        // dialog is shown.
        findAndInitViews();
    }

    /**
     * Runs on the first show. The background image set second replaces the BG image when both
     * exist, and the packaged drawable is used only when neither exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout bgLayoutPortrait = findViewById(R.id.fondo);
        ImageView logoPortrait = findViewById(R.id.logo);
        if (bgLayoutPortrait != null &&(logoPortrait != null)) {
            BitmapDrawable bgImage = RenvaTroApplication.getAppContext().getBGImageBitmap();
            if (bgImage != null) {
                bgLayoutPortrait.setBackground(bgImage);
            }
            BitmapDrawable bgBackgroundImage = RenvaTroApplication.getAppContext().getBakgroundImageBitmap();
            if (bgBackgroundImage != null) {
                bgLayoutPortrait.setBackground(bgBackgroundImage);
            }
            if (bgImage == null && bgBackgroundImage == null) {
                bgLayoutPortrait.setBackgroundResource(R.drawable.app_background);
            }
            Bitmap bgImageLogo = RenvaTroApplication.getAppContext().getLogoImageBitmap();
            if (logoPortrait != null) {
                logoPortrait.setImageBitmap(bgImageLogo);
            }
            if (logoPortrait == null) {
                logoPortrait.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.logo));
            }
        }
    }

    /**
     * Back is ignored, and this class never dismisses itself, so closing is left to its owner.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

    /**
     * Shows the text exactly as given, so the caller does the formatting; any error while setting
     * it is swallowed.
     */
    public void setRemainingTime(String remainingTime) {
        try {
            labelTimer.setText(remainingTime);
        }catch(Exception exception){

        }
    }

    /**
     * Stores the flag read by the tracking button and switches that button's label between the
     * deactivate and activate texts.
     */
    public void setTrackingDestination(boolean trackingDestination) {

        this.trackingDestination = trackingDestination;
        try {
            if (trackingDestination) {
                buttonTracking.setText(R.string.deactivate_on_my_way_tracking);
            } else {
                buttonTracking.setText(R.string.activate_on_my_way_tracking_android);
            }
        }catch(Exception exception){

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected void findAndInitViews() {

        // The title is the custom on-the-way name from config when it is non-empty, else the
        // on_the_go string.
        alarmNameLabel = findViewById(R.id.act_event_estaqui_txt_title_del);
        if (!RenvaTroApplication.getAppConfigData().getBtnHomeEnCaminoNombre().equals("")) {
            alarmNameLabel.setText(RenvaTroApplication.getAppConfigData().getBtnHomeEnCaminoNombre());
        }else{
            alarmNameLabel.setText(context.getResources().getString(R.string.on_the_go));
        }

        RelativeLayout viewContent = findViewById(R.id.viewContent);

        AppCompatButton buttonCancel = (AppCompatButton)findViewById(R.id.buttonCancel);
        buttonCancel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                /* Get the Vibrator */
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);
                // The cancel broadcast goes out only after the PIN check in cancelAlarm.
                cancelAlarm();
                return false;
            }
        });

        CardView buttonFireNow = (CardView)findViewById(R.id.buttonFireNow);
        buttonFireNow.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                /* Get the Vibrator */
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);
                fireAlarm();
                return false;
            }
        });

        AppCompatButton buttonFiveMin = (AppCompatButton)findViewById(R.id.buttonFiveMin);
        buttonFiveMin.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                /* Get the Vibrator */
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);
                setFiveMinutes();
                return false;
            }
        });

        buttonTracking = (AppCompatButton)findViewById(R.id.buttonTracking);
        buttonTracking.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                /* Get the Vibrator */
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);
                // Only turning tracking off is ever sent; while tracking is inactive the long
                // press just vibrates.
                if (trackingDestination) {
                    final String CANCEL_TRACKING_DESTINATION = "com.smartpanics.android.conecta2.service.impl.OnMyWayService";
                    Intent serviceIntent = new Intent(CANCEL_TRACKING_DESTINATION);
                    serviceIntent.putExtra("EVENT", "DESTINATION_TRACKING");
                    serviceIntent.putExtra("DESTINATION_TRACKING_ENABLED", false);
                    context.sendBroadcast(serviceIntent);
                }
                return false;
            }
        });

        // The tracking button starts hidden; setTrackingDestination changes its text but not its
        // visibility.
        buttonTracking.setVisibility(View.GONE);

        labelTimer = (TextView)findViewById(R.id.labelTimer);
        progress = (ProgressBar) findViewById(R.id.progressBar);
        progressStatusLayout = (View) findViewById(R.id.progressStatus);

        AppCompatButton buttonCancelPhoto = (AppCompatButton)findViewById(R.id.cancelPhotoButton);
        // Asks the receiver to cancel the image upload; this is a plain click, not a long press,
        // like the camera and gallery buttons.
        buttonCancelPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String CANCEL_IMAGE = "com.smartpanics.android.conecta2.service.impl.OnMyWayService";
                Intent serviceIntent = new Intent(CANCEL_IMAGE);
                serviceIntent.putExtra("EVENT", "CANCEL_IMAGE");
                context.sendBroadcast(serviceIntent);
            }
        });

        AppCompatButton buttonCamera = (AppCompatButton)findViewById(R.id.buttonCamara);
        buttonCamera.setOnClickListener(new View.OnClickListener() {
            // Casts the context to HomeActivity, so a dialog built with any other context throws
            // ClassCastException on click.
            @Override
            public void onClick(View view) {
                ((HomeActivity) context).requestOnMyWayCamera();
            }
        });

        AppCompatButton buttonGallery = (AppCompatButton)findViewById(R.id.buttonGallery);
        buttonGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) context).requestOnMyWayGallery();
            }
        });
    }

    /**
     * Asks the receiver to fire the alarm now, with EVENT value TIMER NOW (written with a space);
     * the dialog itself neither closes nor stops anything.
     */
    private void fireAlarm(){
        final String FIRE_ALARM = "com.smartpanics.android.conecta2.service.impl.OnMyWayService";
        Intent serviceIntent = new Intent(FIRE_ALARM);
        serviceIntent.putExtra("EVENT", "TIMER NOW");
        this.context.sendBroadcast(serviceIntent);
    }

    /**
     * Sends EVENT TIMER_MIN; this dialog keeps no timer, so any new remaining time has to be
     * pushed back through setRemainingTime.
     */
    private void setFiveMinutes(){
        final String FIRE_ALARM = "com.smartpanics.android.conecta2.service.impl.OnMyWayService";
        Intent serviceIntent = new Intent(FIRE_ALARM);
        serviceIntent.putExtra("EVENT", "TIMER_MIN");
        this.context.sendBroadcast(serviceIntent);
    }

    /**
     * Sends EVENT TIMER_CANCEL; it is reached only through cancelAlarm.
     */
    private void onCancelAlarm(){
        final String CANCEL_ALARM = "com.smartpanics.android.conecta2.service.impl.OnMyWayService";
        Intent serviceIntent = new Intent(CANCEL_ALARM);
        serviceIntent.putExtra("EVENT", "TIMER_CANCEL");
        this.context.sendBroadcast(serviceIntent);
    }

    private void cancelAlarm(){
        // A PIN is needed only when a non-empty PIN is stored and the restoration setting is 1;
        // otherwise the cancel is sent at once.
        if (RenvaTroApplication.getAppGlobalData().getPin() != null && !RenvaTroApplication.getAppGlobalData().getPin().equals("") && (RenvaTroApplication.getAppContext().getPinAlarmRestoration()==1)) {
            pinDialog = new PinDialog(context, new DialogListener() {
                @Override
                public void onFinished(Object o) {
                    onCancelAlarm();
                }
            });
            pinDialog.show();
        }else{
            onCancelAlarm();
        }
    }

    /**
     * Expects an intent with extras. A progress value takes precedence over a status flag, and an
     * intent with neither is ignored. Example: progress 40 shows the container with the bar at 40,
     * and 100 hides it.
     */
    public void processImageIntent(Intent intent) {
        if (intent.getExtras().containsKey("ON_MY_WAY_IMAGE_PROGRESS")) {
            int status = intent.getExtras().getInt("ON_MY_WAY_IMAGE_PROGRESS");
            if (progress != null && progressStatusLayout != null) {
                if (status == 100) progressStatusLayout.setVisibility(View.GONE);
                else progressStatusLayout.setVisibility(View.VISIBLE);
                progress.setProgress(status);
            }
        }else if (intent.getExtras().containsKey("ON_MY_WAY_IMAGE_STATUS")) {
            // Any final status hides the progress container; true shows the success toast and
            // false shows the error toast.
            if (intent.getExtras().getBoolean("ON_MY_WAY_IMAGE_STATUS")) {
                if (progressStatusLayout != null) {
                    progressStatusLayout.setVisibility(View.GONE);
                }
                Toast.makeText(context, context.getResources().getString(R.string.sending_image_ok), Toast.LENGTH_LONG).show();
            }else{
                if (progressStatusLayout != null) {
                    progressStatusLayout.setVisibility(View.GONE);
                }
                Toast.makeText(context, context.getResources().getString(R.string.sending_image_error), Toast.LENGTH_LONG).show();
            }
        }
    }
}

/*
 * Full-screen dialog that starts the "on my way" alarm in one of two modes. On construction it
 * inflates its layout and wires all views. Two number pickers, pre-filled from the global timer
 * configuration, set a duration of up to 6:00. A long press on the time button either sends an
 * immediate SOS timer alarm through HomeActivity or starts the on-my-way service with the chosen
 * minutes. A long press on the tracking button opens address selection. The back key is ignored,
 * so the dialog can only be closed through its buttons.
 */
package com.renvatro.android.smartpanicsNG.features.alarmonmyway;

import android.app.Activity;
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
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.TimerAlarmConfiguration;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.view.DialogListener;

public class OnMyWayModeDialog extends Dialog {
    private static final String TAG = "@-" + OnMyWayModeDialog.class.getSimpleName();
    /**
     * Vibration length in milliseconds, used on every long press.
     */
    private static final long VIBRATE_MILLI = 500L;
    private TextView alarmNameLabel;
    private AppCompatButton trackingMode;
    private AppCompatButton timeMode;
    private View trackingLayout;
    private TextView labelTimerDemorado;
    private AppCompatSeekBar timeProgress;
    private DialogListener listener;
    /**
     * Besides resources and system services, this context is cast to Activity and HomeActivity in
     * the listeners, so it must be a HomeActivity.
     */
    private Context context;
    private NumberPicker numPickerHours;
    private NumberPicker numPickerMinutes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //---------SE AGREGA IMAGEN DE BACKGROUND DEL APP CONFIG DATA SI LA TIENE---------//
        LinearLayout fondo = findViewById(R.id.fondo);
        ImageView imagen = findViewById(R.id.logo);
        if (fondo != null && imagen != null) {
            // If both app images exist, the later bakground image replaces the BG image; the
            // default resource is used only when both are null.
            BitmapDrawable bgImageBitmap = RenvaTroApplication.getAppContext().getBGImageBitmap();
            if (bgImageBitmap != null) {
                fondo.setBackground(bgImageBitmap);
            }
            BitmapDrawable bakgroundImageBitmap = RenvaTroApplication.getAppContext().getBakgroundImageBitmap();
            if (bakgroundImageBitmap != null) {
                fondo.setBackground(bakgroundImageBitmap);
            }

            if (bgImageBitmap == null && bakgroundImageBitmap == null) {
                fondo.setBackgroundResource(R.drawable.app_background);
            }

            Bitmap bgLogoImageBitmap = RenvaTroApplication.getAppContext().getLogoImageBitmap();
            if (bgLogoImageBitmap != null) {
                imagen.setImageBitmap(bgLogoImageBitmap);
            } else {
                // Without a configured logo, the bundled logo drawable is shown.
                imagen.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.logo));
            }
        }
        //---------FIN SE AGREGA IMAGEN DE BACKGROUND DEL APP CONFIG DATA SI LA TIENE---------//
    }

    public OnMyWayModeDialog(Context context, DialogListener listener) {
        super(context, R.style.CustomDialogTheme);
        // The content view is set in the constructor so that findAndInitViews can find the views
        // right away; onCreate only runs later, when the dialog is created.
        setContentView(R.layout.dialog_on_my_way);
        this.listener = listener;
        this.context = context;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // MATCH_PARENT on both axes together with FLAG_FULLSCREEN makes the dialog cover the whole
        // screen.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        findAndInitViews();


    }

    /**
     * Left empty, so the back key does not dismiss the dialog.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected void findAndInitViews() {
        alarmNameLabel = findViewById(R.id.dialog_onmyway_txt);
        String btnOnWayName = RenvaTroApplication.getAppConfigData().getBtnHomeEnCaminoNombre();
        // An empty configured name falls back to the on_the_go string.
        if (!btnOnWayName.equals("")) {
            alarmNameLabel.setText(btnOnWayName);
        } else {
            alarmNameLabel.setText(context.getResources().getString(R.string.on_the_go));
        }

        final RelativeLayout viewContent = findViewById(R.id.viewContent);
        AppCompatButton buttonCancel = findViewById(R.id.buttonCancel);
        // Cancelling needs a long press. Returning false reports the long click as not consumed.
        buttonCancel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(VIBRATE_MILLI);

                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        TimerAlarmConfiguration timerAlarmConfiguration = RenvaTroApplication.getAppGlobalData().getTimerAlarmConfiguration();
        // Defaults to 0 hours 30 minutes when no timer configuration exists.
        int hours = 0;
        int minutes = 30;

        if (timerAlarmConfiguration != null) {
            int secons = timerAlarmConfiguration.getSecons();
            // The stored value is split so that value / 60 fills the hour picker and value % 60
            // fills the minutes picker; 90 gives 1 hour and 30 minutes.
            hours = secons / 60;
            minutes = secons % 60;
        }
        //Panel de numberpicker hora  //
        numPickerHours = findViewById(R.id.dia_on_my_way_numpick_hours);
        numPickerMinutes = findViewById(R.id.dia_on_my_way_numpick_minutes);
        numPickerHours.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Six hours is the cap: at 6 the minutes are forced to 0 and locked, so the
                // largest duration is 6:00.
                if (newVal == 6) {
                    numPickerMinutes.setValue(0);
                    numPickerMinutes.setEnabled(false);
                } else {
                    numPickerMinutes.setEnabled(true);
                }
            }
        });

        // Ranges are set before values because NumberPicker keeps its value inside the current
        // range.
        numPickerHours.setMinValue(0);
        numPickerHours.setMaxValue(6);

        numPickerMinutes.setMinValue(0);
        numPickerMinutes.setMaxValue(59);

        numPickerHours.setValue(hours);
        // setValue does not notify the change listener, so the 6-hour rule is repeated here for
        // the initial values.
        if (hours == 6) {
            numPickerMinutes.setEnabled(false);
            minutes = 0;
        }
        numPickerMinutes.setValue(minutes);

        // Pads the minutes to two digits; 5 is shown as "05".
        numPickerMinutes.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                return String.format("%02d", i);
            }
        });

        trackingMode = findViewById(R.id.buttonTrackingMode);

        trackingMode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(VIBRATE_MILLI);

                // Opens address selection with a push-up animation. This dialog stays open behind
                // it.
                Intent i = new Intent(context, SelectAddressActivity.class);
                context.startActivity(i);
                ((Activity) context).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                return false;
            }
        });

        timeMode = findViewById(R.id.buttonTimeMode);
        timeMode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(VIBRATE_MILLI);

                int minutosTiempo;
                // Total minutes for the timer; 2 hours and 15 minutes gives 135.
                minutosTiempo = numPickerHours.getValue() * 60;
                minutosTiempo += numPickerMinutes.getValue();

                // A duration of 0:00 skips the service and sends the SOS timer alarm at once
                // through HomeActivity, with an empty argument.
                if (numPickerHours.getValue() == 0 && numPickerMinutes.getValue() == 0) {
                    ((HomeActivity) context).onSendSosTimerAlarm("");
                } else {
                    Bundle trackingBundle = new Bundle();
                    // Time mode tells the service that destination tracking is off and passes the
                    // duration in minutes.
                    trackingBundle.putBoolean("DESTINATION_TRACKING_ENABLED", false);
                    trackingBundle.putInt("DESTINATION_TIME", minutosTiempo);
                    RenvaTroApplication.getAppContext().startOnMyWayService(trackingBundle);
                }

                // The dialog is dismissed in both branches once the alarm has been started.
                dismiss();

                return false;
            }
        });

        trackingLayout = findViewById(R.id.layoutTracking);
    }
}

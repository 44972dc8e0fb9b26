/*
 * Shows a full-screen countdown before an alarm is sent, and lets the user cancel it or send it at
 * once. The constructor reads the delay and starts a java.util.Timer that ticks every second. Each
 * tick passes through RunTimeHandler to runTime on the handler's thread, which updates the label
 * and, when time runs out, calls the listener with the alarm code and closes the dialog. A long
 * press on cancel may first ask for the PIN, then logs the cancel and stops the timer. A long
 * press on fire-now stops the timer and calls the listener at once.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class CancelAlarmDialog extends Dialog {

    private Context context;
    private String alarm;
    private String cancelCode;
    PinDialog pinDialog;

    DialogListener listener;

    private TextView labelTimer;

    /**
     * Remaining delay in milliseconds, read from the global data at construction and lowered by
     * 1000 on each tick.
     */
    private int initialTimer;
    private Timer t;
    /**
     * Set once the alarm is cancelled, so a tick already queued on the handler cannot fire the
     * alarm afterwards.
     */
    private boolean cancel = false;

    public CancelAlarmDialog(Context context, String alarm, String cancelCode, DialogListener listener){
        super(context, R.style.CustomDialogTheme);
        setContentView(R.layout.cancel_sos_alarm);

        this.context = context;
        this.alarm = alarm;
        this.cancelCode = cancelCode;
        this.listener = listener;
        // Keeps the screen on and hides the status bar while the countdown runs; with the
        // MATCH_PARENT size below, the dialog covers the whole screen.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(layoutParams);

        this.initialTimer = RenvaTroApplication.getAppGlobalData().getTimer();

        // The timer starts here, so the countdown begins when the dialog is built, not when show()
        // is called.
        findAndInitViews();
    }

    /**
     * Back is ignored, so only cancel, fire-now or the end of the countdown close the dialog.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected void findAndInitViews() {

        AppCompatButton buttonCancel = (AppCompatButton)findViewById(R.id.buttonCancel);
        buttonCancel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                /* Get the Vibrator */
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // A 500 ms buzz confirms the long press before acting.
                vibrator.vibrate(500);
                cancelAlarm();
                return false;
            }
        });

        View buttonFireNow = findViewById(R.id.buttonFireNow);
        buttonFireNow.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                /* Get the Vibrator */
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);
                fireNow();
                return false;
            }
        });

        labelTimer = (TextView)findViewById(R.id.labelTimer);
        TextView labelTitulo = (TextView)findViewById(R.id.act_event_estaqui_txt_title);
        // The title uses the custom button name from config when it is non-empty, else the string
        // resource; any other alarm code keeps the layout's title.
        if (alarm.equals(Constants.SOS)) {
            if (!RenvaTroApplication.getAppConfigData().getBtnHomePanicoNombre().equals("")) {
                labelTitulo.setText(RenvaTroApplication.getAppConfigData().getBtnHomePanicoNombre());
            }else{
                labelTitulo.setText(R.string.panic);
            }
        }else if (alarm.equals(Constants.FIRE)) {
            if (!RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre().equals("")) {
                labelTitulo.setText(RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre());
            }else{
                labelTitulo.setText(R.string.fire);
            }
        }else if (alarm.equals(Constants.ASSISTANCE)) {
            if (!RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre().equals("")) {
                labelTitulo.setText(RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre());
            }else{
                labelTitulo.setText(R.string.assistance);
            }
        }

        // The first tick runs at once (delay 0), then every 1000 ms on the Timer's own thread;
        // sendEmptyMessage moves the work to the handler's thread so that runTime can touch the
        // view.
        handler = new RunTimeHandler(this);
        t = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };
        t.schedule(task, 0, 1000);
    }

    private void cancelAlarm(){
        // PIN entry is required only when a non-empty PIN is stored and the restoration setting
        // equals 1; the cancel then runs only if the PinDialog calls this listener.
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

    public void onCancelAlarm(){
        // Fire and assistance log their custom name when one is set; every other case, SOS
        // included, logs the raw alarm code.
        if (alarm.equals(Constants.FIRE) && !RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre().equals("")) {
            new ReadWriteLog().logClickCancelAlarm(RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre(),cancelCode, "");
        }else if (alarm.equals(Constants.ASSISTANCE) && !RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre().equals("")) {
            new ReadWriteLog().logClickCancelAlarm(RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre(), cancelCode, "");
        }else{
            new ReadWriteLog().logClickCancelAlarm(alarm, cancelCode, "");
        }
        t.cancel();
        cancel = true;
        try {
            this.dismiss();
        } catch (Exception exception) {
        }
    }

    /**
     * Sends the alarm without waiting; unlike a cancel, it leaves cancel false and logs nothing.
     */
    public void fireNow(){
        t.cancel();
        if (listener != null) {
            listener.onFinished(alarm);
        }
        try {
            this.dismiss();
        } catch (Exception exception) {
        }
    }

    private RunTimeHandler handler;

    /**
     * Static and holding only a weak reference, so a pending message does not keep a closed dialog
     * alive; once the dialog is collected, ticks do nothing. super() binds it to the Looper of the
     * thread that built the dialog.
     */
    static class RunTimeHandler extends Handler {
        WeakReference<CancelAlarmDialog> dialogWeakReference;

        public RunTimeHandler(CancelAlarmDialog dialog) {
            super();
            this.dialogWeakReference = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            CancelAlarmDialog dialog = dialogWeakReference.get();
            if (dialog != null) {
                dialog.runTime();
            }
        }
    }

    /**
     * The label shows whole seconds before the decrement. Example: 3000 shows 3, 2, 1, 0 over four
     * ticks; after the fourth the value is -1000, so the alarm fires about three seconds after
     * start.
     */
    private void runTime() {
        labelTimer.setText(String.valueOf(initialTimer / 1000));
        initialTimer -= 1000;
        if(initialTimer == -1000 && !cancel) {
            t.cancel();
            if (listener != null) {
                listener.onFinished(alarm);
            }
            try {
                this.dismiss();
                // A PIN prompt that is still open is closed too, since the alarm has already been
                // passed on.
                if (pinDialog != null)
                    pinDialog.dismiss();
            } catch (Exception exception) {
            }
        }
    }
}

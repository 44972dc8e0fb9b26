/*
 * A dialog for picking a date and, when timeEnabled is set, a time. It reports the choice to a
 * DateTimeDialogListener as epoch milliseconds, or reports a cancellation. Both pickers start from
 * initialTime, and accept and cancel each notify the listener once before dismissing.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatButton;

import com.renvatro.android.smartpanicsNG.R;

import java.util.Calendar;

public class DateTimeDialog extends Dialog {

    DateTimeDialogListener listener;
    long initialTime;
    DatePicker datePicker;
    TimePicker timePicker;
    boolean timeEnabled;
    Context context;

    public DateTimeDialog(Context context, DateTimeDialogListener listener, long initialTime, boolean timeEnable){
        super(context, R.style.CustomDialogTheme);
        this.timeEnabled = timeEnable;
        this.context = context;
        setContentView(R.layout.date_time_dialog);
        this.listener = listener;
        this.initialTime = initialTime;
        // Back and a touch outside cancel the dialog; the listener hears it as from the cancel
        // button.
        setOnCancelListener(dialog -> {
            if (listener != null) {
                listener.onCancelled();
            }
        });

        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(layoutParams);

        findAndInitViews();
    }

    protected void findAndInitViews() {
        timePicker = (TimePicker)findViewById(R.id.timePicker);
        datePicker = (DatePicker)findViewById(R.id.datePicker);

        AppCompatButton buttonCancel = (AppCompatButton)findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelled();
                }
                // dismiss does not trigger the cancel listener, so onCancelled is reported only
                // once.
                DateTimeDialog.this.dismiss();
            }
        });

        AppCompatButton buttonAccept = (AppCompatButton)findViewById(R.id.buttonAccept);
        buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Starts from now and overwrites every field down to milliseconds, so the
                    // result depends only on the pickers, in the device time zone. With time
                    // disabled the result is the picked day at 00:00:00.000.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                    // DatePicker and Calendar both count months from zero, so the month passes
                    // through unchanged.
                    calendar.set(Calendar.MONTH, datePicker.getMonth());
                    calendar.set(Calendar.YEAR, datePicker.getYear());
                    calendar.set(Calendar.HOUR_OF_DAY, timeEnabled ? timePicker.getCurrentHour() : 0);
                    calendar.set(Calendar.MINUTE, timeEnabled ? timePicker.getCurrentMinute() : 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    listener.onDateTimeSelected(calendar.getTimeInMillis());
                }
                DateTimeDialog.this.dismiss();
            }
        });

        // Seeds both pickers from initialTime in the default time zone; the time picker is filled
        // even when it will be hidden.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(initialTime);

        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        if (!timeEnabled) {
            timePicker.setVisibility(View.GONE);
        }
    }
}

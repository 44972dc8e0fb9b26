// Stand-in for SlideDateTimePicker (com.github.jjobes.slidedatetimepicker), which no registry
// serves: a dialog with a DatePicker and a TimePicker, built in code, on the given FragmentManager.
package com.github.jjobes.slidedatetimepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.Calendar;
import java.util.Date;

public class SlideDateTimePicker {

    private static final String TAG = "SlideDateTimePicker";

    private final FragmentManager fragmentManager;
    private final SlideDateTimeListener listener;
    private final Date initialDate;
    private final Date minDate;
    private final Date maxDate;

    private SlideDateTimePicker(Builder builder) {
        fragmentManager = builder.fragmentManager;
        listener = builder.listener;
        initialDate = builder.initialDate;
        minDate = builder.minDate;
        maxDate = builder.maxDate;
    }

    /**
     * No listener check here: with a null listener the dialog still shows and fails only when a
     * button is pressed, unlike the library's show, which throws a NullPointerException at once.
     */
    public void show() {
        PickerDialogFragment dialog = new PickerDialogFragment();
        dialog.picker = this;
        dialog.show(fragmentManager, TAG);
    }

    /**
     * The date and time shown, kept between the minimum and maximum dates.
     */
    Date chosenDate(DatePicker datePicker, TimePicker timePicker) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        Date date = calendar.getTime();
        if (minDate != null && date.before(minDate)) {
            date = minDate;
        }
        if (maxDate != null && date.after(maxDate)) {
            date = maxDate;
        }
        return date;
    }

    public static class Builder {

        private final FragmentManager fragmentManager;
        private SlideDateTimeListener listener;
        private Date initialDate;
        private Date minDate;
        private Date maxDate;

        public Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setListener(SlideDateTimeListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setInitialDate(Date initialDate) {
            this.initialDate = initialDate;
            return this;
        }

        public Builder setMinDate(Date minDate) {
            this.minDate = minDate;
            return this;
        }

        public Builder setMaxDate(Date maxDate) {
            this.maxDate = maxDate;
            return this;
        }

        public SlideDateTimePicker build() {
            return new SlideDateTimePicker(this);
        }
    }

    public static class PickerDialogFragment extends DialogFragment {

        private SlideDateTimePicker picker;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Kept across a rotation, with the picker it was shown for.
            setRetainInstance(true);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Context context = requireContext();
            Calendar initial = Calendar.getInstance();
            if (picker.initialDate != null) {
                initial.setTime(picker.initialDate);
            }
            final DatePicker datePicker = new DatePicker(context);
            datePicker.init(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH),
                    initial.get(Calendar.DAY_OF_MONTH), null);
            if (picker.minDate != null) {
                datePicker.setMinDate(picker.minDate.getTime());
            }
            if (picker.maxDate != null) {
                datePicker.setMaxDate(picker.maxDate.getTime());
            }
            final TimePicker timePicker = new TimePicker(context);
            timePicker.setIs24HourView(DateFormat.is24HourFormat(context));
            timePicker.setCurrentHour(initial.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(initial.get(Calendar.MINUTE));

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(datePicker);
            layout.addView(timePicker);
            ScrollView scrollView = new ScrollView(context);
            scrollView.addView(layout);

            return new AlertDialog.Builder(context)
                    .setView(scrollView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            picker.listener.onDateTimeSet(picker.chosenDate(datePicker, timePicker));
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            picker.listener.onDateTimeCancel();
                        }
                    })
                    .create();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            picker.listener.onDateTimeCancel();
        }
    }
}

/*
 * Filter row that, when selected, reveals a from/to date range picked through a
 * SlideDateTimePicker dialog. Tapping either label sets pickingDateTo before showing the picker,
 * and the shared listener reads that flag to decide which end of the range the chosen time
 * updates. The Date fields feed the picker's initial and bound values and start as a one-month
 * window ending now. dateFrom and dateTo hold the millis that callers read.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FilterOptionDate extends FilterOption {

	Context context;

	RelativeLayout dateLayout;
	TextView fromText;
	TextView toText;
	
	/**
	 * -1 means no value has been chosen for this end yet, and the getters return it as is.
	 */
	long dateFrom = -1;
	long dateTo = -1;

	private Date fromDate;
	private Date toDate;

	/**
	 * Set by the label click handlers and read by the listener when the picker reports a choice,
	 * so it must be assigned before build().show().
	 */
	boolean pickingDateTo = false;

	public FilterOptionDate(Context context, String title, int filterId) {
		super(context, title, filterId, R.layout.filter_option_date);
		this.context = context;

		initViews();
	}

	/**
	 * Default range: toDate is now and fromDate is one calendar month earlier, computed through
	 * Calendar so month lengths are respected.
	 */
	private void initViews() {
		toDate = new Date();
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MONTH, -1);
		fromDate = cal.getTime();

		dateLayout = (RelativeLayout) findViewById(R.id.date_layout);
		fromText = (TextView) findViewById(R.id.date_from);
		toText = (TextView) findViewById(R.id.date_to);

		fromText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With the flag false, the ternaries below choose toDate both as the initial date
				// and as the maximum date.
				pickingDateTo = false;
				// The context must be a RenvaTroActivity, since its fragment manager hosts the
				// picker.
				SlideDateTimePicker.Builder builder = new SlideDateTimePicker.Builder(((RenvaTroActivity) context).getSupportFragmentManager())
						.setListener(listener)
						.setInitialDate(pickingDateTo ? fromDate : toDate);

				Calendar minCal = Calendar.getInstance();
				minCal.setTimeInMillis(System.currentTimeMillis() - 1000 * 10);
				builder.setMaxDate(pickingDateTo ? toDate : toDate);
				builder.build().show();
			}
		});
		toText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With the flag true, the picker opens on fromDate, allows nothing earlier than
				// fromDate and nothing later than the current time.
				pickingDateTo = true;
				SlideDateTimePicker.Builder builder = new SlideDateTimePicker.Builder(((RenvaTroActivity) context).getSupportFragmentManager())
						.setListener(listener)
						.setInitialDate(pickingDateTo ? fromDate : toDate);
				builder.setMinDate(pickingDateTo ? fromDate : new Date(0));
				builder.setMaxDate(pickingDateTo ? new Date() : new Date());
				builder.build().show();
			}
		});
	}

	/**
	 * Formats in Locale.US with hours and minutes but no seconds, for the two labels.
	 */
	private String formatDate(long millis){
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		return sdf.format(cal.getTime());
	}
	
	public long getDateFrom() {
		return dateFrom;
	}
	
	public long getDateTo() {
		return dateTo;
	}

	private SlideDateTimeListener listener = new SlideDateTimeListener() {

		@Override
		public void onDateTimeSet(Date date) {
			// Picking the start: when the new start lies before toDate, toDate is moved to one day
			// after the start. Only the Date changes here, and dateTo keeps its previous millis.
			if(!pickingDateTo){
				fromDate = date;
				dateFrom = (fromDate).getTime();
				if(fromDate.before(toDate)){
					Calendar cal = Calendar.getInstance();
					cal.setTime(fromDate);
					cal.add(Calendar.DAY_OF_MONTH, 1);
					toDate = cal.getTime();
				}
				fromText.setText(formatDate(fromDate.getTime()));
			}else{
				toDate = date;
				dateTo = (toDate).getTime();
				// When the new end is earlier than the start, the start moves to one day before it
				// and dateFrom follows. Only toText is refreshed in this branch.
				if(toDate.before(fromDate)){
					Calendar cal = Calendar.getInstance();
					cal.setTime(toDate);
					cal.add(Calendar.DAY_OF_MONTH, -1);
					fromDate = cal.getTime();
					dateFrom = (fromDate).getTime();
				}
				toText.setText(formatDate(toDate.getTime()));
			}
		}

		@Override
		public void onDateTimeCancel() {

		}
	};

	/**
	 * Selecting also shows the date row. Deselecting hides it and leaves the chosen dates as they
	 * are.
	 */
	@Override
	public void setSelected(boolean activated) {
		super.setSelected(activated);
		dateLayout.setVisibility(activated ? View.VISIBLE : View.GONE);
	}
}

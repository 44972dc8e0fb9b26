/*
 * Log row that combines a Log entry's day and hour strings into a displayed date and time, shown
 * next to its action.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.log.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ItemLog extends LinearLayout {

	private Log log;
	private TextView labelDay;
	private TextView labelHour;
	private TextView labelAction;
	private Date date;

	public ItemLog(Context context, Log log) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.item_log, this);

		this.log = log;
		findAndInitViews();
	}

	protected void findAndInitViews() {

		// Day and hour are joined and parsed as one yyyyMMddHHmmss string, so day must be eight
		// digits and hour six.
		String dateString = log.getDay() + log.getHour();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		try {
			date = df.parse(dateString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.labelDay = (TextView) findViewById(R.id.labelDay);
		String month = "00";
		// Date.getMonth is zero-based, so values 0 to 8 get a leading zero after adding one: 2
		// becomes "03", while 10 becomes "11".
		if(this.date.getMonth() < 9) {
			month = "0" + String.valueOf(this.date.getMonth() + 1);
		}else {
			month = String.valueOf(this.date.getMonth() + 1);
		}
		// The day of month is not padded, and the year is stored minus 1900, so 1900 is added
		// back.
		this.labelDay.setText(this.date.getDate() + "/" + month + "/" + (this.date.getYear() + 1900));
		this.labelHour = (TextView) findViewById(R.id.labelHour);
		// Hour, minute and second are not zero-padded, so 09:05:07 shows as 9:5:7.
		this.labelHour.setText(this.date.getHours() + ":" + this.date.getMinutes() + ":" + this.date.getSeconds());
		this.labelAction = (TextView) findViewById(R.id.labelAction);
		// An empty action falls back to the log's name.
		String action = log.getAction().equals("")?log.getName():log.getAction();
		this.labelAction.setText(action);
	}
}

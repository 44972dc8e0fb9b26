/*
 * Builds the JSON payload for one outgoing mail message. A Mail holds recipient, body and subject;
 * getJson adds the sender name from shared preferences, a start date made from the current time, a
 * fixed end date and the transport type "MAIL". The recipient is not sent as a field of its own
 * but is wrapped inside the "Query" string.
 */
package com.renvatro.android.smartpanicsNG.domain;

import com.renvatro.android.smartpanicsNG.sharedpreferences.parameterspref.ParametersSharedPreferenceRepository;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class Mail {
	
	private String mailTo;
	private String body;
	private String subject;
	public Mail(String mailTo, String body, String subject){
		this.mailTo = mailTo;
		this.body = body;
		this.subject= subject;
	}
	
	/**
	 * Builds a fresh JSONObject on each call, so repeated calls give different DateStart values;
	 * any exception yields null, so callers must check for it.
	 */
	public JSONObject getJson() {
		JSONObject json = new JSONObject();
		
		try {
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
			Date currentTime = calendar.getTime();
			String namePattern = "Z";
			SimpleDateFormat sdf = new SimpleDateFormat(namePattern);
			// The "Z" pattern gives an RFC 822 offset such as "-0300". The formatter uses the
			// device's default zone, not the calendar's GMT zone, so the suffix is the device's
			// own offset.
			String gmtabr = sdf.format(currentTime); 
			// For example, 1000 ms since the epoch on a device at UTC-3 gives "/Date(1000-0300)/".
			String dateStart = "/Date(" + calendar.getTimeInMillis()+ gmtabr+ ")/";
			// Fixed millisecond value with the same offset suffix; it is also reused for
			// RecurrentDateEnd.
			String dateEnd = "/Date(-2208988380000" +gmtabr+ ")/";
			// single quotes are doubled so the address stays inside the SQL string literal
			String safeMailTo = mailTo == null ? null : mailTo.replace("'", "''");
			json.put("From", ParametersSharedPreferenceRepository.getMailSenderName());
			json.put("Body",  body);
			json.put("DateStart",  dateStart);
			json.put("DateEnd",  dateEnd);
			json.put("Count", 0);
			json.put("Status",  "A");
			json.put("Priority", 500);
			json.put("Query", "select '"+safeMailTo+"' as Email");
			json.put("Name",  subject );
			json.put("Recurrent", false);
			json.put("RecurrentType", "");
			json.put("RecurrentTime", 0);
			json.put("RecurrentDateEnd", dateEnd);
			json.put("TransportType", "MAIL");
			return json;
		} catch (Exception e2) {
			return null;
		}
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getMailTo() {
		return mailTo;
	}

	public void setMailTo(String mailTo) {
		this.mailTo = mailTo;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

}

/*
 * Stores app events in the "log" table through DataHelper and reads them back as domain Log
 * objects; every method opens its own helper and closes it when done. The event-specific log
 * methods stamp the current time as yyyyMMddHHmmss, split it into an 8-character day and a
 * 6-character hour, and prefix the action text with an event label. They then delegate to
 * writeOnLog, which builds a single-quoted value list for the seven columns. readFromLog shortens
 * long name and json values to 1024 characters plus "...". Write failures are printed and
 * swallowed, never rethrown.
 */
package com.renvatro.android.smartpanicsNG.features.log;

import android.database.Cursor;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.database.DataHelper;
import com.renvatro.android.smartpanicsNG.utils.Base64;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReadWriteLog {
	/**
	 * This is the same length that readFromLog's queries write as a literal.
	 */
	public static final String MAX_READ_CHAR = "1024";

	// Doubles single quotes so the value stays inside its SQL string literal
	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Values are joined into one quoted, comma-separated list in column order. Name, day, hour and
	 * alarmCode have quotes doubled, while action, packetid and json have quotes removed. A null
	 * action, packetid or json throws inside the try, so nothing is inserted and the trace is
	 * printed.
	 */
	public void writeOnLog(String name, String day, String hour, String action,String alarmCode, String packetid, String json){
		try {
            DataHelper dh=new DataHelper(RenvaTroApplication.getAppContext());
            dh.insert("log" ,"name, day, hour, action, alarmCode, packetid, json",
                    "'" + escape(name) + "','" + escape(day) + "','" + escape(hour) + "','" +
                            action.replace("'", "")  + "','" +
                            escape(alarmCode) + "','"  +  packetid.replace("'", "") + "','"+ json.replace("'", "")+ "'");
            dh.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Same insert as the seven-argument version, but json is stored as an empty string and the
	 * action is also sent to logcat.
	 */
	public void writeOnLog(String name, String day, String hour, String action,String alarmCode, String packetid){
		Log.d("LOG",  action );
		try {
            DataHelper dh=new DataHelper(RenvaTroApplication.getAppContext());
            dh.insert("log" ,"name, day, hour, action, alarmCode, packetid, json",
                    "'" + escape(name) + "','" + escape(day) + "','" + escape(hour) + "','" +
                            action.replace("'", "")  + "','" +
							escape(alarmCode) + "','"  +  packetid.replace("'", "") + "','"+ "" + "'");
            dh.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Sends the message to logcat and stores it through the single-argument writeOnLog.
	 */
	public void writeLogAndDebug(String message){
		if (message.contains("'"))
			message = message.replace("'", "''");
		Log.d("LOG", message);
		writeOnLog(message.replaceAll("'","''"));
	}

	/**
	 * Stores free text in the name column with the current day and hour and empty strings in every
	 * other column.
	 */
	public void writeOnLog(String log_) {
		if (log_.contains("'"))
			log_ = log_.replace("'", "''");
		Log.d("LOG", log_);
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

	    Date now = new Date();
	    // Locale.US keeps the digits ASCII, so substring(0, 8) is always the date and substring(8,
	    // 14) the time.
	    String s = df.format(now);
		try{	
		 DataHelper dh=new DataHelper(RenvaTroApplication.getAppContext());
	     dh.insert("log" ,"name, day, hour, action, alarmCode, packetid, json", "'" + log_ + "','" + s.substring(0, 8) + "','" + s.substring(8, 14) + "','" + "" + "','" + "" + "','"  +  "" + "','" + "" + "'");
	     dh.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	// -1 reads the whole log, any other value only the latest 100 entries
	public List<com.renvatro.android.smartpanicsNG.domain.log.Log> readFromLog(int limit){
		List<com.renvatro.android.smartpanicsNG.domain.log.Log> list=new ArrayList<com.renvatro.android.smartpanicsNG.domain.log.Log>();
		DataHelper dh=new DataHelper(RenvaTroApplication.getAppContext());
		Cursor c;
        // The limited query orders by id descending, so the newest entries come first.
        if (limit!=-1) {
            c = dh.getDb().rawQuery(
                    "SELECT case when length(name) > 1024 then substr(name,1,1024) || '...' else name end name, " +
                            "day," +
                            "hour, " +
                            "[action] ," +
							"alarmCode," +
                            "packetid," +
                            "case when length(json) > 1024 then substr(json,1,1024) || '...' else json end json " +
                            "FROM log ORDER BY id DESC LIMIT 100", null);
        }else {
            // The full read has no ORDER BY, so rows come back in whatever order SQLite returns
            // them.
            c = dh.getDb().rawQuery(
                    "SELECT case when length(name) > 1024 then substr(name,1,1024) || '...' else name end name, " +
                            "day," +
                            "hour, " +
                            "[action] ," +
							"alarmCode," +
                            "packetid," +
                            "case when length(json) > 1024 then substr(json,1,1024) || '...' else json end json " +
                            "FROM log", null);
        }

		// moveToFirst returns false on an empty result, which leaves the list empty.
		if (c.moveToFirst()){
			do {

				// Columns are fetched by the aliases given in the SELECT; the bracketed [action]
				// still comes back as "action".
				com.renvatro.android.smartpanicsNG.domain.log.Log log=new com.renvatro.android.smartpanicsNG.domain.log.Log(c.getString(c.getColumnIndex("name")),
						c.getString(c.getColumnIndex("day")),
						c.getString(c.getColumnIndex("hour")),
						c.getString(c.getColumnIndex("action")),
						c.getString(c.getColumnIndex("alarmCode")),
						c.getString(c.getColumnIndex("packetid")),
						c.getString(c.getColumnIndex("json")));
				list.add(log);

		    } while(c.moveToNext());
		}
		if (c != null && !c.isClosed()) {
			c.close();
		}
		dh.close();
		return list;
	}

	public void logClickAlarm(String name,String alarmCode, String packetId) {

		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

		Date now = new Date();
		String s = df.format(now);
		// The alarm name is stored both as the name and inside the action text.
		writeOnLog(name, s.substring(0, 8), s.substring(8, 14), "CLICK ALARM: " + name,alarmCode, packetId);

	}

	public void logSettingsChange(String settings) {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

		Date now = new Date();
		String s = df.format(now);
		// The settings text fills both name and action, and alarmCode and packetid are left empty.
		writeOnLog(settings, s.substring(0, 8), s.substring(8, 14), "SETTING VALUE CHANGED: " + settings, "", "");


	}

	public void logWidgetClickAlarm(String name,String alarmCode, String packetId) {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

		Date now = new Date();
		String s = df.format(now);
		writeOnLog(name, s.substring(0, 8), s.substring(8, 14), "WIDGET CLICK ALARM: " + name,alarmCode, packetId);

	}

	public void logClickCancelAlarm(String name,String alarmCode, String packetId) {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

		Date now = new Date();
		String s = df.format(now);
		writeOnLog(name, s.substring(0, 8), s.substring(8, 14), "CLICK CANCEL ALARM: " + name,alarmCode, packetId);



	}

	public void logSendMessageAlarm(String name,String alarmCode, String packetId) {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

		Date now = new Date();
		String s = df.format(now);
		writeOnLog(name, s.substring(0, 8), s.substring(8, 14), "SEND SMS ALARM: " + name,alarmCode, packetId);

	}

	public void logErrorSendMessageAlarm(String name,String alarmCode, String packetId) {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

		Date now = new Date();
		String s = df.format(now);
		writeOnLog(name, s.substring(0, 8), s.substring(8, 14), "ERROR SENDING SMS ALARM: " + name,alarmCode, packetId);



	}

	public void logErrorLogin() {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

		Date now = new Date();
		String s = df.format(now);
		// Uses the seven-argument overload with empty name, alarmCode, packetid and json.
		writeOnLog("", s.substring(0, 8), s.substring(8, 14), "ERROR CONNECTING LOGIN SERVICE", "", "", "");


	}
	
	public void deleteLog(){
		try{
            DataHelper dh=new DataHelper(RenvaTroApplication.getAppContext());
            // Removes every row of the log table; errors are printed and ignored.
            dh.deleteAll("log");
            dh.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
	}

	public void logGoogleApiKey(String googleApiKey) {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

		Date now = new Date();
		String s = df.format(now);
		// The key is Base64-encoded from its default-charset bytes and stored in the action column
		// under the fixed name "GOOGLE API KEY".
		String encodedApiKey =
				Base64.encodeBytes(googleApiKey.getBytes());
		writeOnLog("GOOGLE API KEY", s.substring(0, 8), s.substring(8, 14),
				"ACTUAL GOOGLE API KEY: " + encodedApiKey, "", "");
	}
}

/*
 * Keeps one lazily built SQLiteOpenHelper for the app's database file and defines how its schema
 * is made and migrated. getInstance builds the helper and the Tables list together, and onCreate
 * and onUpgrade read that list. The library calls those two methods only when a database is first
 * opened through the helper, which happens after getInstance. onCreate runs the Tables statements
 * for a new file. onUpgrade applies numbered migration blocks in ascending order, from the stored
 * version up to DATABASE_VERSION.
 */
package com.renvatro.android.smartpanicsNG.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.database.sql.Tables;

public class SQLiteHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "Renvatro.db";
	/**
	 * The stored schema version. Raising it makes the next open call onUpgrade with the old value,
	 * so each increase needs a matching block in onUpgrade; the last block targets 22.
	 */
	private static final int DATABASE_VERSION = 22;
	private static SQLiteHelper mInstance = null;

    /**
     * Set only together with mInstance, so it is non-null whenever onCreate or onUpgrade runs.
     */
    private static Tables mTables;

	private SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * The first call builds the helper with the application context and the Tables list. Later
	 * calls return the same object, so every caller shares one connection.
	 */
	public static SQLiteHelper getInstance() {
		if (mInstance == null) {
			mInstance = new SQLiteHelper(RenvaTroApplication.getAppContext(), DATABASE_NAME, null, DATABASE_VERSION);
            mTables = new Tables();
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        // A fresh install runs only this method and never onUpgrade. Columns added by the upgrade
        // blocks therefore reach new installs only through these statements.
        for (int i = 0; i < mTables.getTables().size(); i++) {
            db.execSQL(mTables.getTables().get(i));
        }
        // Seeds one packetid row with value 0, so the table starts with a row.
        db.execSQL("insert into packetid (packetid) values(0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion <= 1 && newVersion >= 2) {
			// Only called if current version of user's DB is lower than version of DB for the installed version of the APK
			Log.d("[RenvaTro]", "Actualizar SQL a v2");

			// Query to add new fields to table 'reader'
			db.execSQL("ALTER TABLE reader ADD COLUMN sosDelayedTimerStartCode TEXT;");
			db.execSQL("ALTER TABLE reader ADD COLUMN sosDelayedTimerCancelCode TEXT;");
			db.execSQL("ALTER TABLE reader ADD COLUMN sosDelayedRestorationCode TEXT;");
			db.execSQL("ALTER TABLE reader ADD COLUMN sosDelayedCode TEXT;");
			db.execSQL("ALTER TABLE reader ADD COLUMN sosDelayedNowCode TEXT;");
			db.execSQL("ALTER TABLE reader ADD COLUMN sosDelayedMinCode TEXT;");

			Log.d("[RenvaTro]", "Base de datos actualizada a v2");
		}
		// Same for following versions of DB...
		if (oldVersion <= 2 && newVersion >= 3) {
			Log.d("[RenvaTro]", "Actualizar SQL a v3");
			db.execSQL("ALTER TABLE reader ADD COLUMN accountId TEXT;");
			Log.d("[RenvaTro]", "Base de datos actualizada a v3");
		}
		if (oldVersion <= 3 && newVersion >= 4) {
			Log.d("[RenvaTro]", "Actualizar SQL a v4");
			// Creates the geocerca table here, so later blocks that alter it must keep coming
			// after this one.
			db.execSQL("CREATE TABLE geocerca (_id INTEGER, nombre TEXT, latitud TEXT, longitud TEXT, radio INTEGER, enabled INTEGER, tipo TEXT);");
			Log.d("[RenvaTro]", "Base de datos actualizada a v4");
		}
		if (oldVersion <= 4 && newVersion >= 5) {
		    Log.d("[RenvaTro]", "Actualizar SQL a v5");
		    db.execSQL("ALTER TABLE reader ADD COLUMN grupoId TEXT;");
		    Log.d("[RenvaTro]", "Base de datos actualizada a v5");
		 }
        if (oldVersion <= 5 && newVersion >= 6) {
            // This step writes no log lines, unlike its neighbours.
            db.execSQL("CREATE TABLE delayed_events_queue (_id INTEGER PRIMARY KEY, type INTEGER, data TEXT);");
        }
		if (oldVersion <= 6 && newVersion >= 7 ) {
		    Log.d("[RenvaTro]", "Actualizar SQL a v7");
		    db.execSQL("ALTER TABLE configuration ADD COLUMN sosOnPowerButton INTEGER;");
		    Log.d("[RenvaTro]", "Base de datos actualizada a v7");
		}
		if (oldVersion <= 7 && newVersion >= 8 ) {
		    Log.d("[RenvaTro]", "Actualizar SQL a v8");
		    db.execSQL("ALTER TABLE geocerca ADD COLUMN ultimoRecibido TEXT;");
		    Log.d("[RenvaTro]", "Base de datos actualizada a v8");
		}
		if (oldVersion <= 8 && newVersion >= 9 ) {
		    Log.d("[RenvaTro]", "Actualizar SQL a v9");
		    db.execSQL("ALTER TABLE log ADD COLUMN json TEXT;");
		    Log.d("[RenvaTro]", "Base de datos actualizada a v9");
		}
		if (oldVersion <= 9 && newVersion >= 10 ) {
		    Log.d("[RenvaTro]", "Actualizar SQL a v10");
		    db.execSQL("ALTER TABLE contacts ADD COLUMN onMyWayAlarm INTEGER;");
		    Log.d("[RenvaTro]", "Base de datos actualizada a v10");
		}
		if (oldVersion <= 10 && newVersion >= 11 ) {
		    Log.d("[RenvaTro]", "Actualizar SQL a v11");
		    db.execSQL("CREATE TABLE destination_address (_id INTEGER PRIMARY KEY, name INTEGER, latitude TEXT, longitude TEXT);");
		    Log.d("[RenvaTro]", "Base de datos actualizada a v11");
		}
		if (oldVersion <= 11 && newVersion >= 12 ) {
            Log.d("[RenvaTro]", "Actualizar SQL a v12");
            db.execSQL("ALTER TABLE configuration ADD COLUMN repeatSound INTEGER;");
            Log.d("[RenvaTro]", "Base de datos actualizada a v12");
       }
		if (oldVersion <= 12 && newVersion >= 13 ) {
            Log.d("[RenvaTro]", "Actualizar SQL a v13");
            db.execSQL("CREATE TABLE home_configuration (_id INTEGER PRIMARY KEY, sosButtonVisible INTEGER, fireButtonVisible INTEGER, emergencyButtonVisible INTEGER);");
            Log.d("[RenvaTro]", "Base de datos actualizada a v13");
       }
		if (oldVersion <= 13 && newVersion >= 14 ) {
            Log.d("[RenvaTro]", "Actualizar SQL a v14");
            db.execSQL("ALTER TABLE reader ADD COLUMN envioAudioAuto INTEGER;");
            Log.d("[RenvaTro]", "Base de datos actualizada a v14");
       }
		if (oldVersion <= 14 && newVersion >= 15 ) {
            Log.d("[RenvaTro]", "Actualizar SQL a v15");
            db.execSQL("ALTER TABLE destination_address ADD COLUMN address TEXT;");
            Log.d("[RenvaTro]", "Base de datos actualizada a v15");
        }
		if (oldVersion <= 15 && newVersion >= 16 ) {
            Log.d("[RenvaTro]", "Actualizar SQL a v16");
            db.execSQL("ALTER TABLE home_configuration ADD COLUMN onMyWayButtonVisible INTEGER;");
            Log.d("[RenvaTro]", "Base de datos actualizada a v16");
       }
		if (oldVersion <= 16 && newVersion >= 17 ) {
            Log.d("[RenvaTro]", "Actualizar SQL a v17");
            db.execSQL("ALTER TABLE geocerca ADD COLUMN lastReport TEXT;");
            Log.d("[RenvaTro]", "Base de datos actualizada a v17");
        }
		if (oldVersion <= 17 && newVersion >= 18 ) {
            Log.d("[RenvaTro]", "Actualizar SQL a v18");
            // Builds the alerts table with _id and, for i from 1 to 12, a btn_nombre_i and a
            // btn_formato_i TEXT column. The loop appends ", btn_nombre_1 TEXT, btn_formato_1
            // TEXT" on its first pass, 25 columns in all.
            StringBuffer sb = new StringBuffer();
            String sCreatePattern = "CREATE TABLE alerts (_id INTEGER PRIMARY KEY";
            sb.append(sCreatePattern);
            for (int i=1; i<=12; i++) {
                sb.append(", ").append("btn_nombre_"+i).append(" TEXT, ").append("btn_formato_"+i).append(" TEXT");
            }
            sb.append(");");
            db.execSQL(sb.toString());
            Log.d("[RenvaTro]", "Base de datos actualizada a v18");
        }
        if (oldVersion <= 18 && newVersion >= 19 ) {
            Log.i("[RenvaTro]", "Actualizar SQL a v19");
            db.execSQL("ALTER TABLE reader ADD COLUMN envioVideoAuto INTEGER;");
            Log.i("[RenvaTro]", "Base de datos actualizada a v19");
        }
        if (oldVersion <= 19 && newVersion >= 20 ) {
            Log.i("[RenvaTro]", "Actualizar SQL a v20");
            db.execSQL("ALTER TABLE home_configuration ADD COLUMN iAmHereButtonVisible INTEGER;");
            // Dropping log discards its existing rows. The statement at index 5 of the Tables list
            // then recreates it, so this step depends on that list's order.
            db.execSQL("DROP TABLE IF EXISTS log");
            db.execSQL(mTables.getTables().get(5));
            Log.i("[RenvaTro]", "Base de datos actualizada a v20");
        }
        if (oldVersion <= 20 && newVersion >= 21 ) {
            Log.i("[RenvaTro]", "Actualizar SQL a v21");
            // Adds a target and a url column for each of the 12 buttons, numbered to match the
            // btn_nombre_i columns made in the v18 step.
            db.execSQL("ALTER TABLE alerts ADD COLUMN btn_target_1 INTEGER;");
            db.execSQL("ALTER TABLE alerts ADD COLUMN btn_url_1 TEXT;");
            db.execSQL("ALTER TABLE alerts ADD COLUMN btn_target_2 INTEGER;");
            db.execSQL("ALTER TABLE alerts ADD COLUMN btn_url_2 TEXT;");
            db.execSQL("ALTER TABLE alerts ADD COLUMN btn_target_3 INTEGER;");
            db.execSQL("ALTER TABLE alerts ADD COLUMN btn_url_3 TEXT;");
            db.execSQL("ALTER TABLE alerts ADD COLUMN btn_target_4 INTEGER;");
            db.execSQL("ALTER TABLE alerts ADD COLUMN btn_url_4 TEXT;");
            db.execSQL("ALTER TABLE alerts ADD COLUMN btn_target_5 INTEGER;");
            db.execSQL("ALTER TABLE alerts ADD COLUMN btn_url_5 TEXT;");
            db.execSQL("ALTER TABLE alerts ADD COLUMN btn_target_6 INTEGER;");
            db.execSQL("ALTER TABLE alerts ADD COLUMN btn_url_6 TEXT;");
            db.execSQL("ALTER TABLE alerts ADD COLUMN btn_target_7 INTEGER;");
            db.execSQL("ALTER TABLE alerts ADD COLUMN btn_url_7 TEXT;");
            db.execSQL("ALTER TABLE alerts ADD COLUMN btn_target_8 INTEGER;");
            db.execSQL("ALTER TABLE alerts ADD COLUMN btn_url_8 TEXT;");
            db.execSQL("ALTER TABLE alerts ADD COLUMN btn_target_9 INTEGER;");
            db.execSQL("ALTER TABLE alerts ADD COLUMN btn_url_9 TEXT;");
            db.execSQL("ALTER TABLE alerts ADD COLUMN btn_target_10 INTEGER;");
            db.execSQL("ALTER TABLE alerts ADD COLUMN btn_url_10 TEXT;");
            db.execSQL("ALTER TABLE alerts ADD COLUMN btn_target_11 INTEGER;");
            db.execSQL("ALTER TABLE alerts ADD COLUMN btn_url_11 TEXT;");
            db.execSQL("ALTER TABLE alerts ADD COLUMN btn_target_12 INTEGER;");
            db.execSQL("ALTER TABLE alerts ADD COLUMN btn_url_12 TEXT;");
        }
        if (oldVersion <= 21 && newVersion >= 22 ) {
            Log.i("[RenvaTro]", "Actualizar SQL a v22");
            // AUTOINCREMENT keeps new _id values from reusing ids of deleted rows.
            db.execSQL("CREATE TABLE geocercaDealer (_id INTEGER PRIMARY KEY AUTOINCREMENT, geocercaName TEXT, geocercaDispersion INTEGER, geocercaCoords TEXT);");
            Log.i("[RenvaTro]", "Base de datos actualizada a v22");
        }
	}
}

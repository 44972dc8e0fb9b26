/*
 * Checks that settings and login state saved through RenvaTroApplication come back after restart
 * runs onCreate again, and that the database upgrade from version 19 leaves a log table with the
 * columns ReadWriteLog fills. The first two tests save values through the application's setters,
 * restart, then read them only through the getters that onCreate's loading fills. The upgrade test
 * builds the old schema in a throwaway database and drives SQLiteHelper.onUpgrade on it.
 */
package com.renvatro.android.smartpanicsNG.application;

import android.database.sqlite.SQLiteDatabase;

import com.renvatro.android.smartpanicsNG.database.SQLiteHelper;
import com.renvatro.android.smartpanicsNG.domain.Language;
import com.renvatro.android.smartpanicsNG.domain.TimerAlarmConfiguration;
import com.renvatro.android.smartpanicsNG.testsupport.AppTest;

import org.junit.Test;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class RenvaTroApplicationTest extends AppTest {

    /** A new process: the harness empties the singletons and onCreate loads the stored state. */
    private RenvaTroApplication restart() {
        RenvaTroApplication.getAppContext().onCreate();
        return RenvaTroApplication.getAppContext();
    }

    @Test
    public void serverLoginHomeButtonsAndPacketIdsSurviveARestart() {
        loggedIn();
        RenvaTroApplication app = RenvaTroApplication.getAppContext();
        // getPacketid hands out a new id on each call: 1, then 2. After the restart it continues
        // at 3, so the counter is stored rather than started over.
        assertEquals(1, app.getPacketid());
        assertEquals(2, app.getPacketid());
        // the seeded phone's own config shows the SOS button; the heartbeat or the settings hide it
        app.setHomeConfiguration(0, 1, 1, 1, 1);
        assertEquals(0, RenvaTroApplication.getAppConfigData().getBtnHomePanicoVisible());

        app = restart();
        AppServerData server = RenvaTroApplication.getAppServerData();
        assertEquals(serverIp(), server.getIp());
        assertEquals(AppTest.server.port(), server.getPort());
        assertEquals(NAME, server.getName());
        assertEquals(PHONE, server.getPhone());
        assertNotNull(RenvaTroApplication.getmAppLoginResponse());
        assertEquals(String.valueOf(AppTest.server.port()), RenvaTroApplication.getAppConfigData().getReaderPort());
        // The first argument of setHomeConfiguration is the SOS button's visibility and the second
        // is the fire button's, going by these reads after the restart.
        assertEquals(0, RenvaTroApplication.getAppConfigData().getBtnHomePanicoVisible());
        assertEquals(1, RenvaTroApplication.getAppConfigData().getBtnHomeFuegoVisible());
        assertEquals(3, app.getPacketid());
    }

    @Test
    public void alarmPinAndLanguageSettingsSurviveARestart() {
        RenvaTroApplication app = RenvaTroApplication.getAppContext();
        app.setTimerAlarmConfiguration(new TimerAlarmConfiguration(10, "beep", 1));
        // The arguments are, in order, PIN, timer 3000, background 1, sound 0, SOS on power button
        // 1 and repeat 5, as the assertions after the restart read them back.
        app.setAlarmConfiguration("1234", 3000, 1, 0, 1, 5);
        // The order is: PIN when the application starts 1, when the alarm starts 0, on alarm
        // restoration 1, for the settings 0.
        app.setPinConfiguration(1, 0, 1, 0);
        app.setLanguage(new Language("es"));

        app = restart();
        AppGlobalData data = RenvaTroApplication.getAppGlobalData();
        assertEquals("1234", data.getPin());
        assertEquals(3000, data.getTimer());
        assertEquals(1, data.getBackground());
        assertEquals(0, data.getSound());
        assertEquals(1, data.getSosOnPowerButton());
        assertEquals(5, data.getRepeatSound());
        assertEquals(10, data.getTimerAlarmConfiguration().getSecons());
        assertEquals("beep", data.getTimerAlarmConfiguration().getSound());
        assertEquals(1, app.getPinApplicationStarts());
        assertEquals(0, app.getPinAlarmStarts());
        assertEquals(1, app.getPinAlarmRestoration());
        assertEquals(0, app.getPinConfiguration());
        // The chosen language is applied to the application's own resources on restart. "es" has
        // no country part, so the first locale is plain Locale("es").
        assertEquals(new Locale("es"), app.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void upgradeFromVersion19RecreatesTheLogTableThatReadWriteLogFills() {
        // A null path gives an in-memory database, so the version 19 schema is built without
        // touching the app's own file.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE home_configuration (_id INTEGER PRIMARY KEY, sosButtonVisible INTEGER)");
        db.execSQL("CREATE TABLE alerts (_id INTEGER PRIMARY KEY)");
        // The old log table has only id and name. The insert below names seven more columns, so it
        // succeeds only if the upgrade recreated the table.
        db.execSQL("CREATE TABLE log (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        SQLiteHelper.getInstance().onUpgrade(db, 19, 22);
        db.execSQL("INSERT INTO log (name, day, hour, action, alarmCode, packetid, json) VALUES ('a','b','c','d','e','f','g')");
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(db, "log"));
    }
}

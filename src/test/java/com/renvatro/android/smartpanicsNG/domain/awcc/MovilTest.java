/*
 * Checks Movil.calculateState on records parsed from JSON whose fix and alarm times are set
 * relative to now. This makes their ages in minutes fixed however long the run takes. The fix time
 * carries milliseconds and the alarm time does not, matching the two formats the record uses.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

/** The state that the vehicles' state filter selects on. */
@RunWith(RobolectricTestRunner.class)
public class MovilTest {

    private static String minutesAgo(int minutes, String pattern) {
        // The multiplication by 60000L is done in long, so large minute counts do not overflow
        // int.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(System.currentTimeMillis() - minutes * 60000L));
    }

    /**
     * gpsAge and alarmAge are in minutes. A negative alarmAge leaves the alarm time field out of
     * the JSON.
     */
    private static int state(int gpsAge, String speed, String heading, int alarmAge) {
        String json = "{\"gps_isofechahora\":\"" + minutesAgo(gpsAge, "yyyy-MM-dd'T'HH:mm:ss.SSS")
                + "\",\"gps_iVelocidad\":\"" + speed + "\",\"gps_iRumbo\":\"" + heading + "\""
                + (alarmAge < 0 ? "" : ",\"sta_dfechaultimaalerta\":\"" + minutesAgo(alarmAge, "yyyy-MM-dd'T'HH:mm:ss") + "\"")
                + "}";
        Movil movil = new Gson().fromJson(json, Movil.class);
        // The limits are 5 and 30. Going by the cases below, a fix 10 minutes old is OLD, an alarm
        // 10 minutes old gives WITH_ALARM, and one 40 minutes old no longer counts.
        movil.calculateState(5, 30);
        return movil.getState();
    }

    @Test
    public void stateFollowsTheFixAgeSpeedHeadingAndARecentAlarm() {
        assertEquals(Movil.MOVING, state(1, "40", "90", -1));
        assertEquals(Movil.STOPPED, state(1, "0", "90", -1));
        // A heading of 0 makes the vehicle OLD even with a fresh fix and speed 40.
        assertEquals(Movil.OLD, state(1, "40", "0", -1));
        assertEquals(Movil.OLD, state(10, "0", "90", -1));
        // with a fresh fix, an alarm younger than its lifetime puts the vehicle in alarm
        assertEquals(Movil.WITH_ALARM, state(1, "0", "90", 10));
        // An alarm past its lifetime leaves the plain speed-based state, STOPPED at speed 0.
        assertEquals(Movil.STOPPED, state(1, "0", "90", 40));
        // a record without a fix time is old
        Movil unfixed = new Gson().fromJson("{\"gps_iVelocidad\":\"40\",\"gps_iRumbo\":\"90\"}", Movil.class);
        unfixed.calculateState(5, 30);
        assertEquals(Movil.OLD, unfixed.getState());
    }
}

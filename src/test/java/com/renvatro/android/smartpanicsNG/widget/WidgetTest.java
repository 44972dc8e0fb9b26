package com.renvatro.android.smartpanicsNG.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.log.Log;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.features.settings.HomeDrawer;
import com.renvatro.android.smartpanicsNG.features.talerts.AlertaComposeActivity;
import com.renvatro.android.smartpanicsNG.features.view.CancelAlarmDialog;
import com.renvatro.android.smartpanicsNG.testsupport.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WidgetTest extends AppTest {

    @Test
    public void eachWidgetButtonStartsItsAlarmFlow() {
        loggedIn();
        AppWidgetManager widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        int id = shadowOf(widgets).createWidget(WidgetProvider.class, R.layout.widget);
        View widget = shadowOf(widgets).getViewFor(id);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        // Each row holds the button's view id, the alarm_to_send extra the splash must carry, and
        // the code of the widget's log row; both SOS buttons share E120.
        Object[][] buttons = {{R.id.widget_sos_button, "SOS", "E120"}, {R.id.widget_sos_timer_button, "ON MY WAY", "E120"},
                {R.id.widget_fire_button, "FIRE", "E110"}, {R.id.widget_assistance_button, "ASSISTANCE", "E100"}};
        // Declared outside the loop so that afterwards it holds the last button's (ASSISTANCE)
        // intent, which is reused below.
        Intent splash = null;
        for (Object[] button : buttons) {
            widget.findViewById((Integer) button[0]).performClick();
            // The start is awaited rather than read at once; getNextStartedActivity then takes it
            // off the queue, so the next click's check sees only its own.
            waitUntil(() -> app.peekNextStartedActivity() != null);
            splash = app.getNextStartedActivity();
            assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
            assertEquals(button[1], splash.getStringExtra("alarm_to_send"));
            // the app's other threads may log after the click: the widget's own rows are read
            List<Log> log = new ReadWriteLog().readFromLog(-1).stream()
                    .filter(l -> l.getAction().startsWith("WIDGET CLICK ALARM: ")).collect(Collectors.toList());
            assertEquals(button[2], log.get(log.size() - 1).getCode());
        }
        widget.findViewById(R.id.widget_i_am_here_button).performClick();
        waitUntil(() -> app.peekNextStartedActivity() != null);
        Intent iAmHere = app.getNextStartedActivity();
        assertEquals(AlertaComposeActivity.class.getName(), iAmHere.getComponent().getClassName());
        assertEquals("SPEA", iAmHere.getStringExtra("EXTRA_ALERT_CODE"));

        // The ASSISTANCE splash intent from the loop: HomeDrawer.splash must carry its alarm on to
        // HomeActivity.
        Intent home = HomeDrawer.splash(splash);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("ASSISTANCE", home.getStringExtra("alarm_to_send"));
        // home asks for the alarm through its cancel countdown
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof CancelAlarmDialog));
    }
}

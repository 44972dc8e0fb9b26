package com.renvatro.android.smartpanicsNG.service.impl;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.polls.PollsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RenvaTroMessagingServiceTest extends BackgroundTest {

    /** A data message as Firebase delivers it to the app's messaging service. */
    public static void push(String... keysAndValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("renvatro@fcm.googleapis.com");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Each push gets its own service instance, and onMessageReceived runs on the test thread,
        // so its direct effects are visible as soon as the call returns.
        Robolectric.buildService(RenvaTroMessagingService.class).create().get().onMessageReceived(message.build());
    }

    @Test
    public void surveyIAmHereAndInboxPushesNotifyTheUser() throws Exception {
        loggedIn();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        push("action", "SURVEY", "id_survey", "31", "title", "Encuesta", "body", "¿Cómo lo atendimos?");
        Notification survey = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Encuesta", shadowOf(survey).getContentTitle().toString());
        // The notification opens a stack of intents, and the last one is the screen the user lands
        // on.
        Intent[] stack = shadowOf(survey.contentIntent).getSavedIntents();
        Intent poll = stack[stack.length - 1];
        assertEquals(PollsActivity.class.getName(), poll.getComponent().getClassName());
        // The link combines the survey id, this phone's IMEI and the token from the login answer.
        assertTrue(poll.getStringExtra("EXTRA_URL").endsWith("/handler/EncuestaHTML?Id=31&imei=" + IMEI + "&oauth_token=tok-laura-501"));

        push("action", "EVENT_IM_HERE", "title", "Estoy aquí", "body", "Martín llegó");
        assertEquals(2, shadowOf(notifications).size());
        assertTrue(app.getHereNotificationUnread());

        push("action", "INBOX_MESSAGE");
        // Each inbox push adds one to the unread count, so two pushes give 2.
        push("action", "INBOX_MESSAGE");
        assertEquals(2, app.getSharedPreferences("PREF_INBOX", Context.MODE_PRIVATE).getInt("INBOX_UNREAD", 0));
    }

    @Test
    public void aServerChangePushLogsInAtTheNewAddress() throws Exception {
        loggedIn();
        // Port 0 binds a free port; once the socket is closed nothing listens there, so the app
        // starts out pointed at a dead address.
        ServerSocket old = new ServerSocket(0);
        app.setIpPort(serverIp(), String.valueOf(old.getLocalPort()), NAME, PHONE);
        old.close();

        // The new address comes in the push as ip:port, and the wait lasts until the app has
        // logged in there and stored the port.
        push("action", "UPDATE_IP_PORT", "ConfigIP", serverIp() + ":" + server.port());
        waitUntil(() -> RenvaTroApplication.getAppServerData().getPort() == server.port());
        assertEquals(serverIp(), RenvaTroApplication.getAppServerData().getIp());
    }

    @Test
    public void aNewPushTokenIsKeptForTheNextLogin() {
        Robolectric.buildService(RenvaTroMessagingService.class).create().get().onNewToken("push-token-9");
        assertEquals("push-token-9", RenvaTroApplication.getAppGlobalData().getPushToken());
    }
}

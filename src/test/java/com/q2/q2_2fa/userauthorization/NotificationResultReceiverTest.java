/*
 * Drives two background two-factor requests end to end. EntryPoint posts one notification per
 * request, and the test fires a notification action's saved intent into NotificationResultReceiver
 * by hand. The receiver's answer reaches a local MobileWsServer over HTTP. The test checks that
 * each notification carries its own request, that action 0 approves and action 1 denies, that an
 * answered notification is removed, and that tapping it again posts nothing. Before each test the
 * server is started on a free port, ServiceBuilder is pointed at it, and the app is put in the
 * background so EntryPoint posts notifications.
 */
package com.q2.q2_2fa.userauthorization;

import static com.q2.q2_2fa.TwoFactorTestSupport.awaitAnswers;
import static com.q2.q2_2fa.TwoFactorTestSupport.pushMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.apiguard3.APIGuard;
import com.google.gson.JsonObject;
import com.q2.app.ws.ServiceBuilder;
import com.q2.q2_2fa.EntryPoint;
import com.q2.q2_2fa.TwoFactorTestSupport;
import com.q2.q2_2fa.data.Q22faRemoteMessage;
import com.q2.sdk_interfaces.SdkUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import stubserver.MobileWsServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationResultReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow reads the manager's current state on every call, so size() reflects notifications
     * removed after an answer.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    private MobileWsServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port, so runs don't clash over a fixed one.
        server = new MobileWsServer().start(0);
        // Points the app's web-service calls at this server; it must happen before any answer is
        // sent.
        ServiceBuilder.initMainService("http://127.0.0.1:" + server.port(), new APIGuard());
        // Without this, EntryPoint would open the activity instead of posting notifications, and
        // shown() would find nothing.
        TwoFactorTestSupport.putAppInBackground(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Notification shown(String code) {
        for (Notification notification : notifications.getAllNotifications()) {
            // Matches on the code inside the title, so 111 finds the notification titled Approve
            // sign-in 111?; null is returned if none matches.
            if (notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString().contains(code)) {
                return notification;
            }
        }
        return null;
    }

    private void tap(Notification notification, int action) {
        // Takes the intent saved in the action's PendingIntent and delivers it straight to a new
        // receiver, as a tap would.
        Intent intent = shadowOf(notification.actions[action].actionIntent).getSavedIntent();
        new NotificationResultReceiver().onReceive(app, intent);
    }

    @Test
    public void eachNotificationOpensAndAnswersItsOwnRequest() throws Exception {
        EntryPoint entryPoint = new EntryPoint(new SdkUtils());
        entryPoint.willConsumeNotification(app, pushMessage("SAC_VIA_PUSH", "111"));
        entryPoint.willConsumeNotification(app, pushMessage("SAC_VIA_PUSH", "222"));
        Notification first = shown("111");
        Notification second = shown("222");
        // The second notification's content intent holds request 222, so two requests posted
        // together don't share one intent.
        Q22faRemoteMessage opened = shadowOf(second.contentIntent).getSavedIntent()
                .getParcelableExtra(UserAuthorizationActivity.REMOTE_MESSAGE);
        assertEquals("222", opened.getAuthenticationCode());

        tap(first, 0);
        // The answer can reach the server after onReceive returns, so the test waits for it to be
        // recorded.
        List<JsonObject> answers = awaitAnswers(server, 1);
        assertEquals(1, answers.size());
        assertTrue(answers.get(0).get("approved").getAsBoolean());
        assertEquals("111", answers.get(0).get("authenticationCode").getAsString());
        // Answering removes only its own notification; the other one stays.
        assertEquals(1, notifications.size());

        tap(second, 1);
        answers = awaitAnswers(server, 2);
        assertFalse(answers.get(1).get("approved").getAsBoolean());
        assertEquals("222", answers.get(1).get("authenticationCode").getAsString());
        assertEquals(0, notifications.size());

        // Tapped again (the request is answered): nothing more is posted.
        tap(second, 0);
        // No answer is expected here, so awaitAnswers cannot be used; a fixed pause gives a stray
        // post time to arrive.
        Thread.sleep(300);
        assertEquals(2, server.twoFactorAnswers().size());
    }
}

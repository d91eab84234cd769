/*
 * Tests PushMessagingService under Robolectric against the same stub server. setUp creates the
 * service and calls initializePush, which registers the notification channels. The enroll helper
 * feeds a token through onNewToken, waits for its one request, then enrolls with every category
 * on. Tests check that a new token reaches both storage and server. They also check how an
 * incoming message is handled by push state, by tag, and by whether it carries a notification
 * part.
 */
package com.app.q2.modules.push.q2_push_service.firebase;

import static com.app.q2.modules.push.q2_push_service.Q2PushServiceTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.app.q2.modules.push.q2_push_service.Q2PushService;
import com.app.q2.modules.push.q2_push_service.Q2PushServiceTest;
import com.google.firebase.messaging.RemoteMessage;
import com.q2.app.ws.ServiceBuilder;
import com.q2.q2_2fa.userauthorization.UserAuthorizationActivity;
import com.q2.sdk_interfaces.SdkUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.MobileWsServer;

@RunWith(RobolectricTestRunner.class)
public class PushMessagingServiceTest {
    private MobileWsServer server;
    private PushMessagingService service;
    private Q2PushService push;

    @Before
    public void setUp() throws Exception {
        server = Q2PushServiceTest.startServer();
        service = Robolectric.buildService(PushMessagingService.class).create().get();
        push = Q2PushService.getInstance(new SdkUtils());
        push.initializePush();
    }

    @After
    public void tearDown() {
        server.stop();
        ServiceBuilder.resetStaticFields();
    }

    private void enroll() throws InterruptedException {
        service.onNewToken("token-1");
        await(() -> server.requests().size() == 1); // its update finds no target yet
        push.enroll("My phone", true, true, true, (status, token, deviceId, nick, error) -> { });
        // Waiting until push is enabled means the messages sent later arrive with push on.
        await(() -> push.pushIsEnabled());
    }

    /**
     * The title and body entries give the message a notification part; the tag decides how it is
     * handled.
     */
    private static RemoteMessage message(String title, String body, String tag) {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", title);
        bundle.putString("gcm.n.body", body);
        bundle.putString("tag", tag);
        return new RemoteMessage(bundle);
    }

    private NotificationManager manager() {
        return (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void newTokenIsStoredAndSentToServer() throws Exception {
        enroll();
        service.onNewToken("token-2");

        assertEquals("token-2", push.getFCMToken());
        // The server copy updates asynchronously, so the test polls until the target holds the new
        // token.
        await(() -> server.pushTarget(push.getPushDeviceID()).get("gcmToken").getAsString().equals("token-2"));
    }

    @Test
    public void messageWhilePushOnGoesToModulesElseDefaultNotification() throws Exception {
        enroll();
        assertEquals(2, manager().getNotificationChannels().size()); // from initializePush: ours and 2FA's
        // A SAC_VIA_PUSH message starts UserAuthorizationActivity and posts no notification, as
        // the empty check below also confirms.
        service.onMessageReceived(message("Sign-in", "Approve?", "SAC_VIA_PUSH"));
        assertEquals(UserAuthorizationActivity.class.getName(), // the app is in the foreground
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        Bundle dataOnly = new Bundle();
        dataOnly.putString("tag", "OTHER");
        service.onMessageReceived(new RemoteMessage(dataOnly)); // no notification part: nothing shown
        assertTrue(shadowOf(manager()).getAllNotifications().isEmpty());

        // A message with any other tag and a notification part is posted on the security alerts
        // channel with its title and body.
        service.onMessageReceived(message("Alert", "Card used", "OTHER"));
        Notification shown = shadowOf(manager()).getNotification(0);
        assertEquals("com.q2.sdk_interfaces.security_alerts", shown.getChannelId());
        assertEquals("Alert", String.valueOf(shadowOf(shown).getContentTitle()));
        assertEquals("Card used", String.valueOf(shadowOf(shown).getContentText()));
    }

    @Test
    public void messageWhilePushOffIsDropped() {
        // No enroll ran, so push is off and even a message with a notification part shows nothing.
        service.onMessageReceived(message("Alert", "Card used", "OTHER"));

        assertTrue(shadowOf(manager()).getAllNotifications().isEmpty());
    }
}

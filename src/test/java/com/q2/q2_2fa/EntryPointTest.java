/*
 * Checks how EntryPoint.willConsumeNotification handles a two-factor push under Robolectric. With
 * the app in the foreground it returns true and starts UserAuthorizationActivity carrying the
 * request. In the background it returns true and posts a notification instead, and for any other
 * tag it returns false and does neither. Every message comes from
 * TwoFactorTestSupport.pushMessage, so code 111 arrives with device id device-111 and body Approve
 * sign-in 111?. The started activity is read through the application's shadow and notifications
 * through the NotificationManager's shadow.
 */
package com.q2.q2_2fa;

import static com.q2.q2_2fa.TwoFactorTestSupport.pushMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.q2.q2_2fa.data.Q22faRemoteMessage;
import com.q2.q2_2fa.userauthorization.UserAuthorizationActivity;
import com.q2.sdk_interfaces.SdkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EntryPointTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds the test class afresh for each test method, so each test gets its own
     * EntryPoint and starts with no notifications posted.
     */
    private final EntryPoint entryPoint = new EntryPoint(new SdkUtils());

    private List<Notification> notifications() {
        // Reads every notification posted so far from Robolectric's shadow of the system
        // NotificationManager; the list is empty when none was posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    @Test
    public void inForegroundOpensTheAuthorizationScreen() {
        // No background setup is done here, so this is the foreground case.
        assertTrue(entryPoint.willConsumeNotification(app, pushMessage("SAC_VIA_PUSH", "111")));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UserAuthorizationActivity.class.getName(), started.getComponent().getClassName());
        // The request crosses to the activity as a parcel, as between processes.
        Parcel parcel = Parcel.obtain();
        // Writing the intent out and reading it back forces the extra through Q22faRemoteMessage's
        // own parcel code, which an in-memory intent would skip.
        started.writeToParcel(parcel, 0);
        // Rewinds to the start before reading; without it createFromParcel would read from the end
        // of the written data.
        parcel.setDataPosition(0);
        Q22faRemoteMessage request = Intent.CREATOR.createFromParcel(parcel)
                .getParcelableExtra(UserAuthorizationActivity.REMOTE_MESSAGE);
        assertEquals("111", request.getAuthenticationCode());
        // device_id from the push data must survive the parcel trip inside getData().
        assertEquals("device-111", request.getData().get("device_id"));
        // The foreground path posts no notification.
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void inBackgroundShowsNotificationWithAuthorizeAndDeny() {
        TwoFactorTestSupport.putAppInBackground(app);

        assertTrue(entryPoint.willConsumeNotification(app, pushMessage("SAC_VIA_PUSH", "222")));

        // The background path starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        // get(0) throws if nothing was posted, so this also asserts that a notification exists.
        Notification notification = notifications().get(0);
        assertEquals("sac", notification.getChannelId());
        // The title is the push's body string.
        assertEquals("Approve sign-in 222?", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Authorize", notification.actions[0].title.toString());
        assertEquals("Deny", notification.actions[1].title.toString());
        // Tapping the notification body opens the same authorization screen as the foreground
        // path.
        Intent content = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UserAuthorizationActivity.class.getName(), content.getComponent().getClassName());
    }

    @Test
    public void otherTagIsLeftForTheNextModule() {
        // False leaves the message unhandled, and nothing is started or posted.
        assertFalse(entryPoint.willConsumeNotification(app, pushMessage("OTHER", "333")));

        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(notifications().isEmpty());
    }
}

/*
 * Tests PushSettingsActivity on top of PushScreensTestBase. The switch is on only when the stored
 * SecureStorage user id matches the user who enrolled; another user's tap gets an alert. Turning
 * the switch on opens the enrollment prompt, and turning it off unenrolls. When OS notifications
 * are disabled, a settings dialog decides, and the switch is checked again on resume. The sac and
 * security-alert links, the close button and the sacViaPush setting are also covered. start()
 * returns the controller so tests can pause and resume.
 */
package com.q2.push.pushsettings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.q2.app.core.utils.SecureStorage;
import com.q2.app.core.utils.Settings;
import com.q2.push.PushScreensTestBase;
import com.q2.push.R;
import com.q2.push.enrollmentprompt.PushEnrollmentActivity;
import com.q2.sdk_interfaces.SdkUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PushSettingsActivityTest extends PushScreensTestBase {

    private ActivityController<PushSettingsActivity> start() {
        return Robolectric.buildActivity(PushSettingsActivity.class,
                PushSettingsActivity.createIntent(app, new SdkUtils())).setup();
    }

    private static SwitchCompat pushSwitch(Activity activity) {
        return activity.findViewById(R.id.push_settings_enable_switch);
    }

    /** A user's tap: the switch is pressed while it toggles. */
    private static void tap(Activity activity) {
        pushSwitch(activity).setPressed(true);
        pushSwitch(activity).performClick();
        pushSwitch(activity).setPressed(false);
        // Idling afterwards runs whatever the toggle posted, such as showing a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int button) {
        // The "SETTINGS_DIALOG" fragment's dialog is cast to the framework
        // android.app.AlertDialog, so the cast fails if the fragment builds another dialog type.
        OsPushNotificationSettingsDialog dialog = (OsPushNotificationSettingsDialog)
                ((PushSettingsActivity) activity).getSupportFragmentManager().findFragmentByTag("SETTINGS_DIALOG");
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String nextStarted(Activity activity) {
        // This removes the started intent from the shadow's queue, and throws if nothing was
        // started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void switchIsOnOnlyForTheEnrolledUserAndAnotherUserGetsTheAlert() throws Exception {
        enrollAs("42", false);
        // The stored user id "42" matches the q2token used to enroll, so the switch starts
        // checked.
        new SecureStorage(app).saveUserId("42");
        assertTrue(pushSwitch(start().get()).isChecked());

        // With user "7" stored, the same enrollment does not count: the switch is off, and a tap
        // shows an alert without checking it or starting anything.
        new SecureStorage(app).saveUserId("7");
        PushSettingsActivity activity = start().get();
        assertFalse(pushSwitch(activity).isChecked());
        tap(activity);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(pushSwitch(activity).isChecked());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void turningOnOpensThePromptAndTurningOffUnenrolls() throws Exception {
        PushSettingsActivity activity = start().get();
        // On a device that is not enrolled, turning the switch on starts PushEnrollmentActivity.
        tap(activity);
        assertEquals(PushEnrollmentActivity.class.getName(), nextStarted(activity));

        enrollAs("42", false);
        new SecureStorage(app).saveUserId("42");
        // For the enrolled user, one tap turns push off; the unenrollment is asynchronous, so the
        // test waits until push reads disabled locally before checking the server.
        tap(start().get());
        waitUntil(() -> !push().isPushEnabled());
        assertFalse(enabledOnServer(server));
    }

    @Test
    public void withOsNotificationsOffTheSettingsDialogDecides() throws Exception {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Notifications are disabled at OS level, so every tap shows the settings dialog first.
        shadowOf(notifications).setNotificationsEnabled(false);
        ActivityController<PushSettingsActivity> controller = start();
        PushSettingsActivity activity = controller.get();

        tap(activity);
        // The negative button leaves the switch off.
        click(activity, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(pushSwitch(activity).isChecked());

        tap(activity); // dismissed with back
        // Cancelling the dialog, as back would, also leaves it off.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pushSwitch(activity).isChecked());

        tap(activity);
        click(activity, DialogInterface.BUTTON_POSITIVE);
        Intent osSettings = shadowOf(activity).getNextStartedActivity();
        // The positive button opens the app's notification settings screen.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", osSettings.getAction());
        // Pausing and resuming stands for a return from the OS screen; notifications are still
        // disabled, so the switch stays off and no prompt is started.
        controller.pause().resume(); // still off there
        assertFalse(pushSwitch(activity).isChecked());
        assertNull(shadowOf(activity).getNextStartedActivity());

        tap(activity);
        click(activity, DialogInterface.BUTTON_POSITIVE);
        // The settings intent is taken out of the queue, so nextStarted below sees the prompt.
        shadowOf(activity).getNextStartedActivity();
        // Notifications are enabled before the resume, so the switch turns on and the enrollment
        // prompt starts.
        shadowOf(notifications).setNotificationsEnabled(true);
        controller.pause().resume();
        assertTrue(pushSwitch(activity).isChecked());
        assertEquals(PushEnrollmentActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void linksAndClose() throws Exception {
        PushSettingsActivity activity = start().get();
        activity.findViewById(R.id.push_settings_sac_link_container).performClick();
        assertEquals(PushEnrollmentActivity.class.getName(), nextStarted(activity));

        activity.findViewById(R.id.push_settings_security_alerts_link_container).performClick();
        // The security-alerts link returns the route "settings/alerts" in the result intent and
        // finishes.
        assertEquals("settings/alerts", shadowOf(activity).getResultIntent()
                .getStringExtra("com.q2.module_interfaces.push.route_transition"));
        assertTrue(activity.isFinishing());

        // A fresh activity is needed because the previous one is finishing.
        activity = start().get();
        activity.findViewById(R.id.push_settings_close_button).performClick();
        assertTrue(activity.isFinishing());

        // With sacViaPush false, the sac link is hidden and the description switches to the
        // non-2fa auto-enroll warning.
        Settings.getInstance().updateSettings(new JSONObject().put("sacViaPush", false), app);
        activity = start().get();
        assertEquals(View.GONE, activity.findViewById(R.id.push_settings_sac_link_container).getVisibility());
        assertEquals(activity.getString(R.string._t_mob_push_non_2fa_auto_enroll_warning_label),
                ((TextView) activity.findViewById(R.id.push_settings_enable_description_textview)).getText().toString());
    }
}

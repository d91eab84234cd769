package com.q2.push.pushsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
    private static void tap(SwitchCompat pushSwitch) {
        pushSwitch.setPressed(true);
        pushSwitch.performClick();
        pushSwitch.setPressed(false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextStartedActivity(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void switchIsOnOnlyForTheEnrolledSignedInUser() throws Exception {
        enrollAs("42", false);
        new SecureStorage(app).saveUserId("42");
        assertTrue(pushSwitch(start().get()).isChecked());

        new SecureStorage(app).saveUserId("7");
        assertFalse(pushSwitch(start().get()).isChecked());
    }

    @Test
    public void turningOnOpensThePromptAndTurningOffUnenrolls() throws Exception {
        PushSettingsActivity activity = start().get();
        tap(pushSwitch(activity));
        assertEquals(PushEnrollmentActivity.class.getName(), nextStartedActivity(activity));

        enrollAs("42", false);
        new SecureStorage(app).saveUserId("42");
        activity = start().get();
        tap(pushSwitch(activity));
        waitUntil(() -> !push().isPushEnabled());
        assertFalse(server.pushTarget(push().getPushDeviceID()).get("enabled").getAsBoolean());
    }

    @Test
    public void turningOnWhileAnotherUserIsEnrolledShowsTheSecondUserAlert() throws Exception {
        enrollAs("42", false);
        new SecureStorage(app).saveUserId("7");
        PushSettingsActivity activity = start().get();

        tap(pushSwitch(activity));

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(pushSwitch(activity).isChecked());
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
        // the switch going back off counts as the user's change too, and that unenrolls: let it end
        waitUntil(() -> !push().isPushEnabled());
    }

    @Test
    public void withOsNotificationsOffTheSettingsDialogDecides() throws Exception {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        shadowOf(notifications).setNotificationsEnabled(false);
        ActivityController<PushSettingsActivity> controller = start();
        PushSettingsActivity activity = controller.get();

        tap(pushSwitch(activity));
        settingsDialog(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pushSwitch(activity).isChecked());

        tap(pushSwitch(activity));
        settingsDialog(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent osSettings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", osSettings.getAction());
        assertEquals(app.getPackageName(), osSettings.getStringExtra("android.provider.extra.APP_PACKAGE"));

        shadowOf(notifications).setNotificationsEnabled(true);
        controller.pause().resume();
        assertTrue(pushSwitch(activity).isChecked());
        assertEquals(PushEnrollmentActivity.class.getName(), nextStartedActivity(activity));
    }

    private static AlertDialog settingsDialog(PushSettingsActivity activity) {
        OsPushNotificationSettingsDialog dialog = (OsPushNotificationSettingsDialog)
                activity.getSupportFragmentManager().findFragmentByTag("SETTINGS_DIALOG");
        return (AlertDialog) dialog.getDialog();
    }

    @Test
    public void linksAndClose() throws Exception {
        PushSettingsActivity activity = start().get();
        activity.findViewById(R.id.push_settings_sac_link_container).performClick();
        assertEquals(PushEnrollmentActivity.class.getName(), nextStartedActivity(activity));

        activity.findViewById(R.id.push_settings_security_alerts_link_container).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("settings/alerts", shadowOf(activity).getResultIntent()
                .getStringExtra("com.q2.module_interfaces.push.route_transition"));

        activity = start().get();
        activity.findViewById(R.id.push_settings_close_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sacLinkIsHiddenWhenSacViaPushIsNotAllowed() throws Exception {
        Settings.getInstance().updateSettings(new JSONObject().put("sacViaPush", false), app);
        PushSettingsActivity activity = start().get();
        assertEquals(View.GONE, activity.findViewById(R.id.push_settings_sac_link_container).getVisibility());
        assertEquals(activity.getString(R.string._t_mob_push_non_2fa_auto_enroll_warning_label),
                ((TextView) activity.findViewById(R.id.push_settings_enable_description_textview)).getText().toString());
    }
}

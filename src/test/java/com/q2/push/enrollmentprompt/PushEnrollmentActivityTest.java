/*
 * Tests PushEnrollmentActivity against the stub web service from PushScreensTestBase. Allow
 * enrolls the device and returns a result intent, or first asks for POST_NOTIFICATIONS if that
 * permission is missing. Deny unenrolls only after confirmation. The learn-more link, the close
 * button and the sac checkbox are covered too, including the checkbox state taken from an earlier
 * enrollment. Each start() builds a fresh activity through setup().
 */
package com.q2.push.enrollmentprompt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.q2.app.core.utils.Settings;
import com.q2.module_interfaces.PushStatus;
import com.q2.push.PushScreensTestBase;
import com.q2.push.R;
import com.q2.sdk_interfaces.SdkUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PushEnrollmentActivityTest extends PushScreensTestBase {
    /**
     * Prefix of the result extra keys, as in KEY + "fcm_token".
     */
    private static final String KEY = "com.q2.module_interfaces.push.";

    private PushEnrollmentActivity start() {
        return Robolectric.buildActivity(PushEnrollmentActivity.class,
                PushEnrollmentActivity.createIntent(app, new SdkUtils())).setup().get();
    }

    @Test
    public void allowEnrollsAndReturnsTheResultForMainActivity() throws Exception {
        // With the permission granted beforehand, Allow goes straight to enrollment instead of
        // asking for the permission.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        PushEnrollmentActivity activity = start();
        ((CheckBox) activity.findViewById(R.id.push_enrollment_sac_checkbox)).setChecked(true);

        activity.findViewById(R.id.push_enrollment_allow_button).performClick();
        // Enrollment answers asynchronously, so the test polls until the activity finishes.
        waitUntil(activity::isFinishing);

        Intent result = shadowOf(activity).getResultIntent();
        // The status is sent as a PushStatus ordinal; -1 would mean the extra is missing.
        assertEquals(PushStatus.ON.ordinal(), result.getIntExtra(KEY + "success_status", -1));
        assertEquals("token-1", result.getStringExtra(KEY + "fcm_token"));
        // The nickname extra equals Build.MODEL.
        assertEquals(Build.MODEL, result.getStringExtra(KEY + "device_nickname"));
        // The checked sac box leads to isEnabledForSAC, alongside account and security alerts and
        // the server-side enabled flag.
        assertTrue(enabledOnServer(server) && push().getPushEnabledForAccountAlerts()
                && push().getPushEnabledForSecAlerts() && push().isEnabledForSAC());
    }

    @Test
    public void withoutTheNotificationGrantAllowAsksFirst() throws Exception {
        PushEnrollmentActivity activity = start();
        activity.findViewById(R.id.push_enrollment_allow_button).performClick();
        // Without the grant, Allow only requests POST_NOTIFICATIONS and enrolls nothing yet.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);

        // The permission result is delivered by hand, with the recorded request code.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // After a denial the activity stays open, and the server holds no target for this device.
        assertNull(server.pushTarget(push().getPushDeviceID()));

        // A later grant with the same request code goes on to enroll and finish.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitUntil(activity::isFinishing);
        assertTrue(push().isPushEnabled());
    }

    @Test
    public void denyAsksAndUnenrollsOnlyOnConfirm() throws Exception {
        // The user is enrolled before start, so Deny has something to undo.
        enrollAs("42", false);
        PushEnrollmentActivity activity = start();

        activity.findViewById(R.id.push_enrollment_deny_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertTrue(push().isPushEnabled());

        activity.findViewById(R.id.push_enrollment_deny_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(activity::isFinishing);
        assertFalse(push().isPushEnabled() || enabledOnServer(server));
    }

    @Test
    public void learnMoreCloseAndTheStoredSacChoice() throws Exception {
        // Enrolling with sac set makes the new activity start with the checkbox already checked.
        enrollAs("42", true);
        PushEnrollmentActivity activity = start();
        assertTrue(((CheckBox) activity.findViewById(R.id.push_enrollment_sac_checkbox)).isChecked());

        activity.findViewById(R.id.push_enrollment_learn_more_text).performClick();
        Intent learnMore = shadowOf(activity).getNextStartedActivity();
        assertEquals(PushEnrollmentLearnMoreActivity.class.getName(), learnMore.getComponent().getClassName());
        // Building the learn-more activity from the intent that was started checks that it can be
        // set up with those extras.
        Robolectric.buildActivity(PushEnrollmentLearnMoreActivity.class, learnMore).setup();

        activity.findViewById(R.id.push_enrollment__close_button).performClick();
        assertTrue(activity.isFinishing());

        // With sacViaPush false, a newly started prompt hides sac_group.
        Settings.getInstance().updateSettings(new JSONObject().put("sacViaPush", false), app);
        assertEquals(View.GONE, start().findViewById(R.id.sac_group).getVisibility());
    }
}

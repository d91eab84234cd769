/*
 * Robolectric tests that drive BiometricsSettingsActivity while the shadow BiometricManager
 * reports the device as enrolled or not, then check the switch, the enabled flag in
 * InboundSsoAuthModule's shared preferences, and the "SystemBiometricsEnrollment" dialog fragment.
 * setUp clears MobModuleStore's static instance and takes the shadow manager. Each test then calls
 * launch with an enrollment state before using toggle, moduleFlag or enrollmentDialog, since those
 * read the activity and switch that launch stores. Enrolled devices flip the flag directly.
 * Unenrolled devices get an enrollment offer, and the switch turns on only after enrollment
 * returns.
 */
package com.q2.app.core.ui.biometrics_settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.q2.app.core.modules.MobModuleStore;
import com.q2.inbound_sso.InboundSsoAuthModule;
import com.q2.q2_ui_components.theme.Theme;
import com.q2.sdk_interfaces.SdkUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.util.ReflectionHelpers;

/** The biometrics switch of the sign-in module and the offer to enroll biometric data. */
@RunWith(RobolectricTestRunner.class)
public class BiometricsSettingsActivityTest {
    /**
     * One application instance backs the preferences, the biometric manager and the launch intent,
     * so all of them see the same state.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private ShadowBiometricManager biometrics;
    private BiometricsSettingsActivity activity;
    private SwitchCompat biometricsSwitch;

    @Before
    public void setUp() {
        // The store keeps its module, made with an earlier test's application.
        ReflectionHelpers.setStaticField(MobModuleStore.class, "instance", null);
        // The shadow wraps the application's own BiometricManager, so setCanAuthenticate in launch
        // changes what the activity's manager reports.
        biometrics = Shadow.extract(app.getSystemService(BiometricManager.class));
    }

    /**
     * The enrollment state is set before the activity is built, so it is already in place when
     * setup() runs create, start and resume; the switch is cached for the helpers.
     */
    private void launch(boolean enrolled) {
        biometrics.setCanAuthenticate(enrolled);
        Intent intent = new Intent(app, BiometricsSettingsActivity.class).putExtra("sdkUtils", new SdkUtils());
        activity = Robolectric.buildActivity(BiometricsSettingsActivity.class, intent).setup().get();
        biometricsSwitch = activity.getBinding().biometricsSwitch;
    }

    private void toggle() {
        biometricsSwitch.performClick();
        // Idling the main looper runs work the click posted, such as committing the enrollment
        // dialog fragment, so assertions see the state after the click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The default is false, so a missing key reads as off.
     */
    private boolean moduleFlag() {
        return app.getSharedPreferences(InboundSsoAuthModule.PREFS, Context.MODE_PRIVATE)
                .getBoolean(InboundSsoAuthModule.KEY_BIOMETRICS_ENABLED, false);
    }

    /**
     * If no fragment has that tag, dialog is null and getDialog() throws NullPointerException, so
     * call this only after toggling on an unenrolled device.
     */
    private AlertDialog enrollmentDialog() {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("SystemBiometricsEnrollment");
        return (AlertDialog) dialog.getDialog();
    }

    @Test
    public void switchShowsTheModuleFlagAndStaysOnWhileEnrolled() {
        // commit() writes synchronously, so the flag is stored before launch builds the activity
        // and its first read sees true.
        app.getSharedPreferences(InboundSsoAuthModule.PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(InboundSsoAuthModule.KEY_BIOMETRICS_ENABLED, true).commit();
        launch(true);
        assertTrue(biometricsSwitch.isChecked());
        assertEquals("Biometrics", activity.getSupportActionBar().getTitle());
        // The toolbar must have a ColorDrawable background or the cast fails; its color must equal
        // the theme's parsed mobNavBarBg value.
        assertEquals(Color.parseColor(Theme.getThemeColors(app).mobNavBarBg),
                ((ColorDrawable) activity.getBinding().settingsToolbar.getBackground()).getColor());

        toggle();
        assertFalse(biometricsSwitch.isChecked());
        assertFalse(moduleFlag());
        toggle();
        assertTrue(biometricsSwitch.isChecked());
        assertTrue(moduleFlag());
        // On an enrolled device, turning the switch back on adds no enrollment offer.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("SystemBiometricsEnrollment"));

        assertTrue(activity.onSupportNavigateUp());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notEnrolledGoesBackOffAndYesEnrollsThenTurnsItOn() {
        // With nothing enrolled and no stored flag, the switch starts off.
        launch(false);
        assertFalse(biometricsSwitch.isChecked());
        toggle();
        // The tap does not stick: the switch snaps back off and the enrollment dialog is shown
        // instead.
        assertFalse(biometricsSwitch.isChecked());

        enrollmentDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This returns the intent started through startActivityForResult and removes it from the
        // shadow's queue.
        ShadowActivity.IntentForResult enroll = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_BIOMETRIC_ENROLL, enroll.intent.getAction());

        // Enrollment is marked done before the result arrives, so the activity's check on the
        // result finds the device enrolled.
        biometrics.setCanAuthenticate(true);
        // receiveResult matches the stored intent and delivers RESULT_OK with no data intent.
        shadowOf(activity).receiveResult(enroll.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(biometricsSwitch.isChecked());
    }

    @Test
    public void noToTheEnrollmentOfferLeavesTheSwitchOff() {
        launch(false);
        toggle();
        enrollmentDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A null result means the negative button started no enrollment screen.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(biometricsSwitch.isChecked());
        // A RoboMenuItem with android.R.id.home stands for the Up button through the options-menu
        // path, alongside onSupportNavigateUp in the first test.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(activity.isFinishing());
    }
}

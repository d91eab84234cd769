/*
 * Declares the screen operations the presenter calls; the presenter decides when, the implementing
 * screen decides how.
 */
package com.q2.push.pushsettings;

/**
 * The push settings screen as its presenter drives it.
 */
public interface PushSettingsView {
    void setPushSwitchChecked(boolean checked);

    void showSecondUserAlert();

    void launchPushEnrollment();

    void showOsSettingsDialog(OsPushNotificationSettingsDialog.SettingsDialogListener listener);
}

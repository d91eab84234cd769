/*
 * Shows an alert asking the user to open the system notification settings for this app and reports
 * the choice through an optional listener. The positive button opens the settings screen and then
 * calls onGoToSettings. The negative button, Back, or a tap outside the dialog each end in
 * onCancel. The listener is held only in a plain field, not in the saved instance state, so it
 * must be set before show.
 */
package com.q2.push.pushsettings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.q2.push.R;

/**
 * A dialog that asks users to open the OS notification settings
 */

public class OsPushNotificationSettingsDialog extends DialogFragment {

    /**
     * The presenter implements this to learn whether the user went to settings or backed out.
     */
    interface SettingsDialogListener {
        void onGoToSettings();
        void onCancel();
    }
    private SettingsDialogListener listener;

    /**
     * Sends both the older "app_package"/"app_uid" extras and Settings.EXTRA_APP_PACKAGE so the
     * per-app notification screen opens on both older and newer Android releases. getActivity()
     * must be non-null, which holds while a button click is being handled.
     */
    private void openOsNotificationSettings() {
        final Intent intent = new Intent();
        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");

        intent.putExtra("app_package", getActivity().getPackageName());
        intent.putExtra("app_uid", getActivity().getApplicationInfo().uid);

        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
        startActivity(intent);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string._t_mob_push_warning);
        builder.setMessage(R.string._t_mob_push_alert_message);
        builder.setPositiveButton(R.string._t_mob_gotosettings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openOsNotificationSettings();
                if (listener != null) {
                    listener.onGoToSettings();
                }
            }
        });
        builder.setNegativeButton(R.string._t_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        return builder.create();
    }

    /**
     * Back or a tap outside dismisses the dialog as cancel does, so the caller unchecks the switch
     * here too.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // AlertDialog buttons dismiss rather than cancel, so this does not also run after the
        // negative button, and the listener hears onCancel only once.
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Null is allowed; both buttons and onCancel check for it before calling.
     */
    public void setListener(SettingsDialogListener listener) {
        this.listener = listener;
    }
}

/*
 * Checks the active network each time displayOrHideNoNetworkDialog is called, then either
 * dismisses or shows one dialog, which it builds on first need and reuses. Nothing here listens
 * for network changes, so the caller decides when to check.
 */
package com.q2.app.core.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.q2.app.core.R;
import com.q2.app.core.ui.MainActivity;

/** Shows the no-network dialog while the device has no connection, and hides it once it has one. */
public class ConnectivityMonitor {
    private final MainActivity activity;
    private AlertDialog noNetworkDialog;

    public ConnectivityMonitor(MainActivity activity) {
        this.activity = activity;
    }

    public void displayOrHideNoNetworkDialog() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();

        // When connected, any dialog is dismissed but kept, so the next loss of network shows the
        // same instance again.
        if (network != null && network.isConnected()) {
            if (noNetworkDialog != null) {
                noNetworkDialog.dismiss();
            }
            return;
        }

        // The dialog is built once per monitor, and its OK button has no listener beyond closing
        // it.
        if (noNetworkDialog == null) {
            noNetworkDialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string._t_mob_error_no_network_title)
                    .setMessage(R.string._t_mob_error_no_network_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
        noNetworkDialog.show();
    }
}

/*
 * Builds intents for launcher shortcuts.
 */
package com.q2.app.core.utils;

import android.content.Intent;
import android.net.Uri;

/**
 * Intents behind the launcher shortcuts.
 */
public class ShortCuts {

    /** Opens the dialer with the financial institution's number filled in. */
    public static Intent getIntentToCallFI(String phoneNumber) {
        // ACTION_DIAL only fills in the number; the user still places the call, so no call
        // permission is needed.
        return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
    }
}

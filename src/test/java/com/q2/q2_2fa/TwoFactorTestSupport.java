/*
 * Helpers shared by the two-factor tests. pushMessage builds the RemoteMessage the tests feed to
 * EntryPoint, and putAppInBackground makes the process look backgrounded to ActivityManager.
 * awaitAnswers polls the stub server for answers that can arrive after the call that sent them has
 * returned.
 */
package com.q2.q2_2fa;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

import stubserver.MobileWsServer;

/** Shared setup for the two-factor tests. */
public final class TwoFactorTestSupport {
    private TwoFactorTestSupport() {
    }

    /** A data message as the web service sends it for a two-factor request. */
    public static RemoteMessage pushMessage(String tag, String code) {
        Bundle data = new Bundle();
        data.putString("tag", tag);
        // Every field is derived from code, so a message for 222 carries body Approve sign-in
        // 222?, session_guid guid-222 and device_id device-222; tests find notifications by the
        // code inside that body.
        data.putString("body", "Approve sign-in " + code + "?");
        data.putString("authentication_code", code);
        data.putString("session_guid", "guid-" + code);
        data.putString("device_id", "device-" + code);
        return new RemoteMessage(data);
    }

    /** Makes the system report this process as not in front of the user. */
    public static void putAppInBackground(Context context) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // The entry must carry this process's own pid to be taken as the app's process.
        info.pid = Process.myPid();
        // IMPORTANCE_CACHED ranks below foreground, so a check for foreground importance sees the
        // app as not in front.
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Replaces the list of running processes the shadow reports with this single entry.
        shadowOf(activityManager).setProcesses(Collections.singletonList(info));
    }

    /** Waits up to five seconds for the server to have recorded {@code count} answers. */
    public static List<JsonObject> awaitAnswers(MobileWsServer server, int count)
            throws InterruptedException {
        // At most 100 waits of 50 ms, five seconds in all. It stops early once count answers
        // exist; on timeout it returns whatever is there and leaves the caller's asserts to fail.
        for (int i = 0; i < 100 && server.twoFactorAnswers().size() < count; i++) {
            Thread.sleep(50);
        }
        // twoFactorAnswers returns a fresh copy, so answers recorded later do not appear in the
        // list handed back.
        return server.twoFactorAnswers();
    }
}

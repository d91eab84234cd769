/*
 * Holds one push target as read from JSON and turns its text timestamp into epoch milliseconds for
 * comparison.
 */
package com.q2.app.ws.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A device's push target as the mobile web service returns it (Gson fills the fields).
 */
public class PushResponseEntity {
    public int userId;
    public String nickName;
    public String gcmToken;
    public boolean enabled;
    public boolean deleted;
    public boolean useForAlerts;
    public boolean useForSecAlerts;
    public boolean useForSAC;
    /** When the server last changed this target, ISO 8601 in UTC, e.g. 2024-05-01T12:00:00.000Z. */
    public String serverSyncTime;

    /**
     * The server sync time in milliseconds since the epoch, or 0 when it is missing or unreadable.
     */
    public long getServerSyncTimeAsDateTime() {
        if (serverSyncTime == null) {
            return 0;
        }
        // The 'Z' is quoted, so it is matched as a letter and no zone is read from the text.
        // Setting UTC below makes the fields count as UTC; without it the device's zone would
        // shift the result.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // The example value gives 1714564800000. A value without milliseconds, such as
            // 12:00:00Z, fails to parse and returns 0.
            return format.parse(serverSyncTime).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}

/*
 * Carries the three values of an activity's permission result unchanged; the arrays are stored as
 * passed, and grantResults[i] belongs to permissions[i], as in Android's
 * onRequestPermissionsResult.
 */
package com.q2.app.core.events.core;

/** A runtime permission result, passed on to bus subscribers. */
public class PermissionsResultEvent {
    private final int requestCode;
    private final String[] permissions;
    private final int[] grantResults;

    public PermissionsResultEvent(int requestCode, String[] permissions, int[] grantResults) {
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.grantResults = grantResults;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public int[] getGrantResults() {
        return grantResults;
    }
}

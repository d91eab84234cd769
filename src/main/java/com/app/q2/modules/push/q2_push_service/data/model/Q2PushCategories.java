/*
 * A three-flag value object; its field names become the JSON keys when Gson writes it, both for
 * storage and for the web-service request body.
 */
package com.app.q2.modules.push.q2_push_service.data.model;

/**
 * The kinds of push a device takes: account alerts, security alerts and SAC (two-factor) requests.
 * Stored as JSON through Gson; equal when all three flags are.
 */
public class Q2PushCategories {
    /**
     * Gson uses these field names as JSON keys, so renaming one changes what is stored and sent.
     */
    private boolean useForAlerts;
    private boolean useForSecAlerts;
    private boolean useForSAC;

    /** All categories off. */
    public Q2PushCategories() {
    }

    public Q2PushCategories(boolean useForAlerts, boolean useForSecAlerts, boolean useForSAC) {
        this.useForAlerts = useForAlerts;
        this.useForSecAlerts = useForSecAlerts;
        this.useForSAC = useForSAC;
    }

    public boolean isUseForAlerts() {
        return useForAlerts;
    }

    public boolean isUseForSecAlerts() {
        return useForSecAlerts;
    }

    public boolean isUseForSAC() {
        return useForSAC;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Q2PushCategories)) return false;
        Q2PushCategories that = (Q2PushCategories) o;
        return useForAlerts == that.useForAlerts
                && useForSecAlerts == that.useForSecAlerts
                && useForSAC == that.useForSAC;
    }

    @Override
    public int hashCode() {
        // Packs the flags into bits: alerts 4, security 2, SAC 1. This gives each combination a
        // distinct value from 0 to 7; for example (true, false, true) hashes to 5. Objects equal
        // under equals therefore always share a hash.
        return (useForAlerts ? 4 : 0) + (useForSecAlerts ? 2 : 0) + (useForSAC ? 1 : 0);
    }
}

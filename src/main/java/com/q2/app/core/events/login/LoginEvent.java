/*
 * Immutable pairing of a login step with a loading-dialog flag.
 */
package com.q2.app.core.events.login;

/** A step of signing in or out. */
public class LoginEvent {
    public enum LoginAction {
        LOGGING_IN,
        SUCCESS,
        FAILED,
        LOGGEDOFF,
        NATIVE_ENROLL
    }

    private final LoginAction action;
    private final boolean showLoading;

    public LoginEvent(LoginAction action) {
        // Defaults showLoading to true, so a plain LoginEvent(LOGGING_IN) shows the loading
        // dialog.
        this(action, true);
    }

    public LoginEvent(LoginAction action, boolean showLoading) {
        this.action = action;
        this.showLoading = showLoading;
    }

    public LoginAction getAction() {
        return action;
    }

    /** For LOGGING_IN: whether the loading dialog shows. */
    public boolean isShowLoading() {
        return showLoading;
    }
}

package com.q2.app.core.events.login;

/** The web service refused a sign-in. */
public class FailedLoginResponseEvent {
}

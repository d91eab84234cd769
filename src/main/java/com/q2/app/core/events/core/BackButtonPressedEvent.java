package com.q2.app.core.events.core;

/** The back button was pressed; posted only when something subscribes to it. */
public class BackButtonPressedEvent {
}

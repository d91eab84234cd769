package com.q2.app.core.events.core;

/** Asks the web content to drop its input focus. */
public class ClearFocusEvent {
}

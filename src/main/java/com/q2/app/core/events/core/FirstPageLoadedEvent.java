package com.q2.app.core.events.core;

/** The WebView finished loading its first page. */
public class FirstPageLoadedEvent {
}

package com.q2.app.core.events.core;

/** Online content stops reacting while a native transition runs. */
public class FreezeOnlineEvent {
}

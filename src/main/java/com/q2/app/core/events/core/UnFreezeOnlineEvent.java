package com.q2.app.core.events.core;

/** Online content reacts again after a native transition ended. */
public class UnFreezeOnlineEvent {
}

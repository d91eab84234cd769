/*
 * Carries one count exactly as posted; nothing checks its range, so zero or negative values pass
 * through unchanged.
 */
package com.q2.app.core.events.core;

/** The number of unread messages, shown as the messages item's badge. */
public class UpdateUnreadCountEvent {
    private final int unreadMessageCount;

    public UpdateUnreadCountEvent(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }
}

/*
 * Gives the whole app one handle on the EventBus default bus. getInstance creates the single
 * wrapper lazily under a class lock. Every method forwards to EventBus.getDefault(), so the
 * wrapper holds no state of its own, and events posted through it reach the subscribers registered
 * through it. Sticky events stay on the bus until they are removed, and they are handed to
 * subscribers that register later.
 */
package com.q2.app.core.events;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus: a thin wrapper over the EventBus default bus, which the activities, the web
 * bridge and the modules share.
 */
public class ObserverBus {
    /**
     * Assigned only by getInstance, on its first call.
     */
    private static ObserverBus instance;

    public static synchronized ObserverBus getInstance() {
        if (instance == null) {
            instance = new ObserverBus();
        }
        return instance;
    }

    public void postToDefault(Object event) {
        EventBus.getDefault().post(event);
    }

    public void postStickyToDefault(Object event) {
        EventBus.getDefault().postSticky(event);
    }

    public <T> T getStickyEventFromDefault(Class<T> eventType) {
        return EventBus.getDefault().getStickyEvent(eventType);
    }

    public void removeStickyEventFromDefault(Class<?> eventType) {
        EventBus.getDefault().removeStickyEvent(eventType);
    }

    public boolean isRegisteredToDefault(Object subscriber) {
        return EventBus.getDefault().isRegistered(subscriber);
    }

    public void registerToDefault(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public void unregisterFromDefault(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public boolean defaultHasSubscriberForEvent(Class<?> eventType) {
        return EventBus.getDefault().hasSubscriberForEvent(eventType);
    }
}

/*
 * Immutable request holding an action and a list of drawer items. ADD hands over the full list,
 * SELECT a single item, and the one-argument action constructor an empty list.
 */
package com.q2.app.core.events.core;

import com.q2.app.core.models.DrawerItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A drawer request: OPEN the drawer, ADD (rebuild) its items, or SELECT the item to navigate to.
 */
public class DrawerEvent {
    public enum Action {
        OPEN,
        ADD,
        SELECT
    }

    private final Action action;
    private final List<DrawerItem> drawerItems;

    public DrawerEvent(Action action) {
        // An empty list rather than null, so getDrawerItem returns null instead of throwing for an
        // event built this way.
        this(action, new ArrayList<>());
    }

    public DrawerEvent(Action action, List<DrawerItem> drawerItems) {
        this.action = action;
        this.drawerItems = drawerItems;
    }

    /** Selects one item. */
    public DrawerEvent(DrawerItem drawerItem) {
        this(Action.SELECT, Collections.singletonList(drawerItem));
    }

    public Action getAction() {
        return action;
    }

    public Iterable<DrawerItem> getDrawerItems() {
        return drawerItems;
    }

    /** The selected item, or null when there is none. */
    public DrawerItem getDrawerItem() {
        // Only the first item counts; for a list [a, b] it returns a.
        return drawerItems.isEmpty() ? null : drawerItems.get(0);
    }
}

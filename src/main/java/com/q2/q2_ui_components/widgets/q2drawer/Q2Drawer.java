/*
 * Builds the drawer as a vertical stack: a ScrollView holding the menu column takes whatever
 * height the ad container below it leaves. Rows and groups go into the menu and into two lists.
 * The groups list reaches each group's parent row. The items list holds top-level rows plus the
 * children each group had when it was added. Each colour setter stores its value and repaints
 * every listed row, choosing active or plain colours by comparing each row with selectedItem, so
 * assigning selectedItem repaints nothing until the next setter runs. Taps on group rows keep
 * expandedItem pointing at the one open group.
 */
package com.q2.q2_ui_components.widgets.q2drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.q2.q2_ui_components.widgets.q2ad.Q2AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation drawer's content: a scrolling list of rows and groups, with an ad at the bottom.
 * The colour setters restyle every row at once; the selected row takes the active colours.
 */
public class Q2Drawer extends LinearLayout {
    /**
     * Compared by identity in applyColors(Q2DrawerItem); it may be a top-level row or a group's
     * child.
     */
    public Q2DrawerItem selectedItem;
    /**
     * The one group left open; null when every group is collapsed or after clearDrawer.
     */
    public Q2DrawerItemGroup expandedItem;

    private final LinearLayout menu;
    private final FrameLayout adContainer;
    /**
     * Top-level rows and group children, but not group parent rows, which applyColors reaches
     * through groups instead.
     */
    private final List<Q2DrawerItem> items = new ArrayList<>();
    private final List<Q2DrawerItemGroup> groups = new ArrayList<>();

    private int itemBackgroundColor, iconColor, badgeColor, badgeTextColor, textColor, indicatorColor;
    private int childrenBackgroundColor, childrenTextColor, childrenDividerColor;
    private int activeItemBackgroundColor, activeChildBackgroundColor;
    private int activeItemTextColor, activeChildTextColor, activeItemIconColor, activeChildIconColor;

    public Q2Drawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        ScrollView scrollView = new ScrollView(context);
        menu = new LinearLayout(context);
        menu.setOrientation(VERTICAL);
        scrollView.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 lets the scroll view fill whatever the wrap-content ad container
        // does not use, which keeps the ad at the bottom.
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        adContainer = new FrameLayout(context);
        addView(adContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void addDrawerItem(Q2DrawerItem item) {
        items.add(item);
        // The row is not painted here; it keeps its default colours until a colour setter next
        // runs.
        menu.addView(item);
    }

    /** Adds the group; tapping its row expands it and collapses the group expanded before. */
    public void addDrawerItemGroup(Q2DrawerItemGroup group) {
        groups.add(group);
        // Copies only the children present now. Children added to the group afterwards are neither
        // painted nor found by findItemsByRoute, so fill the group before adding it.
        items.addAll(group.children);
        // Replaces any click listener the parent row already had.
        group.parentItem.setOnClickListener(v -> {
            if (group.isExpanded()) {
                group.collapse();
                expandedItem = null;
            } else {
                // Closing the previous group first keeps at most one group open; e.g. with A open,
                // tapping B collapses A, expands B and sets expandedItem to B.
                if (expandedItem != null) {
                    expandedItem.collapse();
                }
                group.expand();
                expandedItem = group;
            }
        });
        menu.addView(group);
    }

    public void clearDrawer() {
        // Leaves the ad container and all stored colours in place, so rows added afterwards take
        // those colours at the next setter call.
        menu.removeAllViews();
        items.clear();
        groups.clear();
        selectedItem = null;
        expandedItem = null;
    }

    /** Rows, children included, that lead to the route. */
    public List<Q2DrawerItem> findItemsByRoute(String route) {
        List<Q2DrawerItem> found = new ArrayList<>();
        for (Q2DrawerItem item : items) {
            // A null route matches nothing and yields an empty list; several rows sharing a route
            // are all returned.
            if (route != null && route.equals(item.getRoute())) {
                found.add(item);
            }
        }
        return found;
    }

    /** Groups that hold a row leading to the route. */
    public List<Q2DrawerItemGroup> findGroupByRoute(String route) {
        List<Q2DrawerItemGroup> found = new ArrayList<>();
        for (Q2DrawerItemGroup group : groups) {
            // Only children are checked, never the group's own row.
            for (Q2DrawerItem child : group.children) {
                if (route != null && route.equals(child.getRoute())) {
                    found.add(group);
                    // Stopping at the first match keeps a group from appearing more than once,
                    // however many of its children share the route.
                    break;
                }
            }
        }
        return found;
    }

    /** Keeps the menu clear of a translucent status bar. */
    public void setMarginForMenu(int margin) {
        // The padding is set on the whole drawer, so the scroll view's share of the height shrinks
        // by the same amount.
        setPadding(getPaddingLeft(), margin, getPaddingRight(), getPaddingBottom());
    }

    public void setAdView(Q2AdView adView) {
        // Clearing first keeps a single ad in the container when this is called again.
        adContainer.removeAllViews();
        adContainer.addView(adView);
    }

    public void setItemBackgroundColor(int color) {
        itemBackgroundColor = color;
        applyColors();
    }

    public void setIconColor(int color) {
        iconColor = color;
        applyColors();
    }

    public void setBadgeColor(int color) {
        badgeColor = color;
        applyColors();
    }

    public void setBadgeTextColor(int color) {
        badgeTextColor = color;
        applyColors();
    }

    public void setTextColor(int color) {
        textColor = color;
        applyColors();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        applyColors();
    }

    public void setChildrenBackgroundColor(int color) {
        childrenBackgroundColor = color;
        applyColors();
    }

    public void setChildrenTextColor(int color) {
        childrenTextColor = color;
        applyColors();
    }

    public void setChildrenDividerColor(int color) {
        childrenDividerColor = color;
        applyColors();
    }

    public void setActiveItemBackgroundColor(int itemColor, int childColor) {
        activeItemBackgroundColor = itemColor;
        activeChildBackgroundColor = childColor;
        applyColors();
    }

    public void setActiveItemTextColor(int itemColor, int childColor) {
        activeItemTextColor = itemColor;
        activeChildTextColor = childColor;
        applyColors();
    }

    public void setActiveItemIconColor(int itemColor, int childColor) {
        activeItemIconColor = itemColor;
        activeChildIconColor = childColor;
        applyColors();
    }

    private void applyColors() {
        // Group parent rows are painted here because the items list does not hold them; children
        // are painted in the second loop.
        for (Q2DrawerItemGroup group : groups) {
            group.applyChildrenColors(childrenBackgroundColor, childrenDividerColor);
            applyColors(group.parentItem);
        }
        for (Q2DrawerItem item : items) {
            applyColors(item);
        }
    }

    private void applyColors(Q2DrawerItem item) {
        boolean selected = item == selectedItem;
        boolean child = item.isChild();
        // A selected child takes activeChildBackgroundColor and a plain child
        // childrenBackgroundColor. A selected top-level row takes activeItemBackgroundColor, and
        // any other row itemBackgroundColor.
        int background = selected ? (child ? activeChildBackgroundColor : activeItemBackgroundColor)
                : (child ? childrenBackgroundColor : itemBackgroundColor);
        int text = selected ? (child ? activeChildTextColor : activeItemTextColor)
                : (child ? childrenTextColor : textColor);
        // Unselected icons share iconColor whether or not the row is a child; badge and indicator
        // colours are the same for every row.
        int icon = selected ? (child ? activeChildIconColor : activeItemIconColor) : iconColor;
        item.applyColors(background, text, icon, badgeColor, badgeTextColor, selected, indicatorColor);
    }
}

/*
 * Stacks a parent row above a vertical column of children that starts GONE. expand and collapse
 * only flip that column's visibility, and isExpanded reads it back, so visibility is the only
 * expansion state. Q2Drawer reads the package-private parentItem and children and sets the
 * column's background and divider colour through applyChildrenColors.
 */
package com.q2.q2_ui_components.widgets.q2drawer;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A drawer row with child rows under it, shown while the group is expanded. Tapping the row
 * expands or collapses it (see {@link Q2Drawer#addDrawerItemGroup}).
 */
public class Q2DrawerItemGroup extends LinearLayout {
    final Q2DrawerItem parentItem;
    private final LinearLayout childrenLayout;
    /**
     * One drawable serves every gap, so a single setColor recolours all dividers.
     */
    private final GradientDrawable divider = new GradientDrawable();
    final List<Q2DrawerItem> children = new ArrayList<>();

    public Q2DrawerItemGroup(Context context) {
        super(context);
        setOrientation(VERTICAL);
        parentItem = new Q2DrawerItem(context);
        childrenLayout = new LinearLayout(context);
        childrenLayout.setOrientation(VERTICAL);
        childrenLayout.setVisibility(GONE);
        // Only the height matters for dividers between vertical children. It is the density
        // rounded down but at least 1 px; e.g. 0.75 gives 1 px and 3.0 gives 3 px.
        divider.setSize(0, Math.max(1, (int) getResources().getDisplayMetrics().density));
        childrenLayout.setDividerDrawable(divider);
        // Dividers are drawn only between children, never above the first or below the last.
        childrenLayout.setShowDividers(SHOW_DIVIDER_MIDDLE);
        addView(parentItem);
        addView(childrenLayout);
    }

    public void setParentIcon(String iconName) {
        parentItem.setIconImg(iconName);
    }

    public void setParentBadge(String count) {
        parentItem.setBadge(count);
    }

    public void setParentTitle(String title) {
        parentItem.setTitle(title);
    }

    public void setContentDescForTitle(String description) {
        parentItem.setContentDescForTitle(description);
    }

    public void addChildItem(Q2DrawerItem item) {
        // A child added after the group was passed to Q2Drawer.addDrawerItemGroup appears here but
        // is missing from the drawer's lists.
        children.add(item);
        childrenLayout.addView(item);
    }

    public boolean isExpanded() {
        return childrenLayout.getVisibility() == VISIBLE;
    }

    public void expand() {
        childrenLayout.setVisibility(VISIBLE);
    }

    public void collapse() {
        childrenLayout.setVisibility(GONE);
    }

    void applyChildrenColors(int background, int dividerColor) {
        childrenLayout.setBackgroundColor(background);
        divider.setColor(dividerColor);
    }
}

/*
 * Plain data for one menu entry, filled by Gson from the web app's menu JSON and nested through
 * children into a tree. Only the unread count changes after parsing. getDisplayText looks its text
 * up as a resource name among the app's strings and falls back to the raw text.
 */
package com.q2.app.core.models;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the web app's navigation menu, read from its JSON with Gson. Texts may be given
 * as the name of a string resource, which is then shown in the app's language.
 */
public class DrawerItem {
    private String route;
    private String shortName;
    private String cssClass;
    private int parentNodeId;
    private int unreadCount;
    private String icon;
    private String displayText;
    private String contentDescId;
    private String vendorId;
    /**
     * Starts true, so an entry whose JSON omits showOnMobile is shown: Gson runs the default
     * constructor and overwrites only the fields present in the JSON.
     */
    private boolean showOnMobile = true;
    /**
     * Starts empty, but an explicit JSON null replaces it with null, which hasChildren allows for.
     */
    private List<DrawerItem> children = new ArrayList<>();

    public String getRoute() {
        return route;
    }

    public String getShortName() {
        return shortName;
    }

    public String getCssClass() {
        return cssClass;
    }

    public int getParentNodeId() {
        return parentNodeId;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getIcon() {
        return icon;
    }

    public String getVendorId() {
        return vendorId;
    }

    public String getContentDescId() {
        return contentDescId;
    }

    public Iterable<DrawerItem> getChildren() {
        return children;
    }

    public boolean hasChildren() {
        return children != null && !children.isEmpty();
    }

    public boolean shouldDisplayOnMobileMenu(Context context) {
        return showOnMobile;
    }

    public String getDisplayText(Context context) {
        if (displayText == null) {
            return null;
        }
        // getIdentifier returns 0 when no such string exists, so "menu_home" shows that resource's
        // text only if the app defines it, and otherwise appears literally.
        int id = context.getResources().getIdentifier(displayText, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : displayText;
    }
}

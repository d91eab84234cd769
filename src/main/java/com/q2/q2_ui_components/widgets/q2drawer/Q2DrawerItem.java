/*
 * Builds one row by inflating its layout into itself and keeping handles to the indicator, icon,
 * title and badge views. Content setters change only those views. The package-private applyColors
 * takes all colours from Q2Drawer and shows selection through the indicator and the view's
 * selected state. The route is stored for Q2Drawer's lookups.
 */
package com.q2.q2_ui_components.widgets.q2drawer;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.q2.app.core.R;

/**
 * One row of the drawer menu: icon, title and unread badge. A child row sits inside a
 * {@link Q2DrawerItemGroup}. The drawer gives it its colours.
 */
public class Q2DrawerItem extends LinearLayout {
    private final View indicator;
    private final ImageView icon;
    private final TextView title;
    private final TextView badge;
    private final GradientDrawable badgeBackground = new GradientDrawable();
    private boolean child;
    private String route;
    private String vendorId;

    public Q2DrawerItem(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // 48dp converted to pixels by screen density; e.g. density 2.0 gives 96 px.
        setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
        LayoutInflater.from(context).inflate(R.layout.widget_q2_drawer_item, this, true);
        indicator = findViewById(R.id.q2_drawer_item_indicator);
        icon = findViewById(R.id.q2_drawer_item_icon);
        title = findViewById(R.id.q2_drawer_item_title);
        badge = findViewById(R.id.q2_drawer_item_badge);
        // A 12dp radius in pixels; the drawable's fill colour arrives later through applyColors.
        badgeBackground.setCornerRadius(12 * getResources().getDisplayMetrics().density);
        badge.setBackground(badgeBackground);
    }

    /** A child row is indented under its group's row. */
    public void setChild(boolean child) {
        this.child = child;
        // Children get 24dp of start padding; every other side, and a parent row's start, is reset
        // to 0.
        setPaddingRelative(child ? (int) (24 * getResources().getDisplayMetrics().density) : 0, 0, 0, 0);
    }

    boolean isChild() {
        return child;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public TextView getTitle() {
        return title;
    }

    /** Shows the count; an empty, missing or zero count hides the badge. */
    public void setBadge(String count) {
        // Only the exact text "0" counts as zero, so "3" shows a badge and so would "00".
        boolean show = count != null && !count.isEmpty() && !count.equals("0");
        badge.setText(show ? count : "");
        badge.setVisibility(show ? VISIBLE : GONE);
    }

    /** Takes the drawable of that name, or the plain menu icon when the app has none by that name. */
    public void setIconImg(String iconName) {
        if (iconName == null || iconName.isEmpty()) {
            icon.setVisibility(GONE);
            return;
        }
        // getIdentifier returns 0 when the package has no drawable of that name, which selects the
        // fallback icon.
        int id = getResources().getIdentifier(iconName, "drawable", getContext().getPackageName());
        icon.setImageResource(id != 0 ? id : R.drawable.q2_drawer_icon);
        icon.setVisibility(VISIBLE);
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getRoute() {
        return route;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public void setContentDescForTitle(String description) {
        title.setContentDescription(description);
    }

    void applyColors(int background, int text, int iconColor, int badgeColor, int badgeTextColor,
                     boolean selected, int indicatorColor) {
        setBackgroundColor(background);
        title.setTextColor(text);
        icon.setColorFilter(iconColor);
        badgeBackground.setColor(badgeColor);
        badge.setTextColor(badgeTextColor);
        indicator.setBackgroundColor(indicatorColor);
        // INVISIBLE keeps the indicator's space, so the title does not shift when the selection
        // moves.
        indicator.setVisibility(selected ? VISIBLE : INVISIBLE);
        // Sets the view's selected state, so state-list drawables in the row can follow the
        // selection.
        setSelected(selected);
    }
}

/*
 * Filled by Gson from the theme JSON, matching each field to the key of the same name. A key
 * absent from the JSON leaves its field null.
 */
package com.q2.q2_ui_components.theme;

/**
 * The app's theme colours, each a colour string such as "#1565C0".
 */
public class AppColors {
    public String themePrimary;
    public String headerBackgroundColor;
    public String contentBackgroundColor;
    public String contentTextColor;
    public String loginFooterColor;

    /**
     * Side menu colours for cells, child rows, badges and icons, each with its own selected
     * variant.
     */
    public String menuBackground;
    public String menuCellColor;
    public String menuIconColor;
    public String menuBadgeBackground;
    public String menuBadgeText;
    public String menuCellTextColor;
    public String menuItemIndicator;
    public String menuChildColor;
    public String menuChildTextColor;
    public String menuChildDivider;
    public String menuCellTextSelectedColor;
    public String menuChildTextSelectedColor;
    public String menuCellSelectedColor;
    public String menuChildSelectedColor;

    /**
     * Thumb and track colours of a switch in its on and off states.
     */
    public String switchButtonColorOn;
    public String switchButtonColorOff;
    public String switchButtonTrackColorOn;
    public String switchButtonTrackColorOff;

    /**
     * Button and checkbox colours. Theme reads only the submit and negative sets to build button
     * backgrounds.
     */
    public String negativeButtonTextColor;
    public String negativeButtonColor;
    public String negativeButtonHighlightColor;
    public String submitButtonTextColor;
    public String submitButtonColor;
    public String submitButtonHighlightColor;
    public String submitButtonDisabledColor;
    public String primaryButtonColor;
    public String checkboxOff;

    public String mobNavBarBg;
    public String mobNavBarDivider;
    public String mobAvatarBg;
    public String mobAvatarIcon;
    public String mobColorText;
    public String mobToggleActive;
    public String mobColorGray11;
}

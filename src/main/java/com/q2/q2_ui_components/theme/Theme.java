/*
 * Loads the colour set from a bundled JSON asset with Gson and maps chosen colours onto
 * ButtonTheme's state backgrounds. Every getThemeColors call reopens and reparses the asset;
 * nothing is cached.
 */
package com.q2.q2_ui_components.theme;

import android.content.Context;
import android.widget.Button;

import com.google.gson.Gson;
import com.q2.q2_ui_components.utils.ButtonTheme;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The theme colours shipped with the app (assets/theme.json) and the button looks made from them.
 */
public class Theme {
    private static final String THEME_ASSET = "theme.json";

    public static AppColors getThemeColors(Context context) {
        // try-with-resources closes the reader, and the asset stream with it, even when parsing
        // throws.
        try (Reader reader = new InputStreamReader(context.getAssets().open(THEME_ASSET), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, AppColors.class);
        } catch (IOException e) {
            // A missing asset becomes an unchecked exception, so callers need no catch clause.
            throw new IllegalStateException("Theme colours missing: " + THEME_ASSET, e);
        }
    }

    public static void themeSubmitButton(Context context, AppColors colors, Button button) {
        // The border is the fill colour itself, so the outline blends into the fill.
        ButtonTheme.themeButton(context, button, colors.submitButtonColor, colors.submitButtonColor,
                colors.submitButtonHighlightColor, colors.submitButtonDisabledColor);
    }

    public static void themeNegativeButton(Context context, AppColors colors, Button button) {
        // Here the text colour draws the border, and the disabled look reuses the resting fill.
        ButtonTheme.themeButton(context, button, colors.negativeButtonColor, colors.negativeButtonTextColor,
                colors.negativeButtonHighlightColor, colors.negativeButtonColor);
    }
}

/*
 * Builds rounded, state-dependent button backgrounds from colour strings, scaling the corner and
 * border sizes to screen density.
 */
package com.q2.q2_ui_components.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

public class ButtonTheme {
    /**
     * A rounded background outlined in borderColor: color at rest, highlightColor while pressed,
     * disabledColor while disabled.
     */
    public static void themeButton(Context context, Button button, String color, String borderColor,
                                   String highlightColor, String disabledColor) {
        StateListDrawable background = new StateListDrawable();
        // The first matching entry wins, so disabled is checked before pressed, and the empty
        // state set comes last as the fallback. Moving the catch-all earlier would hide the other
        // looks.
        background.addState(new int[]{-android.R.attr.state_enabled}, shape(context, disabledColor, borderColor));
        background.addState(new int[]{android.R.attr.state_pressed}, shape(context, highlightColor, borderColor));
        background.addState(new int[]{}, shape(context, color, borderColor));
        button.setBackground(background);
    }

    private static GradientDrawable shape(Context context, String color, String borderColor) {
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable shape = new GradientDrawable();
        // 4 dp in pixels, for example 12 px at density 3.
        shape.setCornerRadius(4 * density);
        shape.setColor(ColorParser.getColorFromColorString(color));
        // A 1 dp border rounded to whole pixels and never below 1: density 0.75 gives 1, and 2.625
        // gives 3.
        shape.setStroke(Math.max(1, Math.round(density)), ColorParser.getColorFromColorString(borderColor));
        return shape;
    }
}

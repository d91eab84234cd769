/*
 * Converts theme colour strings to colour ints through Android's parser, which rejects malformed
 * strings.
 */
package com.q2.q2_ui_components.utils;

import android.graphics.Color;

public class ColorParser {
    /**
     * A theme colour string ("#RRGGBB" or "#AARRGGBB") as a colour int.
     */
    public static int getColorFromColorString(String colorString) {
        return Color.parseColor(colorString);
    }
}

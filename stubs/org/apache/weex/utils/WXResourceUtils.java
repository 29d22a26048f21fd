// Stand-in for the Weex SDK (not served): colour strings ("#RGB", "#RRGGBB", "#AARRGGBB", names).
package org.apache.weex.utils;

import android.graphics.Color;

public class WXResourceUtils {

    /** The colour, or Integer.MIN_VALUE when the text is no colour. */
    public static int getColor(String color) {
        if (color == null) {
            return Integer.MIN_VALUE;
        }
        String text = color.trim();
        if (text.length() == 4 && text.startsWith("#")) {
            text = "#" + text.charAt(1) + text.charAt(1) + text.charAt(2) + text.charAt(2)
                    + text.charAt(3) + text.charAt(3);
        }
        try {
            return Color.parseColor(text);
        } catch (IllegalArgumentException e) {
            return Integer.MIN_VALUE;
        }
    }
}

package com.galdanex.fanli.utils;

import android.graphics.Color;

public class ColorUtil {

    /**
     * Parses "#RGB", "#RRGGBB" or "#AARRGGBB" (the "#" may be left out); anything else is black.
     */
    public static int parseColor(String color) {
        if (StringUtils.isEmpty(color)) {
            return Color.BLACK;
        }
        String hex = color.trim();
        if (!hex.startsWith("#")) {
            hex = "#" + hex;
        }
        if (hex.length() == 4) {
            hex = "#" + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2) + hex.charAt(3) + hex.charAt(3);
        }
        try {
            return Color.parseColor(hex);
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }
}

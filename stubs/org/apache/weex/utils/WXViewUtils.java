// Stand-in for the Weex SDK (not served): page units (viewport width, default 750) to pixels.
package org.apache.weex.utils;

import android.content.res.Resources;

public class WXViewUtils {

    public static int getRealPxByWidth2(int value, int viewPortWidth) {
        int width = viewPortWidth > 0 ? viewPortWidth : 750;
        return Math.round(value * Resources.getSystem().getDisplayMetrics().widthPixels / (float) width);
    }
}

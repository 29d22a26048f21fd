/*
 * Sets an activity's enter and exit animations for its next transition.
 */
package com.galdanex.fanli.utils;

import android.app.Activity;

public class MethodsCompat {

    public static void overridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
        activity.overridePendingTransition(enterAnim, exitAnim);
    }
}

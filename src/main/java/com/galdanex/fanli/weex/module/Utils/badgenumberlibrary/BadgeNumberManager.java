/*
 * Pushes a badge count to the launcher icon of this app's launch activity. setBadgeNumber looks up
 * that activity through getLauncherComponent, then chooses a delivery route by the device
 * manufacturer: a content-provider call carrying package, class and number in a Bundle, or a
 * broadcast carrying the same three values as extras. Nothing happens when the package has no
 * launch activity, and any exception from either route is printed and swallowed.
 */
package com.galdanex.fanli.weex.module.Utils.badgenumberlibrary;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

/**
 * Sets the number on the app's launcher icon. Huawei launchers take it through their settings
 * provider, other launchers through the badge-count broadcast. (Xiaomi launchers read it from a
 * notification, see BadgeNumberManagerXiaoMi.)
 */
public class BadgeNumberManager {

    private final Context mContext;

    private BadgeNumberManager(Context context) {
        // Keeping the application context means a manager built from an activity does not hold on
        // to that activity.
        mContext = context.getApplicationContext();
    }

    public static BadgeNumberManager from(Context context) {
        return new BadgeNumberManager(context);
    }

    public void setBadgeNumber(int number) {
        ComponentName launcher = getLauncherComponent();
        // Returns silently when the package declares no launch activity, since both routes need
        // its class name.
        if (launcher == null) {
            return;
        }
        try {
            // The manufacturer test ignores case, so either capitalisation of the two names picks
            // the provider route.
            if ("huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.MANUFACTURER)) {
                Bundle extra = new Bundle();
                extra.putString("package", launcher.getPackageName());
                extra.putString("class", launcher.getClassName());
                extra.putInt("badgenumber", number);
                mContext.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                        "change_badge", null, extra);
            } else {
                Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                intent.putExtra("badge_count", number);
                intent.putExtra("badge_count_package_name", launcher.getPackageName());
                intent.putExtra("badge_count_class_name", launcher.getClassName());
                mContext.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ComponentName getLauncherComponent() {
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        return intent == null ? null : intent.getComponent();
    }
}

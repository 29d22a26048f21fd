/*
 * Writes a count onto a notification by reflection: it reads the object held in the notification's
 * extraNotification field and calls its setMessageCount(int), printing and ignoring any failure,
 * such as that field not existing on the running platform.
 */
package com.galdanex.fanli.hippy.module.Utils.badgenumberlibrary.Utils.badgenumberlibrary;

import android.app.Notification;

import java.lang.reflect.Method;

public class BadgeNumberManagerXiaoMi {
    public static void setBadgeNumber(Notification notification, int badgeNumber) {
        try {
            Object miuiNotification = notification.getClass().getDeclaredField("extraNotification").get(notification);
            Method method = miuiNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(miuiNotification, badgeNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}

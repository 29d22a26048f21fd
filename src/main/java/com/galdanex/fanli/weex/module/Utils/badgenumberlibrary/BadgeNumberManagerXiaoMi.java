package com.galdanex.fanli.weex.module.Utils.badgenumberlibrary;

import android.app.Notification;

public class BadgeNumberManagerXiaoMi {
    /**
     * Sets the launcher badge count on MIUI by reflectively calling
     * setMessageCount on the notification's extraNotification field.
     */
    public static void setBadgeNumber(Notification notification,int number) {
        Object miuiNotification;
        try {
            miuiNotification = notification.getClass().getDeclaredField("extraNotification").get(notification);
            miuiNotification.getClass().getDeclaredMethod("setMessageCount", int.class).invoke(miuiNotification, number);
        } catch (Exception e) {
            // Any failure, such as a missing field or method or a null notification, is only
            // logged, and the badge stays unchanged.
            e.printStackTrace();
        }
    }
}

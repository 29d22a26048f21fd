/*
 * Sets a notification's icon badge count through reflection. It reads the notification's declared
 * field extraNotification, then calls that object's setMessageCount(int) with the given number.
 */
package com.galdanex.fanli.hippy.module.Utils.badgenumberlibrary;

import android.app.Notification;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * <p>描述：通过反射设置小米通知的 ICON 标记数</p>
 */
public class BadgeNumberManagerXiaoMi {

    public static void setBadgeNumber(Notification notification, int badgeNumber) {
        try {
            Field field = notification.getClass().getDeclaredField("extraNotification");
            Object extraNotification = field.get(notification);
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, badgeNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

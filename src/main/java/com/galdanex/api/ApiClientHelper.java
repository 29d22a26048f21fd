package com.galdanex.api;

import android.os.Build;

import com.galdanex.app.AppContext;

public class ApiClientHelper {

    /**
     * 获取userAgent
     */
    public static String getUserAgent() {
        // Produces "Fanli/<versionName>_<versionCode>/Android/<OS release>/<device model>".
        int versionCode = AppContext.instance().getPackageInfo().versionCode;
        StringBuilder ua = new StringBuilder("Fanli");
        // The chars join as text only because versionName, a String, sits before '_' and
        // versionCode. Starting with char + int would add numerically.
        ua.append('/' + AppContext.instance().getPackageInfo().versionName + '_' + versionCode);
        ua.append("/Android");// 手机系统平台
        ua.append("/" + Build.VERSION.RELEASE);// 手机系统版本
        ua.append("/" + Build.MODEL); // 手机型号
        return ua.toString();
    }

    public static String getPackageInfo() {
        String versionName = AppContext.instance().getPackageInfo().versionName;
        StringBuilder ua = new StringBuilder("Fanli");
        ua.append('/' + versionName);

        return ua.toString();
    }
}

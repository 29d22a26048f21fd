package com.galdanex.fanli.app;

import android.content.pm.PackageInfo;
import android.os.Build;

import com.galdanex.fanli.base.BaseApplication;

import java.util.HashMap;

/**
 * What the app tells the API server about itself on each request.
 */
public class ApiClientHelper {

    /**
     * "Fanli/<versionName>_<versionCode>/Android/<OS release>/<device model>".
     */
    public static String getUserAgent() {
        PackageInfo info = BaseApplication.getPackageInfo();
        return "Fanli/" + info.versionName + "_" + info.versionCode
                + "/Android/" + Build.VERSION.RELEASE + "/" + Build.MODEL;
    }

    /**
     * The headers of an API request; the request's own headers are added to the returned map.
     */
    public static HashMap<String, String> getHeaderMap() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("User-Agent", getUserAgent());
        headers.put("X-API-KEY", "YOUR_API_KEY");
        return headers;
    }
}

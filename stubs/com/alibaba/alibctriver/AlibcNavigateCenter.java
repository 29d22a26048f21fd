// Stand-in for the shop SDK's mini-app navigation hook (not served): keeps the app's URL handler; the trade stand-in asks it first when opening a URL.
package com.alibaba.alibctriver;

import android.content.Context;

public class AlibcNavigateCenter {

    public interface IUrlNavigate {
        boolean openUrl(Context context, String url);
    }

    private static IUrlNavigate urlNavigate;

    public static void registerNavigateUrl(IUrlNavigate navigate) {
        urlNavigate = navigate;
    }

    public static IUrlNavigate getUrlNavigate() {
        return urlNavigate;
    }
}

// Stand-in for the shop login SDK's cookie helper (not served): sets the given cookies for the given domains in the WebView CookieManager.
package com.ali.auth.third.core.cookies;

import android.webkit.CookieManager;

public enum CookieManagerWrapper {
    INSTANCE;

    public void injectCookie(String[] cookies, String[] domains) {
        if (cookies == null || domains == null || cookies.length == 0 || domains.length == 0) {
            return;
        }
        CookieManager manager = CookieManager.getInstance();
        for (String domain : domains) {
            for (String cookie : cookies) {
                manager.setCookie(domain, cookie);
            }
        }
        manager.flush();
    }
}

package com.galdanex.base;

import android.webkit.CookieManager;

import com.galdanex.fanli.app.singleton.AppConfig;

import retrofit2.Retrofit;

/**
 * The older pages' view of the application: the current application's context, toasts and
 * package facts (inherited), plus the API client.
 */
public class BaseApplication extends com.galdanex.fanli.base.BaseApplication {

    /**
     * The API client; degrade asks for the fallback host after a failed request.
     */
    public static Retrofit getRetrofit(boolean degrade) {
        return AppConfig.getRetrofit(degrade);
    }

    /**
     * Writes the cookies set by a login through to the web views' store.
     */
    public static void syncCookie() {
        CookieManager.getInstance().flush();
    }
}

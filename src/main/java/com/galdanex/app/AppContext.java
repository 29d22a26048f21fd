package com.galdanex.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.webkit.CookieManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.data.model.HuigouV1UserAccessModel;
import com.data.model.HuigouV1UserInfoModel;
import com.galdanex.base.BaseApplication;
import com.galdanex.fanli.R;
import com.galdanex.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The older pages' application state: the login (uid and session key) and the user's properties,
 * kept in preferences so they survive a restart, and the settings the older pages read.
 * Toasts, package info and the QQ instance come from the application.
 */
public class AppContext extends BaseApplication {

    public static final String ACTION_NETWORK = "com.galdanex.NETWORK";
    public static final String ACTION_PHONE = "com.galdanex.PHONE";

    private static final String PREFS = "app_context";
    private static final String KEY_UID = "user.uid";
    private static final String KEY_SESSION = "user.sessionKey";
    private static final String KEY_SEARCH_HISTORY = "search_history";

    private static AppContext instance;

    /** The state over the running application's context; made on first use (again for a new application). */
    public static synchronized AppContext instance() {
        if (instance == null || instance.getBaseContext() != BaseApplication.context()) {
            instance = new AppContext();
            instance.attachBaseContext(BaseApplication.context());
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return BaseApplication.context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getProperty(String key) {
        return prefs().getString(key, null);
    }

    public void setProperty(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void removeProperty(String... keys) {
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    public String getUserInfo(String key) {
        return getProperty(key);
    }

    public void saveUserInfo(String key, String value) {
        setProperty(key, value);
    }

    /** Stores each field of the member info as its own "user.<field>" property. */
    public void saveUserInfo(HuigouV1UserInfoModel user) {
        SharedPreferences.Editor editor = prefs().edit();
        for (Map.Entry<String, JsonElement> e : new Gson().toJsonTree(user).getAsJsonObject().entrySet()) {
            if (e.getValue().isJsonPrimitive()) {
                editor.putString("user." + e.getKey(), e.getValue().getAsString());
            }
        }
        editor.apply();
    }

    /** The member info from the stored "user.<field>" properties; never null. */
    public HuigouV1UserInfoModel getUserInfo() {
        JsonObject json = new JsonObject();
        for (Map.Entry<String, ?> e : prefs().getAll().entrySet()) {
            String value = String.valueOf(e.getValue());
            if (e.getKey().startsWith("user.") && !StringUtils.isEmpty(value)) {
                json.addProperty(e.getKey().substring(5), value);
            }
        }
        try {
            return new Gson().fromJson(json, HuigouV1UserInfoModel.class);
        } catch (Exception e) {
            return new HuigouV1UserInfoModel();
        }
    }

    public void saveLoginInfo(HuigouV1UserAccessModel login) {
        prefs().edit().putString(KEY_UID, String.valueOf(login.getUid()))
                .putString(KEY_SESSION, login.getSession_key()).apply();
    }

    /** The stored login; uid 0 and no session key when nobody is logged in (callers read it unchecked). */
    public HuigouV1UserAccessModel getLoginInfo() {
        HuigouV1UserAccessModel login = new HuigouV1UserAccessModel();
        login.setUid(StringUtils.toInt(getProperty(KEY_UID), 0));
        login.setSession_key(getProperty(KEY_SESSION));
        return login;
    }

    public boolean isLogin() {
        return !StringUtils.isEmpty(getProperty(KEY_UID)) && !StringUtils.isEmpty(getProperty(KEY_SESSION));
    }

    /** A user who has logged in no more than once. */
    public boolean isNewUser() {
        return StringUtils.toLong(getProperty("user.loginnum")) <= 1;
    }

    public void cleanLoginInfo() {
        removeProperty(KEY_UID, KEY_SESSION);
    }

    /** Drops every "user.<field>" property but the stored login (uid and session key). */
    public void cleanUserInfo() {
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : prefs().getAll().keySet()) {
            if (key.startsWith("user.") && !key.equals(KEY_UID) && !key.equals(KEY_SESSION)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }

    public void sendNetworkBroadcast(boolean connected) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_NETWORK).putExtra("status", connected));
    }

    public void sendPhoneBroadcast(boolean changed) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_PHONE).putExtra("status", changed));
    }

    public static String getAPPName() {
        return BaseApplication.context().getString(R.string.app_name);
    }

    /** Schemes a web page may open in other apps (setting "url_scheme_whitelist", comma separated). */
    public static List<String> getUrlSchemeWhiteList() {
        String list = instance().getProperty("url_scheme_whitelist");
        return StringUtils.isEmpty(list) ? new ArrayList<>() : new ArrayList<>(Arrays.asList(list.split(",")));
    }

    public static String getUseBaichuanMiniSDkVersion() {
        return instance().getProperty("use_baichuan_mini_sdk.version");
    }

    public static String getUseBaichuanMiniSDkTaobaoLoginUrl() {
        return instance().getProperty("use_baichuan_mini_sdk.taobao_login_url");
    }

    public static String getUseBaichuanMiniSDkTmallLoginUrl() {
        return instance().getProperty("use_baichuan_mini_sdk.tmall_login_url");
    }

    /** The scheme table saved from the server, read over the bundled one. */
    public static String getDiapatchScheme() {
        return instance().getProperty("dispatch_scheme");
    }

    public static void clearSessionCookie(Context context) {
        CookieManager.getInstance().removeSessionCookies(null);
    }

    /** Puts a keyword first in the search history, once. */
    public static void addSearchHistory(String keyword) {
        JsonArray history = new JsonArray();
        history.add(keyword);
        String saved = instance().getProperty(KEY_SEARCH_HISTORY);
        if (!StringUtils.isEmpty(saved)) {
            for (JsonElement e : JsonParser.parseString(saved).getAsJsonArray()) {
                if (!keyword.equals(e.getAsString())) {
                    history.add(e);
                }
            }
        }
        instance().setProperty(KEY_SEARCH_HISTORY, history.toString());
    }

    public static boolean isMethodsCompat(int versionCode) {
        return Build.VERSION.SDK_INT >= versionCode;
    }
}

package com.galdanex.fanli.app;

import com.galdanex.fanli.utils.StringUtils;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's key-value settings, kept in MMKV stores: the default store (login, page data written
 * by the pages), "config" (the consent flag), "weex" and "hippy" (the page engines' caches).
 */
public class KVConfig {
    private static final String CONFIG_ID = "config";
    private static final String WEEX_ID = "weex";
    private static final String HIPPY_ID = "hippy";

    private static final String KEY_DISPATCH_SCHEME = "dispatch_scheme";
    private static final String KEY_SERVICE_PHONE = "service_phone";
    private static final String KEY_URL_SCHEME_WHITE_LIST = "url_scheme_white_list";

    public static boolean encode(String key, String value) {
        return MMKV.defaultMMKV().encode(key, value);
    }

    public static String decodeString(String key) {
        return MMKV.defaultMMKV().decodeString(key);
    }

    public static boolean configEncode(String key, String value) {
        return MMKV.mmkvWithID(CONFIG_ID).encode(key, value);
    }

    public static String configDecodeString(String key) {
        return MMKV.mmkvWithID(CONFIG_ID).decodeString(key);
    }

    public static boolean weexEncode(String key, String value) {
        return MMKV.mmkvWithID(WEEX_ID).encode(key, value);
    }

    public static String weexDecodeString(String key) {
        return MMKV.mmkvWithID(WEEX_ID).decodeString(key);
    }

    public static void weexClear() {
        MMKV.mmkvWithID(WEEX_ID).clearAll();
    }

    public static boolean hippyEncode(String key, String value) {
        return MMKV.mmkvWithID(HIPPY_ID).encode(key, value);
    }

    public static String hippyDecodeString(String key) {
        return MMKV.mmkvWithID(HIPPY_ID).decodeString(key);
    }

    public static void hippyClear() {
        MMKV.mmkvWithID(HIPPY_ID).clearAll();
    }

    public static String getDispatchScheme() {
        return decodeString(KEY_DISPATCH_SCHEME);
    }

    public static void setDispatchScheme(String scheme) {
        encode(KEY_DISPATCH_SCHEME, scheme);
    }

    public static String getServicePhone() {
        return decodeString(KEY_SERVICE_PHONE);
    }

    /**
     * Schemes that web pages may open in other apps, stored comma-separated by the pages.
     */
    public static List<String> getUrlSchemeWhiteList() {
        String list = decodeString(KEY_URL_SCHEME_WHITE_LIST);
        if (StringUtils.isEmpty(list)) {
            return new ArrayList<>();
        }
        return Arrays.asList(list.split(","));
    }

    /**
     * Logged in once the pages have stored the user's uid and session key.
     */
    public static boolean isLogin() {
        return !StringUtils.isEmpty(decodeString("uid")) && !StringUtils.isEmpty(decodeString("session_key"));
    }

    public static void logout() {
        MMKV kv = MMKV.defaultMMKV();
        kv.removeValueForKey("uid");
        kv.removeValueForKey("session_key");
    }
}

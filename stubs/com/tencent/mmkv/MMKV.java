// Stand-in for the MMKV key-value store (com.tencent.mmkv), whose real build needs native
// libraries. One store per id, each backed by the app's SharedPreferences file "mmkv_<id>",
// so values are kept across restarts. Only the members the app calls are here.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {
    private static final String DEFAULT_ID = "mmkv.default";
    private static Context appContext;

    private final SharedPreferences prefs;

    private MMKV(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** Returns the root directory, as the real store does. */
    public static String initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return appContext.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    public static MMKV defaultMMKV() {
        return mmkvWithID(DEFAULT_ID);
    }

    public static MMKV mmkvWithID(String mmapID) {
        if (appContext == null) {
            throw new IllegalStateException("MMKV.initialize(Context) was not called");
        }
        return new MMKV(appContext.getSharedPreferences("mmkv_" + mmapID, Context.MODE_PRIVATE));
    }

    public boolean encode(String key, String value) {
        if (value == null) {
            removeValueForKey(key);
            return true;
        }
        return prefs.edit().putString(key, value).commit();
    }

    public boolean encode(String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();
    }

    public boolean encode(String key, int value) {
        return prefs.edit().putInt(key, value).commit();
    }

    public boolean encode(String key, long value) {
        return prefs.edit().putLong(key, value).commit();
    }

    public boolean encode(String key, float value) {
        return prefs.edit().putFloat(key, value).commit();
    }

    /** Doubles are kept bit-exact as their long bits. */
    public boolean encode(String key, double value) {
        return prefs.edit().putLong(key, Double.doubleToRawLongBits(value)).commit();
    }

    public String decodeString(String key) {
        Object v = prefs.getAll().get(key);
        return v instanceof String ? (String) v : null;
    }

    public boolean decodeBool(String key) {
        Object v = prefs.getAll().get(key);
        return v instanceof Boolean && (Boolean) v;
    }

    public int decodeInt(String key) {
        Object v = prefs.getAll().get(key);
        return v instanceof Integer ? (Integer) v : 0;
    }

    public long decodeLong(String key) {
        Object v = prefs.getAll().get(key);
        return v instanceof Long ? (Long) v : v instanceof Integer ? (Integer) v : 0L;
    }

    public float decodeFloat(String key) {
        Object v = prefs.getAll().get(key);
        return v instanceof Float ? (Float) v : 0f;
    }

    /** Doubles are kept bit-exact as their long bits (see encode). */
    public double decodeDouble(String key) {
        Object v = prefs.getAll().get(key);
        return v instanceof Long ? Double.longBitsToDouble((Long) v) : v instanceof Float ? (Float) v : 0d;
    }

    public void removeValueForKey(String key) {
        prefs.edit().remove(key).commit();
    }

    public void clearAll() {
        prefs.edit().clear().commit();
    }
}

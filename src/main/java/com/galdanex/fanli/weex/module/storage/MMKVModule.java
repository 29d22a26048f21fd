/*
 * Exposes MMKV key-value storage to Weex JavaScript, with getters and setters for strings,
 * booleans, ints, longs, doubles and floats, plus reads and writes of several keys at once. Each
 * plain method works either on the default MMKV instance or through KVConfig. Each "WithId"
 * variant opens the store named by mmapId and takes the plain method's path when mmapId is null.
 * Every method is marked uiThread = false, so the bridge calls it off the UI thread and its return
 * value goes straight back to JavaScript.
 */
package com.galdanex.fanli.weex.module.storage;

import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.galdanex.fanli.aliyunpush.AliyunPushHelper;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.base.BaseApplication;
import com.tencent.mmkv.MMKV;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.common.WXModule;

public class MMKVModule extends WXModule {
    @JSMethod(uiThread = false)
    public String decodeString(String key) {
        // String reads go through KVConfig rather than MMKV.defaultMMKV(), so keyless string
        // access shares KVConfig's storage, while the typed getters below read the default MMKV
        // instance directly.
        return KVConfig.decodeString(key);
    }

    @JSMethod(uiThread = false)
    public String decodeStringWithId(String mmapId, String key) {
        // A null mmapId routes to KVConfig via decodeString, not to defaultMMKV. Any non-null id,
        // even a new one, is opened or created with mmkvWithID.
        if (mmapId != null) {
            MMKV kv = MMKV.mmkvWithID(mmapId);
            return kv.decodeString(key);
        } else {
            return this.decodeString(key);
        }
    }

    @JSMethod(uiThread = false)
    public boolean decodeBool(String key) {
        MMKV kv = MMKV.defaultMMKV();
        // For a key that was never written, MMKV returns its built-in default (false here, zero
        // for the numeric getters) rather than failing.
        return kv.decodeBool(key);
    }

    @JSMethod(uiThread = false)
    public boolean decodeBoolWithId(String mmapId, String key) {
        if (mmapId != null) {
            MMKV kv = MMKV.mmkvWithID(mmapId);
            return kv.decodeBool(key);
        } else {
            MMKV kv = MMKV.defaultMMKV();
            return kv.decodeBool(key);
        }
    }

    @JSMethod(uiThread = false)
    public int decodeInt(String key) {
        MMKV kv = MMKV.defaultMMKV();
        return kv.decodeInt(key);
    }

    @JSMethod(uiThread = false)
    public int decodeIntWithId(String mmapId, String key) {
        if (mmapId != null) {
            MMKV kv = MMKV.mmkvWithID(mmapId);
            return kv.decodeInt(key);
        } else {
            MMKV kv = MMKV.defaultMMKV();
            return kv.decodeInt(key);
        }
    }

    @JSMethod(uiThread = false)
    public long decodeLong(String key) {
        MMKV kv = MMKV.defaultMMKV();
        return kv.decodeLong(key);
    }

    @JSMethod(uiThread = false)
    public long decodeLongWithId(String mmapId, String key) {
        if (mmapId != null) {
            MMKV kv = MMKV.mmkvWithID(mmapId);
            return kv.decodeLong(key);
        } else {
            MMKV kv = MMKV.defaultMMKV();
            return kv.decodeLong(key);
        }
    }

    @JSMethod(uiThread = false)
    public double decodeDouble(String key) {
        MMKV kv = MMKV.defaultMMKV();
        return kv.decodeDouble(key);
    }

    /**
     * Java tells this overload apart from decodeDouble(String) by argument count. The alias
     * registers it for JavaScript as "decodeDoubleWithId", matching the other id variants.
     */
    @JSMethod(uiThread = false, alias = "decodeDoubleWithId")
    public double decodeDouble(String mmapId, String key) {
        if (mmapId != null) {
            MMKV kv = MMKV.mmkvWithID(mmapId);
            return kv.decodeDouble(key);
        } else {
            MMKV kv = MMKV.defaultMMKV();
            return kv.decodeDouble(key);
        }
    }

    @JSMethod(uiThread = false)
    public float decodeFloat(String key) {
        MMKV kv = MMKV.defaultMMKV();
        return kv.decodeFloat(key);
    }

    @JSMethod(uiThread = false)
    public float decodeFloatWithId(String mmapId, String key) {
        if (mmapId != null) {
            MMKV kv = MMKV.mmkvWithID(mmapId);
            return kv.decodeFloat(key);
        } else {
            MMKV kv = MMKV.defaultMMKV();
            return kv.decodeFloat(key);
        }
    }

    @JSMethod(uiThread = false)
    public Map<String, Object> decodeList(String options) {
        // A null options yields null rather than an empty map, so callers must handle both.
        if (options == null) {
            return null;
        } else {
            // Keys are split on commas without trimming. "uid,token" reads "uid" and "token", but
            // "uid, token" reads " token" with its leading space. A key listed twice ends up as
            // one map entry.
            String[] keys = options.split(",");
            Map<String, Object> map = new HashMap<>();
            for (String key : keys) {
                map.put(key, KVConfig.decodeString(key));
            }
            return map;
        }
    }

    @JSMethod(uiThread = false)
    public Map<String, Object> decodeListWithId(String mmapId, String options) {
        if (options == null) {
            return null;
        } else {
            if (mmapId != null) {
                MMKV kv = MMKV.mmkvWithID(mmapId);
                String[] keys = options.split(",");
                Map<String, Object> map = new HashMap<>();
                for (String key : keys) {
                    map.put(key, kv.decodeString(key));
                }
                return map;
            } else {
                // With no id, decodeList handles the whole request, including the split, against
                // KVConfig.
                return this.decodeList(options);
            }
        }
    }

    @JSMethod(uiThread = false)
    public boolean encode(String key, String value) {
        // The result is whatever KVConfig.encode reports for the write.
        return KVConfig.encode(key, value);
    }

    @JSMethod(uiThread = false)
    public boolean encodeWithId(String mmapId, String key, String value) {
        if (mmapId != null) {
            MMKV kv = MMKV.mmkvWithID(mmapId);
            return kv.encode(key, value);
        } else {
            return this.encode(key, value);
        }
    }

    @JSMethod(uiThread = false)
    public boolean encodeDict(JSONObject options) {
        if (options == null) {
            return false;
        }
        // Each value is read with getString, so numbers and booleans sent from JavaScript are
        // stored in their string form.
        for (String key : options.keySet()) {
            KVConfig.encode(key, options.getString(key));
            // The push alias is bound only after the new session_key has been written, once per
            // call that contains that key.
            if ("session_key".equals(key)) {
                AliyunPushHelper.bindAlias();
            }
            // uid and session_key are also mirrored into the app's SharedPreferences. apply()
            // writes to disk asynchronously and reports no failure.
            if ("uid".equals(key) || "session_key".equals(key)) {
                SharedPreferences sp = BaseApplication.getPreferences();
                SharedPreferences.Editor edit = sp.edit();
                edit.putString(key, options.getString(key));
                edit.apply();
            }
        }
        // Returns true once every key has been processed, whatever the individual encode calls
        // returned.
        return true;
    }

    @JSMethod(uiThread = false)
    public boolean encodeDictWithId(String mmapId, JSONObject options) {
        if (options == null) {
            return false;
        }
        if (mmapId != null) {
            // Writes to a named store skip the push-alias and SharedPreferences side effects that
            // encodeDict applies. The store is looked up again for every key.
            for (String key : options.keySet()) {
                MMKV kv = MMKV.mmkvWithID(mmapId);
                kv.encode(key, options.getString(key));
            }
        } else {
            // A null id delegates entirely to encodeDict, side effects included.
            return this.encodeDict(options);
        }
        return true;
    }
}

/*
 * Exposes MMKV key-value storage to Hippy JavaScript as synchronous calls that read and write
 * strings, booleans, numbers and JSON batches. Each WithId variant opens the MMKV instance named
 * by id; when id is null it falls back to the id-less variant. The id-less variants use KVConfig
 * for strings and the default MMKV instance for other types. Batch reads take comma-separated keys
 * and return a JSON object; batch writes take a JSON object string. Writing uid or session_key
 * through encodeDict also copies them into the application's SharedPreferences, and session_key
 * also triggers a push alias bind.
 */
package com.galdanex.fanli.hippy.module.storage;

import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdanex.fanli.aliyunpush.AliyunPushHelper;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.base.BaseApplication;
import com.tencent.mmkv.MMKV;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

import java.util.Set;

@HippyNativeModule(name = "xllMMKVModule")
public class MMKVModule extends HippyNativeModuleBase {


    public MMKVModule(HippyEngineContext context) {
        super(context);
    }

    /**
     * 存储
     */
    @HippyMethod(isSync = true)
    public String decodeString(String key) {
        return KVConfig.decodeString(key);
    }

    @HippyMethod(isSync = true)
    public String decodeStringWithId(String id, String key) {
        if (id != null) {
            return MMKV.mmkvWithID(id).decodeString(key);
        }
        return decodeString(key);
    }

    @HippyMethod(isSync = true)
    public boolean decodeBool(String key) {
        // Non-string reads bypass KVConfig and read the default MMKV instance directly, so a
        // missing key yields MMKV's default value for the type.
        return MMKV.defaultMMKV().decodeBool(key);
    }

    @HippyMethod(isSync = true)
    public boolean decodeBoolWithId(String id, String key) {
        if (id != null) {
            return MMKV.mmkvWithID(id).decodeBool(key);
        }
        return MMKV.defaultMMKV().decodeBool(key);
    }

    @HippyMethod(isSync = true)
    public int decodeInt(String key) {
        return MMKV.defaultMMKV().decodeInt(key);
    }

    @HippyMethod(isSync = true)
    public int decodeIntWithId(String id, String key) {
        if (id != null) {
            return MMKV.mmkvWithID(id).decodeInt(key);
        }
        return MMKV.defaultMMKV().decodeInt(key);
    }

    @HippyMethod(isSync = true)
    public long decodeLong(String key) {
        return MMKV.defaultMMKV().decodeLong(key);
    }

    @HippyMethod(isSync = true)
    public long decodeLongWithId(String id, String key) {
        if (id != null) {
            return MMKV.mmkvWithID(id).decodeLong(key);
        }
        return MMKV.defaultMMKV().decodeLong(key);
    }

    @HippyMethod(isSync = true)
    public double decodeDouble(String key) {
        return MMKV.defaultMMKV().decodeDouble(key);
    }

    @HippyMethod(isSync = true)
    public double decodeDoubleWithId(String id, String key) {
        if (id != null) {
            return MMKV.mmkvWithID(id).decodeDouble(key);
        }
        return MMKV.defaultMMKV().decodeDouble(key);
    }

    @HippyMethod(isSync = true)
    public float decodeFloat(String key) {
        return MMKV.defaultMMKV().decodeFloat(key);
    }

    @HippyMethod(isSync = true)
    public float decodeFloatWithId(String id, String key) {
        if (id != null) {
            return MMKV.mmkvWithID(id).decodeFloat(key);
        }
        return MMKV.defaultMMKV().decodeFloat(key);
    }

    @HippyMethod(isSync = true)
    public String decodeList(String keys) {
        Log.e("mmkv", "decodeList: "+ keys);
        // A null key list yields null rather than an empty JSON object.
        if (keys == null) {
            return null;
        }
        JSONObject object = new JSONObject();
        // Keys are split on commas with no trimming, so "uid, avatar" looks up "uid" and "
        // avatar". A key with no stored value is put as null, which fastjson's default
        // serialization leaves out of the output.
        String[] keyList = keys.split(",");
        for (String key : keyList) {
            object.put(key, KVConfig.decodeString(key));
        }
        return object.toJSONString();
    }

    @HippyMethod(isSync = true)
    public String decodeListWithId(String id, String keys) {
        if (keys == null) {
            return null;
        }
        // Null keys are checked before id, so both the id and no-id paths return null for a
        // missing key list.
        if (id != null) {
            MMKV mmkv = MMKV.mmkvWithID(id);
            JSONObject object = new JSONObject();
            String[] keyList = keys.split(",");
            for (String key : keyList) {
                object.put(key, mmkv.decodeString(key));
            }
            return object.toJSONString();
        }
        return decodeList(keys);
    }

    @HippyMethod(isSync = true)
    public boolean encode(String key, String value) {
        return KVConfig.encode(key, value);
    }

    @HippyMethod(isSync = true)
    public boolean encodeWithId(String id, String key, String value) {
        if (id != null) {
            return MMKV.mmkvWithID(id).encode(key, value);
        }
        return encode(key, value);
    }

    @HippyMethod(isSync = true)
    public boolean encodeDict(String param) {
        // Null, unparseable or JSON-null input returns false; once parsing succeeds the method
        // returns true whatever the individual writes return.
        if (param == null) {
            return false;
        }
        JSONObject object;
        try {
            object = JSON.parseObject(param);
        } catch (Exception e) {
            return false;
        }
        if (object == null) {
            return false;
        }
        Set<String> stringSet = object.keySet();
        // Each value is stored through getString, so numbers or nested objects are written in
        // string form, e.g. {"uid":42} stores "42".
        for (String key : stringSet) {
            KVConfig.encode(key, object.getString(key));
            // The alias bind runs only after session_key has already been written to KVConfig.
            if ("session_key".equals(key)) {
                AliyunPushHelper.bindAlias();
            }
            // uid and session_key are mirrored into SharedPreferences; apply() writes to disk
            // asynchronously, so this method can return before that write finishes.
            if ("uid".equals(key) || "session_key".equals(key)) {
                SharedPreferences.Editor editor = BaseApplication.getPreferences().edit();
                editor.putString(key, object.getString(key));
                editor.apply();
            }
        }
        return true;
    }

    @HippyMethod(isSync = true)
    public boolean encodeDictWithId(String id, String param) {
        if (param == null) {
            return false;
        }
        JSONObject object;
        try {
            object = JSON.parseObject(param);
        } catch (Exception e) {
            return false;
        }
        if (object == null) {
            return false;
        }
        // With an id, values go only to that MMKV instance: unlike encodeDict, no
        // SharedPreferences mirror and no alias bind happen.
        if (id != null) {
            Set<String> stringSet = object.keySet();
            for (String key : stringSet) {
                MMKV.mmkvWithID(id).encode(key, object.getString(key));
            }
            return true;
        }
        // Without an id the already-validated string is handed to encodeDict, which parses it
        // again.
        return encodeDict(param);
    }
}

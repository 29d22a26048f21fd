/*
 * Gives Weex JavaScript callback-style access to user data kept through KVConfig: saving and
 * reading user info, reading and writing arbitrary keys, fetching a JWT, and a fixed version flag.
 * Every method answers through the JSCallback with a map whose "result" is "success" or "failed",
 * adding "data" or "msg". A null callback makes a call silent. Saving a session_key also rebinds
 * the push alias, which ties login state to push delivery.
 */
package com.galdanex.fanli.weex.module.storage;

import com.alibaba.fastjson.JSONObject;
import com.galdanex.fanli.aliyunpush.AliyunPushHelper;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.app.singleton.GetJwtTokenCallback;
import com.galdanex.fanli.app.singleton.JwtHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;

public class XLLStorageModule extends WXModule {

    @JSMethod(uiThread = false)
    public void setUserInfo(JSONObject options, final JSCallback callback) {
        // Only setUserInfo reports a null options object as a failure. getItems and setItems
        // simply return, so the JavaScript callback is never called.
        if (options == null) {
            if (callback != null) {
                callback.invoke(new HashMap<String, String>() {{
                    put("result", "failed");
                    put("msg", "options should not be none");
                }});
            }
            return;
        }
        for (String key : options.keySet()) {
            // Values are stored as strings. Unlike MMKVModule.encodeDict, nothing is mirrored into
            // SharedPreferences here.
            KVConfig.encode(key, options.getString(key));
            if ("session_key".equals(key)) {
                AliyunPushHelper.bindAlias();
            }
        }
        if (callback != null) {
            callback.invoke(new HashMap<String, String>() {{
                put("result", "success");
            }});
        }
    }

    @JSMethod(uiThread = false)
    public void getUserInfo(final JSCallback callback) {
        Map<String, Object> map = new HashMap<>();
        // The returned data always holds exactly these keys, each mapped to what
        // KVConfig.decodeString gives for it, so keys that were never set still appear.
        String[] keys = "uid,session_key,id,wid,rr_id,openid,username,tbusername,avatar,gender,regtime,loginnum,lastlogintime,lasttixian,alipay,email,money,jifenbao,amoney,amoney2,recommend_num,recommend_no,total_reward,qq,mobile,backstatus,wechat_subscribe_url,wx_name,is_alipay_validated,dengji,money_avaliable,money_unavaliable,debuge_entry".split(",");
        for (String key : keys) {
            map.put(key, KVConfig.decodeString(key));
        }
        Map<String, Object> callbackMap = new HashMap<>(2);
        callbackMap.put("result", "success");
        callbackMap.put("data", map);
        if(callback!=null){
            callback.invoke(callbackMap);
        }
    }

    @JSMethod(uiThread = false)
    public void getItems(JSONObject options, final JSCallback callback) {
        if (options == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // "fields" is a comma-separated key list, split without trimming. For example,
        // {"fields":"uid,money"} returns data with the entries "uid" and "money".
        String[] keys = options.getString("fields").split(",");
        for (String key : keys) {
            map.put(key, KVConfig.decodeString(key));
        }
        Map<String, Object> callbackMap = new HashMap<>(2);
        callbackMap.put("result", "success");
        callbackMap.put("data", map);
        if(callback!=null){
            callback.invoke(callbackMap);
        }
    }

    @JSMethod(uiThread = false)
    public void setItems(JSONObject options, final JSCallback callback) {
        if (options == null) {
            return;
        }
        for (String key : options.keySet()) {
            // These are plain key writes, with no push-alias binding even for session_key; only
            // setUserInfo does that.
            KVConfig.encode(key, options.getString(key));
        }
        Map<String, Object> callbackMap = new HashMap<>(2);
        callbackMap.put("result", "success");
        if(callback!=null){
            callback.invoke(callbackMap);
        }
    }


    @JSMethod(uiThread = false)
    public void isOnlineVersion(final JSCallback callback) {
        Map<String, Object> data = new HashMap<>();
        // The flag is the string "true", not a boolean, and is the same on every call.
        data.put("is_online_version", "true");
        Map<String, Object> callbackMap = new HashMap<>(2);
        callbackMap.put("result", "success");
        callbackMap.put("data", data);
        if (callback != null) {
            callback.invoke(callbackMap);
        }
    }

    @JSMethod(uiThread = false)
    public void getJwtToken(JSONObject options, final JSCallback callback) {
        // refresh stays the string "false" unless options supply a non-null value. thresholdTime
        // is read from the key spelled "threshodTime" and stays null when that key is absent.
        String refresh = "false";
        String thresholdTime = null;
        if (options != null) {
            if (options.getString("refresh") != null) {
                refresh = options.getString("refresh");
            }
            thresholdTime = options.getString("threshodTime");
        }
        // JwtHelper decides how the token is obtained. The JavaScript callback fires from
        // whichever of onSuccess or onFail it calls, carrying the token as "data" or the reason as
        // "msg".
        JwtHelper.getInstance().getToken(refresh, thresholdTime, new GetJwtTokenCallback() {
            @Override
            public void onSuccess(String token) {
                Map<String, Object> callbackMap = new HashMap<>(2);
                callbackMap.put("result", "success");
                callbackMap.put("data", token);
                if (callback != null) {
                    callback.invoke(callbackMap);
                }
            }

            @Override
            public void onFail(String msg) {
                Map<String, Object> callbackMap = new HashMap<>(2);
                callbackMap.put("result", "failed");
                callbackMap.put("msg", msg);
                if (callback != null) {
                    callback.invoke(callbackMap);
                }
            }
        });
    }
}

/*
 * Bridges user-profile storage and JWT retrieval to Hippy JavaScript. Profile and item calls are
 * synchronous: setters parse a JSON object string and write each entry through KVConfig, and
 * getters read keys back through KVConfig and return them as a JSON string. getJwtToken is
 * asynchronous: it parses optional refresh and thresholdTime options and asks the JwtHelper
 * singleton for a token. It then resolves the promise from JwtHelper's callback with a result
 * field of success or failed.
 */
package com.galdanex.fanli.hippy.module.storage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galdanex.fanli.aliyunpush.AliyunPushHelper;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.app.singleton.GetJwtTokenCallback;
import com.galdanex.fanli.app.singleton.JwtHelper;
import com.galdanex.fanli.hippy.util.CallBackUtil;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.PromiseImpl;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

import java.util.Set;

@HippyNativeModule(name = "xllStorageModule")
public class XLLStorageModule extends HippyNativeModuleBase {


    public XLLStorageModule(HippyEngineContext context) {
        super(context);
    }

    /**
     * 存储
     */
    @HippyMethod(isSync = true)
    public boolean setUserInfo(String param) {
        // Null, unparseable or JSON-null input returns false without writing; otherwise every key
        // is written and true is returned.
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
        for (String key : stringSet) {
            // Values are stored as strings via getString; a session_key entry also triggers a push
            // alias bind after it is stored.
            KVConfig.encode(key, object.getString(key));
            if ("session_key".equals(key)) {
                AliyunPushHelper.bindAlias();
            }
        }
        return true;
    }

    @HippyMethod(isSync = true)
    public String getUserInfo() {
        JSONObject object = new JSONObject();
        // The fixed key set getUserInfo reports; a key stored by setUserInfo but absent here is
        // never returned by this method.
        String keys = "uid,session_key,id,wid,rr_id,openid,username,tbusername,avatar,gender,regtime"
                + ",loginnum,lastlogintime,lasttixian,alipay,email,money,jifenbao,amoney,amoney2"
                + ",recommend_num,recommend_no,total_reward,qq,mobile,backstatus,wechat_subscribe_url"
                + ",wx_name,is_alipay_validated,dengji,money_avaliable,money_unavaliable,debuge_entry";

        String[] keyList = keys.split(",");
        for (String key : keyList) {
            object.put(key, KVConfig.decodeString(key));
        }
        return object.toJSONString();
    }

    @HippyMethod(isSync = true)
    public boolean isOnlineVersion(String key) {
        return true;
    }

    @HippyMethod(isSync = true)
    public String getItems(String param) {
        JSONObject object = new JSONObject();
        // Every early exit returns the empty object "{}" rather than null, so the caller always
        // receives a JSON object string.
        if (param == null) {
            return object.toJSONString();
        }
        JSONObject paramObject;
        try {
            paramObject = JSON.parseObject(param);
        } catch (Exception e) {
            return object.toJSONString();
        }
        if (paramObject == null) {
            return object.toJSONString();
        }
        // Expects input like {"fields":"uid,avatar"}; the fields value is split on commas, so that
        // example looks up uid and avatar.
        String keys = paramObject.getString("fields");
        if (keys == null) {
            return object.toJSONString();
        }
        String[] keyList = keys.split(",");
        for (String key : keyList) {
            object.put(key, KVConfig.decodeString(key));
        }
        return object.toJSONString();
    }

    @HippyMethod(isSync = true)
    public boolean setItems(String param) {
        // Same validation as setUserInfo, but no alias bind happens, even for session_key.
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
        for (String key : stringSet) {
            KVConfig.encode(key, object.getString(key));
        }
        return true;
    }

    @HippyMethod
    public void getJwtToken(int id, String param, Promise promise) {
        JSONObject object;
        try {
            object = JSONObject.parseObject(param);
        } catch (Exception e) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "消息格式错误，请传入 json 字符串");
            return;
        }
        // refresh defaults to the string "false" and thresholdTime to null when the option is
        // missing or param parses to null.
        String refresh = "false";
        String thresholdTime = null;
        if (object != null) {
            if (object.getString("refresh") != null) {
                refresh = object.getString("refresh");
            }
            thresholdTime = object.getString("thresholdTime");
        }

        // The promise is settled only from this callback, so when it resolves depends on
        // JwtHelper.
        JwtHelper.getInstance().getToken(refresh, thresholdTime, new GetJwtTokenCallback() {
            @Override
            public void onSuccess(String token) {
                JSONObject returnObject = new JSONObject();
                returnObject.put("result", "success");
                returnObject.put("data", token);
                // The promise is bound to this module's context before resolving, and it is
                // resolved only when it is a PromiseImpl.
                if (promise instanceof PromiseImpl) {
                    ((PromiseImpl) promise).setContext(mContext);
                    promise.resolve(returnObject.toJSONString());
                }
            }

            @Override
            public void onFail(String msg) {
                JSONObject returnObject = new JSONObject();
                // Failure still goes through resolve, e.g. {"result":"failed","msg":...}, so
                // JavaScript must check the result field rather than catch a rejection.
                returnObject.put("result", "failed");
                returnObject.put("msg", msg);
                if (promise instanceof PromiseImpl) {
                    ((PromiseImpl) promise).setContext(mContext);
                    promise.resolve(returnObject.toJSONString());
                }
            }
        });
    }
}

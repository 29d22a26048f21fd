/*
 * Hippy native module registered as xllUtilsModule, whose methods the script side calls with a
 * Promise. Most methods parse a JSON string argument with fastjson and check the keys they need.
 * They then hand the data to app singletons or device helpers and resolve the promise through
 * CallBackUtil, with either a success object or a Chinese error message. The module keeps the
 * hosting Activity taken from the engine's global config. Several methods cast that Activity to
 * AbsHippyActivity, so the module only works inside such an activity.
 */
package com.galdanex.fanli.hippy.module.Utils.badgenumberlibrary.Utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.galdanex.fanli.app.KVConfig;
import com.galdanex.fanli.app.singleton.LogClient;
import com.galdanex.fanli.app.singleton.RouteMapper;
import com.galdanex.fanli.app.singleton.UrlInterceptHelper;
import com.galdanex.fanli.base.BaseApplication;
import com.galdanex.fanli.hippy.AbsHippyActivity;
import com.galdanex.fanli.hippy.module.Utils.badgenumberlibrary.Utils.badgenumberlibrary.BadgeNumberManager;
import com.galdanex.fanli.hippy.util.CallBackUtil;
import com.galdanex.fanli.utils.StringUtils;
import com.galdanex.fanli.utils.TDevice;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

@HippyNativeModule(name = "xllUtilsModule")
public class XLLUtilsModule extends HippyNativeModuleBase {
    private static final String TAG = "XLLUtilsModule";
    /**
     * Set once in the constructor from the engine's global config context; the cast there throws
     * if that context is not an Activity.
     */
    private Activity mActivity;

    /**
     * Resource entry name that isNavigationBarExist looks for among the decor view's children.
     */
    private static final String NAVIGATION = "navigationBarBackground";

    public XLLUtilsModule(HippyEngineContext context) {
        super(context);
        mActivity = (Activity) context.getGlobalConfigs().getContext();
    }

    /**
     * 回调底部虚拟按键高度（无虚拟按键时为 "0"）
     * isShowing "false" 不显示       "true" 显示
     */
    @HippyMethod(name = "isNavigationBarShowing")
    public void isNavigationBarShowing(Promise promise) {
        // Reports a shown bar only when a navigation bar view exists and its height equals the
        // activity's bottom inset. For example, height 126 with inset 126 gives
        // {"height":"126","isShowing":"true"}, while inset 0 gives height "0" and isShowing
        // "false"; both values are sent as strings.
        boolean isNavigationBarExist = false;
        int hight = TDevice.getNavigationBarHeight();
        JSONObject object = new JSONObject();
        isNavigationBarExist = isNavigationBarExist(mActivity);
        if (isNavigationBarExist) {
            if (hight == getInsetBottom()) {
                object.put("height", hight + "");
                object.put("isShowing", "true");
            } else {
                object.put("height", "0");
                object.put("isShowing", "false");
            }
        } else {
            object.put("height", "0");
            object.put("isShowing", "false");
        }
        CallBackUtil.callbackWithSuccess(mContext, promise, object);
    }

    /**
     * 判断是否存在NavigationBar
     */
    private static boolean isNavigationBarExist(Activity activity) {
        // Only direct children of the decor view are checked; a child counts when its id's
        // resource entry name equals NAVIGATION.
        ViewGroup vp = (ViewGroup) activity.getWindow().getDecorView();
        if (vp != null) {
            for (int i = 0; i < vp.getChildCount(); i++) {
                vp.getChildAt(i).getContext().getPackageName();
                // Views without an id are skipped before the entry name is looked up, since NO_ID
                // has no resource name.
                if (vp.getChildAt(i).getId() != View.NO_ID && NAVIGATION.equals(activity.getResources().getResourceEntryName(vp.getChildAt(i).getId()))) {
                    return true;
                }
            }
        }
        return false;
    }

    private int getInsetBottom() {
        // Needs the host Activity to be an AbsHippyActivity, otherwise the cast throws
        // ClassCastException.
        return ((AbsHippyActivity) mActivity).getInsetBottom();
    }

    @HippyMethod(name = "isPackageExist")
    public void isPackageExist(int callId, String data, Promise promise) {
        JSONObject object;
        try {
            // A parse failure resolves the promise with a format error and returns, so later steps
            // only run on parsed JSON.
            object = JSONObject.parseObject(data);
        } catch (Exception e) {
            //消息格式错误， data 不是有效的 JSON 格式
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "消息格式错误，请传入 json 字符串");
            return;
        }

        String packageName = object.getString("packageName");

        // A missing or empty packageName is rejected before TDevice is asked.
        if (StringUtils.isEmpty(packageName)) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "包名不能为空");
            return;
        }

        // The answer goes back as the string "true" or "false" under key data, not as a boolean.
        String result = TDevice.isPackageExist(packageName) ? "true" : "false";
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("data", result);
        CallBackUtil.callbackWithSuccess(mContext, promise, jsonObject);
    }

    @HippyMethod(name = "updateHybridScheme")
    public void updateHybridScheme(int callId, String scheme, Promise promise) {
        JSONObject object;
        try {
            object = JSONObject.parseObject(scheme);
        } catch (Exception e) {
            //消息格式错误， data 不是有效的 JSON 格式
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "消息格式错误，请传入 json 字符串");
            return;
        }
        // The scheme JSON is written back to text and saved in KVConfig, then the parsed object is
        // applied to RouteMapper.
        KVConfig.setDispatchScheme(object.toJSONString());
        RouteMapper.getInstance().updateSchemeMap(object);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("msg", "更新 scheme 成功");
        CallBackUtil.callbackWithSuccess(mContext, promise, jsonObject);
    }

    @HippyMethod(name = "updateAliyunSlsToken")
    public void updateAliyunSlsToken(int callId, String token, Promise promise) {
        JSONObject object;
        try {
            object = JSONObject.parseObject(token);
        } catch (Exception e) {
            //消息格式错误， data 不是有效的 JSON 格式
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "消息格式错误，请传入 json 字符串");
            return;
        }

        // The parsed object is passed to LogClient as it stands; no keys are checked here.
        LogClient.getInstance().updateToken(object);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("msg", "更新 aliyunSlsToken 成功");

        CallBackUtil.callbackWithSuccess(mContext, promise, jsonObject);
    }

    @HippyMethod(name = "updateUrlInterceptRules")
    public void updateUrlInterceptRules(int callId, String value, Promise promise) {
        JSONArray rule;
        try {
            rule = JSONObject.parseArray(value);
        } catch (Exception e) {
            //消息格式错误， data 不是有效的 JSON 格式
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "消息格式错误，请传入 json 字符串");
            return;
        }

        // Parsing alone is not enough: a null or empty array is also rejected, so updateRule only
        // receives at least one rule.
        if (rule == null || rule.isEmpty()) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "rule 为空");
            return;
        }

        UrlInterceptHelper.getInstance().updateRule(rule);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("msg", "更新 UrlInterceptRules 成功");

        CallBackUtil.callbackWithSuccess(mContext, promise, jsonObject);
    }

    @HippyMethod(name = "clearCache")
    public void clearCache(Promise promise) {
        // Glide requires clearMemory on the main thread and clearDiskCache off it, hence the two
        // threads. The promise resolves without waiting for the disk clear to finish.
        mActivity.runOnUiThread(() -> Glide.get(BaseApplication.context()).clearMemory());
        new Thread(() -> Glide.get(BaseApplication.context()).clearDiskCache()).start();

        // Clears the module's key-value storage synchronously, before success is reported.
        KVConfig.hippyClear();

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("msg", "清理缓存成功");

        CallBackUtil.callbackWithSuccess(mContext, promise, jsonObject);
    }

    @HippyMethod(name = "getCacheSize")
    public void getCacheSize(Promise promise) {
        String cacheSize;

        try {
            // Any exception while measuring falls back to the string "0k", so the caller gets a
            // size rather than an error.
            cacheSize = CacheManager.getTotalCacheSize(mActivity);
        } catch (Exception e) {
            e.printStackTrace();
            cacheSize = "0k";
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("size", cacheSize);

        CallBackUtil.callbackWithSuccess(mContext, promise, jsonObject);
    }

    @HippyMethod(name = "crawDataInWebview")
    public void crawDataInWebview(int callId, String data, Promise promise) {
        JSONObject jsonObject;
        try {
            jsonObject = JSONObject.parseObject(data);
        } catch (Exception e) {
            //消息格式错误， data 不是有效的 JSON 格式
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "消息格式错误，请传入 json 字符串");
            return;
        }

        String url = jsonObject.getString("url");
        JSONArray crawRegs = jsonObject.getJSONArray("crawRegs");

        // Both url and the crawRegs array must be present, or the promise resolves with an error.
        if (url == null || crawRegs == null) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "url 或 crawRegs 不能为空");
            return;
        }

        AbsHippyActivity activity = ((AbsHippyActivity) mActivity);

        JSONObject msg = new JSONObject();
        msg.put("msg", "启动抓取成功");
        // After validation the promise resolves right away with a start message; nothing here
        // waits for a crawl result.
        CallBackUtil.callbackWithSuccess(mContext, promise, msg);

    }

    @HippyMethod(name = "updateIconBadgeNumber")
    public void updateIconBadgeNumber(int callId, String data, Promise promise) {
        JSONObject object;
        try {
            object = JSONObject.parseObject(data);
        } catch (Exception e) {
            //消息格式错误， data 不是有效的 JSON 格式
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "消息格式错误，请传入 json 字符串");
            return;
        }

        // Read as a string, so both numeric and string JSON values are accepted before the
        // conversion to int.
        String badgeNumber = object.getString("badgeNumber");

        if (badgeNumber == null) {
            CallBackUtil.callbackWithErrorMessage(mContext, promise, "badgeNumber 参数不能为空");
            return;
        }

        int num = StringUtils.toInt(badgeNumber);

        // 不处理小米设备
        if (!Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            BadgeNumberManager.from(mActivity).setBadgeNumber(num);
        }


        JSONObject jsonData = new JSONObject();
        jsonData.put("msg", "更新 BadgeNumber 成功");

        CallBackUtil.callbackWithSuccess(mContext, promise, jsonData);
    }

    /**
     * Single-method callback that receives one untyped result object.
     */
    public interface CrawCallback {
        void invoke(Object object);
    }
}
